/*
 * Turns touch gestures into page commands for several reader fragments. One listener class serves
 * all of them, and the type fixed at construction picks the concrete fragment class the stored
 * target is cast to. onFling accepts only single-pointer flings, checks horizontal movement before
 * vertical movement, and calls the target's onSwipeLeft or onSwipeRight. onSingleTapUp reacts only
 * for type 7 and toggles that fragment's toolbar. ReaderTouchListener feeds the owning
 * GestureDetector and returns the detector's result from onTouch, so the booleans returned here
 * decide whether the view's own touch handling also sees the event.
 */
package app.reader2;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.shelf.LoadingFragment;

public final class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Selects the target's class: 0 AudioPlayerFragment, 1 ReaderFragment2, 2
     * ReaderResourceFragment, 3 PdfFragment, 4 SlideshowErrorFragment, 5
     * SlideshowUnsupportedFragment, 6 UrlResourceFragment, and any other value TocFragment2. If
     * the type does not match the target's real class, the first gesture that casts it throws
     * ClassCastException.
     */
    public final int type;
    public final LoadingFragment target;

    public PageGestureListener(LoadingFragment fragment, int type) {
        this.type = type;
        target = fragment;
    }

    /**
     * Types 2 and 3 answer false for the initial press and every other type answers true, without
     * reading the event. A false answer leaves the detector reporting the press as unhandled.
     */
    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        switch (type) {
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return false;
            case 3:
                return false;
            case 4:
                return true;
            case 5:
                return true;
            case 6:
                return true;
            default:
                return true;
        }
    }

    // A single-finger horizontal fling of more than 120px at over 200px/s turns the page
    @Override
    public final boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
        // The distance test is signed (down minus up for a leftward swipe, up minus down for a
        // rightward one), while velocity is compared by magnitude. For example, a fling from x=500
        // to x=350 at -800px/s gives 150 > 120 and 800 > 200, so onSwipeLeft runs. Horizontal
        // checks come first, so a diagonal fling that passes both tests counts as horizontal.
        switch (type) {
            case 0:
                // Requiring exactly one pointer on both events keeps two-finger pinches and pans
                // from turning pages. Type 0 returns false directly for every fling that is not a
                // qualifying horizontal one.
                if (downEvent.getPointerCount() == 1 && upEvent.getPointerCount() == 1) {
                    if (downEvent.getX() - upEvent.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        ((AudioPlayerFragment) target).onSwipeLeft();
                        return true;
                    } else if (upEvent.getX() - downEvent.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        ((AudioPlayerFragment) target).onSwipeRight();
                        return true;
                    }
                }
                return false;
            case 1:
                if (downEvent.getPointerCount() == 1 && upEvent.getPointerCount() == 1) {
                    if (downEvent.getX() - upEvent.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        // While the web view can still zoom out, the swipe is consumed but the
                        // page does not turn. Only at minimum zoom does the swipe reach the
                        // fragment.
                        if (!((ReaderFragment2) target).webView.canZoomOut()) {
                            ((ReaderFragment2) target).onSwipeLeft();
                        }
                        return true;
                    } else if (upEvent.getX() - downEvent.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        if (!((ReaderFragment2) target).webView.canZoomOut()) {
                            ((ReaderFragment2) target).onSwipeRight();
                        }
                        return true;
                    } else if (downEvent.getY() - upEvent.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                        // Vertical flings of the same size are reported unhandled. Smaller
                        // movements fall through to super.onFling, which also answers false.
                        return false;
                    } else if (upEvent.getY() - downEvent.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                        return false;
                    }
                }
                return super.onFling(downEvent, upEvent, velocityX, velocityY);
            case 2:
                if (downEvent.getPointerCount() == 1 && upEvent.getPointerCount() == 1) {
                    if (downEvent.getX() - upEvent.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        if (!((ReaderResourceFragment) target).webView.canZoomOut()) {
                            ((ReaderResourceFragment) target).onSwipeLeft();
                        }
                        return true;
                    } else if (upEvent.getX() - downEvent.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        if (!((ReaderResourceFragment) target).webView.canZoomOut()) {
                            ((ReaderResourceFragment) target).onSwipeRight();
                        }
                        return true;
                    } else if (downEvent.getY() - upEvent.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                        return false;
                    } else if (upEvent.getY() - downEvent.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                        return false;
                    }
                }
                return super.onFling(downEvent, upEvent, velocityX, velocityY);
            case 3:
                if (downEvent.getPointerCount() == 1 && upEvent.getPointerCount() == 1) {
                    if (downEvent.getX() - upEvent.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        // PDF pages run the same zoom check on the web view nested inside pdfView.
                        if (!((PdfFragment) target).pdfView.webView.canZoomOut()) {
                            ((PdfFragment) target).onSwipeLeft();
                        }
                        return true;
                    } else if (upEvent.getX() - downEvent.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        if (!((PdfFragment) target).pdfView.webView.canZoomOut()) {
                            ((PdfFragment) target).onSwipeRight();
                        }
                        return true;
                    } else if (downEvent.getY() - upEvent.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                        return false;
                    } else if (upEvent.getY() - downEvent.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                        return false;
                    }
                }
                return super.onFling(downEvent, upEvent, velocityX, velocityY);
            // Types 4 to 6 and the default branch turn the page unconditionally, with no zoom
            // check.
            case 4:
                if (downEvent.getPointerCount() == 1 && upEvent.getPointerCount() == 1) {
                    if (downEvent.getX() - upEvent.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        ((SlideshowErrorFragment) target).onSwipeLeft();
                        return true;
                    } else if (upEvent.getX() - downEvent.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        ((SlideshowErrorFragment) target).onSwipeRight();
                        return true;
                    } else if (downEvent.getY() - upEvent.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                        return false;
                    } else if (upEvent.getY() - downEvent.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                        return false;
                    }
                }
                return super.onFling(downEvent, upEvent, velocityX, velocityY);
            case 5:
                if (downEvent.getPointerCount() == 1 && upEvent.getPointerCount() == 1) {
                    if (downEvent.getX() - upEvent.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        ((SlideshowUnsupportedFragment) target).onSwipeLeft();
                        return true;
                    } else if (upEvent.getX() - downEvent.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        ((SlideshowUnsupportedFragment) target).onSwipeRight();
                        return true;
                    } else if (downEvent.getY() - upEvent.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                        return false;
                    } else if (upEvent.getY() - downEvent.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                        return false;
                    }
                }
                return super.onFling(downEvent, upEvent, velocityX, velocityY);
            case 6:
                if (downEvent.getPointerCount() == 1 && upEvent.getPointerCount() == 1) {
                    if (downEvent.getX() - upEvent.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        ((UrlResourceFragment) target).onSwipeLeft();
                        return true;
                    } else if (upEvent.getX() - downEvent.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        ((UrlResourceFragment) target).onSwipeRight();
                        return true;
                    } else if (downEvent.getY() - upEvent.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                        return false;
                    } else if (upEvent.getY() - downEvent.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                        return false;
                    }
                }
                return super.onFling(downEvent, upEvent, velocityX, velocityY);
            // Any type outside 0 to 6, including 7, is handled as TocFragment2 here.
            default:
                if (downEvent.getPointerCount() == 1 && upEvent.getPointerCount() == 1) {
                    if (downEvent.getX() - upEvent.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        ((TocFragment2) target).onSwipeLeft();
                        return true;
                    } else if (upEvent.getX() - downEvent.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                        ((TocFragment2) target).onSwipeRight();
                        return true;
                    } else if (downEvent.getY() - upEvent.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                        return false;
                    } else if (upEvent.getY() - downEvent.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                        return false;
                    }
                }
                return super.onFling(downEvent, upEvent, velocityX, velocityY);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // Only type 7 reacts to a tap; every other type defers to super, which reports the tap
        // unhandled.
        switch (type) {
            case 7:
                TocFragment2 reader_fragment = (TocFragment2) target;
                // Visibility 0 is View.VISIBLE. A shown toolbar starts an alpha fade to 0 with an
                // AnimationListener of kind 0 attached, while a hidden one goes through
                // scheduleHideControls. The tap is consumed in both branches.
                if (reader_fragment.controlsToolbar.getVisibility() == 0) {
                    if (reader_fragment.controlsToolbar != null) {
                        reader_fragment.controlsToolbar.animate().alpha(0f).setListener(new AnimationListener(reader_fragment, 0));
                    }
                } else {
                    reader_fragment.scheduleHideControls();
                }
                return true;
            default:
                return super.onSingleTapUp(motionEvent);
        }
    }
}
