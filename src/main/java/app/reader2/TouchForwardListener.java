/*
 * Touch listener that feeds every event to the host ReaderFragment's gestureDetector and returns
 * false, so the touched view still handles the event itself. Both kind values behave the same.
 */
package app.reader2;

import android.view.MotionEvent;
import android.view.View;

public final class TouchForwardListener implements View.OnTouchListener {
    public final int kind;
    public final ReaderFragment host;

    public TouchForwardListener(ReaderFragment fragment, int kind) {
        this.kind = kind;
        this.host = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0:
                host.gestureDetector.onTouchEvent(event);
                break;

            default:
                host.gestureDetector.onTouchEvent(event);
                break;
        }

        return false;
    }
}
