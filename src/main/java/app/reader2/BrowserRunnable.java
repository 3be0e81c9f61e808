package app.reader2;

import app.shelf.LoadingFragment;

import java.util.ArrayList;

// One runnable for several deferred actions; mode selects which one runs.
public final class BrowserRunnable implements Runnable {
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final int mode;

    public BrowserRunnable(LoadingFragment target, String p0, ArrayList p1, String p2, int mode) {
        this.mode = mode;
        this.target = target;
        this.firstArg = p0;
        this.secondArg = p1;
        this.thirdArg = p2;
    }



    @Override
    public final void run() {
        switch (this.mode) {
            // Modes 0 and 1 forward fetched annotations to the host callbacks of an
            // ArticleFragment or a ReaderFragment.
            case 0:
                ((ArticleFragment) this.target).callbacks.onAnnotationsFetched((String) this.firstArg, (ArrayList) this.secondArg, (String) this.thirdArg);
                return;
            case 1:
                AnnotationCallbacks annotationCallbacks = ((ReaderFragment) this.target).hostListener;
                annotationCallbacks.onAnnotationsFetched((String) this.firstArg, (ArrayList) this.secondArg, (String) this.thirdArg);
                return;
        }
    }
}
