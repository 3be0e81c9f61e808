/*
 * Implements three callback interfaces in one class and picks what each does by the int kind fixed
 * at construction. apply either turns a KeyValue into text or wraps a ListenerSource in a
 * ListenerQueue. release tells a PageChangeListener about a timed-out release (kind 3) or a
 * finished release (kind 4). All other kinds only cast the object they get.
 */
package app.reader4;

import app.analytics.ListenerQueue;
import app.functions.Mapper;
import app.media.DataCallback;
import app.media.ListenerAction;
import app.media.ListenerSource;

public final class EventSender implements Mapper, DataCallback, ListenerAction {


    /**
     * Set once by a constructor and read only by the switches in apply and release; nothing checks
     * its range.
     */
    public final int kind;

    @Override
    public Object apply(Object object) {
        // Kind 0 formats the pair as key, colon, space, value; for example key "a" and value "b"
        // give "a: b". Every other kind, even unknown ones, takes the ListenerQueue branch and
        // needs a ListenerSource argument.
        switch (this.kind) {
            case 0:
                KeyValue pair = (KeyValue) object;
                return pair.key + ": " + pair.value;
            default:
                return new ListenerQueue((ListenerSource) object);
        }
    }



    @Override
    public void consume(Object object, SparseKeySet flags) {
        i1.j_2 listener = (i1.j_2) object;
    }

    @Override
    public void release(Object object) {
        switch (this.kind) {
            case 3:
                PageChangeListener listener = (PageChangeListener) object;
                // Kind 3 hands the listener an error that carries the timeout message instead of
                // calling onReleased as kind 4 does.
                listener.onPlaybackError(new h1.m_2(2, new androidx.fragment.app.s_2("Player release timed out."), 1003));
                return;
            case 4:
                ((PageChangeListener) object).onReleased();
                return;
            // Kinds 5 to 21 and every value not matched above only cast the object and call
            // getClass, so their only visible effect is an exception when the object is null or of
            // another type.
            case 5:
                ((i1.j_2) object).getClass();
                return;
            case 6:
                ((i1.j_2) object).getClass();
                return;
            case 7:
                ((i1.j_2) object).getClass();
                return;
            case 8:
                ((i1.j_2) object).getClass();
                return;
            case 9:
                ((i1.j_2) object).getClass();
                return;
            case 10:
                ((i1.j_2) object).getClass();
                return;
            case 11:
                ((i1.j_2) object).getClass();
                return;
            case 12:
                ((i1.j_2) object).getClass();
                return;
            case 13:
                ((i1.j_2) object).getClass();
                return;
            case 14:
                ((i1.j_2) object).getClass();
                return;
            case 15:
                ((i1.j_2) object).getClass();
                return;
            case 16:
                ((i1.j_2) object).getClass();
                return;
            case 17:
                ((i1.j_2) object).getClass();
                return;
            case 18:
                ((i1.j_2) object).getClass();
                return;
            case 19:
                ((i1.j_2) object).getClass();
                return;
            case 20:
                ((i1.j_2) object).getClass();
                return;
            case 21:
                ((i1.j_2) object).getClass();
                return;
            default:
                ((i1.j_2) object).getClass();
                return;
        }
    }

    /**
     * Both arguments are ignored, and kind is always 18, so release takes one of its cast-only
     * branches.
     */
    public EventSender(i1.a_2 source, h1.m_2 error) {
        this.kind = 18;
    }

    /**
     * The kind is stored as given; a value with no case of its own falls to the default branches
     * of apply and release.
     */
    public EventSender(int i) {
        this.kind = i;
    }
}
