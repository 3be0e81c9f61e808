/*
 * Drives the controls toolbar of a TocFragment2 from an animator's lifecycle. In mode 0 the
 * toolbar turns invisible once the animation ends. In any other mode it becomes visible but fully
 * transparent when the animation starts, and at the end the fragment's hideRunnable is posted on
 * hideHandler to run 3000 ms later. Cancel and repeat do nothing in either mode.
 */
package app.reader2;

import android.animation.Animator;
import android.view.View;

public final class AnimationListener implements Animator.AnimatorListener {
    final public TocFragment2 owner;
    final public int mode;
    public AnimationListener(TocFragment2 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        switch (this.mode) {

        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (this.mode) {
            case 0: {
                owner.controlsToolbar.setVisibility(View.INVISIBLE);
                break;
            }

            default: {
                owner.hideHandler.postDelayed(owner.hideRunnable, 3000);
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        switch (this.mode) {

        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        switch (this.mode) {
            case 0: {
                break;
            }

            default: {
                TocFragment2 fragment = owner;
                fragment.controlsToolbar.setVisibility(View.VISIBLE);
                // Alpha 0 means the toolbar, though now VISIBLE, starts out fully transparent.
                fragment.controlsToolbar.setAlpha(0f);
            }
        }
    }
}
