/*
 * Passes each touch event on the view to a GestureDetector and returns its answer, so the view's
 * own onTouchEvent runs only when the detector leaves the event unhandled. Modes 1 to 4 fall
 * through to default, so every mode behaves like mode 0.
 */
package app.reader2;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Objects;

public final class ReaderTouchListener implements View.OnTouchListener {
    public final int mode;
    public final GestureDetector detector;

    public ReaderTouchListener(GestureDetector gestureDetector, int mode) {
        this.mode = mode;
        this.detector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (mode) {
            case 0:
                Objects.toString(view);
                Objects.toString(motionEvent);
                return detector.onTouchEvent(motionEvent);
            case 1:

            case 2:

            case 3:

            case 4:

            default:
                return detector.onTouchEvent(motionEvent);
        }
    }
}
