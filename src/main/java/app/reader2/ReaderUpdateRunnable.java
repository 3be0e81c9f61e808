/*
 * Refreshes a ReaderFragment on the UI thread in two phases, posted by ActionModeRunnable kind 0
 * before and after its two-second wait. Kind 0 resets annotations, adds search results, reloads
 * annotations and, with MobiDYS enabled, may turn on the frog toolbar. Any other kind resets
 * annotations, adds search results, applies the pending edition mode, opens a pending annotation
 * and may toggle the canvas.
 */
package app.reader2;

import android.content.Context;
import android.text.TextUtils;

import app.di.AuthSession;
import app.download.AppContainer;
import app.reader.http.ReaderHolder;
import app.util2.AppUtils;
import reader.bridge.AnnotationController;

import java.io.IOException;

public final class ReaderUpdateRunnable
    implements Runnable
{

    public final int kind;
    public final ActionModeRunnable owner;

    public ReaderUpdateRunnable(ActionModeRunnable runnable, int i)
    {
        kind = i;
        owner = runnable;
    }

    @Override
    public final void run()
    {
        ActionModeRunnable runnable;
        ReaderFragment loader;
        // loader and runnable.owner.owner are the same ReaderFragment, reached two ways.
        loader = owner.owner.owner;
        runnable = owner;
        switch(kind)
        {
        case 0:
            {
                loader.resetAnnotations();
                BackgroundLoader loader1 = runnable.owner;
                ReaderFragment.addSearchResults(loader1.owner);
                loader.loadAnnotations();
                if(AppContainer.config.loadUserData(AuthSession.instance.getAuthenticatedAccountName()).enableMobiDYS)
                {
                    AnnotationController annotationcontroller = loader1.owner.readerPresenter;
                    Context context = loader1.owner.getContext();
                    // ready is a Boolean in which null means not yet checked. The frog index
                    // lookup runs once, and its result is cached, or false after an IOException,
                    // so a failed check is not retried.
                    if(annotationcontroller.ready == null)
                        try
                        {
                            annotationcontroller.ready = Boolean.valueOf(AppUtils.containsFrogIndex(context));
                        }
                        catch(IOException ioexception)
                        {
                            ioexception.printStackTrace();
                            annotationcontroller.ready = Boolean.valueOf(false);
                        }
                    if(annotationcontroller.ready.booleanValue())
                        loader.readerPresenter.webView.evaluate("ReadiumSDK.frogToolbar.enableFrogToolbar();");
                }
                return;
            }
        default:
            {
                loader.resetAnnotations();
                BackgroundLoader loader3 = runnable.owner;
                ReaderFragment.addSearchResults(loader3.owner);
                ReaderFragment readerfragment1 = loader3.owner;
                readerfragment1.readerPresenter.setEditionMode(readerfragment1.graphicalAnnotationPending);
                if(!TextUtils.isEmpty(loader3.owner.currentAnnotationId))
                {
                    ReaderFragment readerfragment = loader3.owner;
                    // The id is escaped as in the other scripts, backslashes before single quotes.
                    // It is then cleared to an empty string so the annotation opens only once.
                    String annotationId = readerfragment.currentAnnotationId.replace("\\", "\\\\").replace("'", "\\'");
                    ReaderHolder readerHolder = readerfragment.readerPresenter.webView;
                    readerHolder.evaluate("ReadiumSDK.annotations.openAnnotation('" + annotationId + "');");
                    loader3.owner.currentAnnotationId = "";
                }
                if(loader3.owner.graphicalAnnotationEnabled)
                    loader3.owner.readerPresenter.toggleCanvasVisibility();
                return;
            }
        }
    }
}
