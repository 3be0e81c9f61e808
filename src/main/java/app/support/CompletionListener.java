/*
 * MediaPlayer completion callback that passes the event to one of two target types, chosen by
 * index. With index 0, the target is an AppComponent: the event is dropped once the component
 * reports it is released, and otherwise it goes to the callbackDispatcher of the player in its
 * completionListener field, if that field is set. Any other index treats the target as a
 * SinglePlayer and calls its callback's onCompleted directly.
 */
package app.support;

import android.media.MediaPlayer;

import app.audio.player.MultiPlayerRef;
import app.audio.player.SinglePlayer;
import app.di.AppComponent;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public final void onCompletion(MediaPlayer mp) {

        // the index selects which kind of player the target is
        switch (index) {
            case 0:
                AppComponent singlePlayer = (AppComponent) target;
                {
                    boolean state = singlePlayer.isReleased();
                    // A released component gets no further completion events.
                    if (state)
                        return;

                    MultiPlayerRef multiplayerref;

                    multiplayerref = (MultiPlayerRef)singlePlayer.completionListener;
                    if (multiplayerref != null) {

                        multiplayerref.player.callbackDispatcher.onCompleted();

                    }
                    return;
                }

            default:
                SinglePlayer client = (SinglePlayer) target;
                {
                    client.callback.onCompleted();
                }
                break;
        }
    }

    /**
     * index and target must match; a target of the wrong type throws ClassCastException when
     * playback completes.
     */
    public CompletionListener(int index, Object o) {
        super();
        this.index = index;
            target = o;

    }

    public final int index;
    public final Object target;
}
