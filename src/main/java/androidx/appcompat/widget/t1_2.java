package androidx.appcompat.widget;

import android.view.MotionEvent;
import android.view.View;

import app.dialog.AnnotationDialogFragment;
import app.reader2.AnnotationToolbar;

/**
 * Touch listeners of several screens, told apart by kind. Kind 2: the annotation list consumes
 * every touch, so nothing reaches the reader under it. Kind 3: in drawing mode, a touch on the
 * page first closes an open chooser of the drawing toolbar; the page still gets the touch. Kind 4:
 * on the window of an annotation dialog, a touch outside the dialog leaves it the way the back key
 * does (onBackRequested) and is consumed, so the dialog is never cancelled by an outside tap.
 */
public final class t1_2 implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public t1_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 2:
                // Returning true consumes the touch.
                return true;
            case 3: {
                AnnotationToolbar toolbar = (AnnotationToolbar) target;
                if (toolbar.hintView != null) {
                    toolbar.hideHint();
                }
                // Returning false lets the page handle the touch as usual.
                return false;
            }
            case 4: {
                // A down event at x or y below 0, or at or beyond the size, lies outside. With a
                // width of 600, x = 600 is outside, since the view spans 0 to 599.
                boolean outside = event.getActionMasked() == MotionEvent.ACTION_OUTSIDE
                        || (event.getActionMasked() == MotionEvent.ACTION_DOWN
                        && (event.getX() < 0 || event.getY() < 0
                        || event.getX() >= view.getWidth() || event.getY() >= view.getHeight()));
                if (outside) {
                    ((AnnotationDialogFragment) target).onBackRequested();
                    // Consumed so that the window does not also act on the touch.
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }
}
