/*
 * Drives the zoom controls of an ArticleFragment during their alpha animations. Mode 0 hides the
 * controls when a fade ends. Mode 1, and any other mode, makes them visible but transparent when a
 * fade starts and schedules reloadTask when it ends. Cancel and repeat events do nothing in any
 * mode.
 */
package app.reader2;

import android.animation.Animator;
import android.view.View;

public final class FadeAnimatorListener implements Animator.AnimatorListener {
    public final int size;
    public final ArticleFragment owner;

    public FadeAnimatorListener(ArticleFragment owner, int size) {
        this.size = size;
        this.owner = owner;
    }

    @Override
    public final void onAnimationCancel(Animator animator){

        switch(size)
        {
            case 0:
                return;
            
            case 1:
                return;

            default:
                return;
        }
          
    }

    @Override
    public final void onAnimationEnd(Animator animator){

        switch(size)
        {
            case 0:
                // The controls are hidden only after the animation finishes, so the fade stays
                // visible while it runs. INVISIBLE is also the state ToolbarTouchListener checks
                // before fading them back in.
                this.owner.zoomControls.setVisibility(View.INVISIBLE);
                return;
            
            case 1:
                // Once the controls have faded in, reloadTask is scheduled 2000 ms later, the same
                // delay the touch and font-size handlers use.
                this.owner.handler.postDelayed(this.owner.reloadTask, 2000L);
                return;
            
            default:
                this.owner.handler.postDelayed(this.owner.reloadTask, 2000L);
                return;
        }

    }

    @Override
    public final void onAnimationRepeat(Animator animator){

        switch(size)
        {
            case 0:
                return;
            
            case 1:
                return;

            default:
                return;
        }

    }

    @Override
    public final void onAnimationStart(Animator animator){

        switch(size)
        {
            case 0:
                return;

            case 1:
                // VISIBLE with alpha 0 lets the alpha(1f) animation started by
                // ToolbarTouchListener run from fully transparent to opaque.
                this.owner.zoomControls.setVisibility(View.VISIBLE);
                this.owner.zoomControls.setAlpha(0f);
                return;
            
            default:
                this.owner.zoomControls.setVisibility(View.VISIBLE);
                this.owner.zoomControls.setAlpha(0f);
                return;
        }

    }
}
