/*
 * Turns gestures on an EpubWebView into page actions for a LoadingFragment, chosen by kind. Kind 0
 * expects an ArticleFragment and any other kind a ReaderFragment, and the casts throw for any
 * other fragment. Single-finger horizontal flings turn the page left or right unless the page can
 * zoom out. A kind 1 long press starts the text-selection action mode.
 */
package app.reader2;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.shelf.LoadingFragment;
import fr.pelnodex.pubreader.presentation.view.component.webview.EpubWebView;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{

    public final int kind;
    public final LoadingFragment owner;
    public final EpubWebView webView;

    public SwipeGestureListener(LoadingFragment loadingfragment, EpubWebView epubwebview, int i)
    {
        kind = i;
        owner = loadingfragment;
        webView = epubwebview;
    }

    @Override
    public boolean onDown(MotionEvent motionevent)
    {
        switch(kind)
        {
        case 1: // '\001'
            return false;

        default:
            return super.onDown(motionevent);
        }
    }

    @Override
    public final boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float velocityX, float velocityY)
    {
        boolean flag = false;
        EpubWebView epubwebview = webView;
        LoadingFragment loadingfragment = owner;
        switch(kind)
        {
        case 0:
            // Only single-finger swipes are handled. A swipe must move more than 120 px
            // horizontally and go faster than 200 px/s. A leftward swipe calls onSwipeLeft and a
            // rightward one calls onSwipeRight, and only when the page cannot zoom out.
            if(motionevent.getPointerCount() == 1 && motionevent1.getPointerCount() == 1)
            {
                LoadingFragment articlefragment = (ArticleFragment)loadingfragment;
                // Worked case: a down at x 500 and an up at x 300 with velocityX -900 move 200 px
                // left at 900 px/s, which counts as a left swipe.
                if(motionevent.getX() - motionevent1.getX() > 120F && Math.abs(velocityX) > 200F)
                {
                    if(!epubwebview.canZoomOut())
                        articlefragment.onSwipeLeft();
                } else
                {
                    if(!(motionevent1.getX() - motionevent.getX() > 120F) || !(Math.abs(velocityX) > 200F))
                        return flag;
                    if(!epubwebview.canZoomOut())
                        articlefragment.onSwipeRight();
                }
                // A swipe past the thresholds is reported as handled even when canZoomOut blocked
                // the page turn, so the fling is consumed while the page is zoomed.
                flag = true;
            }
            return flag;

        default:
            if(motionevent.getPointerCount() == 1 && motionevent1.getPointerCount() == 1)
            {
                ReaderFragment readerfragment = (ReaderFragment)loadingfragment;
                // While a graphical annotation is pending, every fling skips the swipe checks and
                // goes to the base class.
                if(!readerfragment.graphicalAnnotationPending)
                {
                    if(motionevent.getX() - motionevent1.getX() > 120F && Math.abs(velocityX) > 200F)
                    {
                        if(!epubwebview.canZoomOut())
                            readerfragment.onSwipeLeft();
                        return true;
                    }
                    if(motionevent1.getX() - motionevent.getX() > 120F && Math.abs(velocityX) > 200F)
                    {
                        if(!epubwebview.canZoomOut())
                            readerfragment.onSwipeRight();
                        return true;
                    }
                    // Vertical flings are consumed without action.
                    if(motionevent.getY() - motionevent1.getY() > 120F && Math.abs(velocityY) > 200F
                            || motionevent1.getY() - motionevent.getY() > 120F && Math.abs(velocityY) > 200F)
                        return flag;
                }
            }
            // Reached for multi-touch, for a pending graphical annotation, or for a fling that
            // passes neither the horizontal nor the vertical checks. The SimpleOnGestureListener
            // default returns false.
            flag = super.onFling(motionevent, motionevent1, velocityX, velocityY);
            return flag;
        }
    }

    @Override
    public void onLongPress(MotionEvent motionevent)
    {
        switch(kind)
        {
        case 1: // '\001'
            ReaderFragment readerfragment = (ReaderFragment)owner;
            // Long presses do nothing in slideshow mode.
            if(!readerfragment.isSlideshow)
            {
                motionevent.getX();
                motionevent.getY();
                // Selection starts here only in fixed layout (reflowable pages select text
                // themselves) and when no graphical annotation is pending. The touch point is stored on the callback before the action mode
                // starts, because the callback reads it.
                if(readerfragment.annotationData != null && readerfragment.annotationData.locked && !readerfragment.graphicalAnnotationPending)
                {
                    TextSelectionCallback textselectioncallback = readerfragment.actionModeCallback;
                    int i = (int)motionevent.getX();
                    int j = (int)motionevent.getY();
                    EpubWebView epubwebview = webView;
                    textselectioncallback.webView = epubwebview;
                    textselectioncallback.selectionX = i;
                    textselectioncallback.selectionY = j;
                    // The started mode, or null if none started, is kept on the fragment, where
                    // ActionModeRunnable's non-zero kind finishes it.
                    readerfragment.actionMode = epubwebview.startActionMode(readerfragment.actionModeCallback);
                }
            }
            return;

        default:
            super.onLongPress(motionevent);
            return;
        }
    }
}
