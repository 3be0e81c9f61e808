/*
 * Touch handler for ArticleFragment views. Modes 0 and 1 pass events to the fragment's
 * gestureDetector and return its result. Mode 2 shows the zoom controls or restarts the reloadTask
 * delay on each touch down. Any other mode feeds the detector but never consumes the event.
 */
package app.reader2;

import android.view.MotionEvent;
import android.view.View;

public final class ToolbarTouchListener implements View.OnTouchListener {
    public final int size;
    public final ArticleFragment fragment;

    public ToolbarTouchListener(ArticleFragment fragment, int size) {
        this.size = size;
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        ArticleFragment articleFragment = this.fragment;

        switch(size)
        {
            case 0:
                // Returning the detector's result means the view consumes the touch only when a
                // gesture handled it.
                return articleFragment.gestureDetector.onTouchEvent(motionEvent);

            case 1:
                return articleFragment.gestureDetector.onTouchEvent(motionEvent);

            case 2:
                // On touch down, fade the hidden zoom controls back in, or restart the hide delay
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    articleFragment.handler.removeCallbacks(articleFragment.reloadTask);
                    // When the controls are hidden and not locked, they fade in through
                    // FadeAnimatorListener mode 1, which posts reloadTask once the fade ends.
                    // Otherwise, including when locked, reloadTask is reposted here, so each touch
                    // down pushes it back 2000 ms.
                    if (!articleFragment.isLocked && articleFragment.zoomControls != null && articleFragment.zoomControls.getVisibility() == View.INVISIBLE) {
                        articleFragment.zoomControls.animate().alpha(1f).setListener(new FadeAnimatorListener(articleFragment,1));
                        return false;
                    }
                    articleFragment.handler.postDelayed(articleFragment.reloadTask, 2000L);
                }
                // Always false, so the touch still reaches the view's own handling.
                return false;

            default :
                // The detector sees the event, but false is returned regardless, so the event
                // keeps propagating.
                articleFragment.gestureDetector.onTouchEvent(motionEvent);
                return false;

        }

    }
}
