package reader.bridge;

import androidx.appcompat.app.r_2;

import app.annotation.ReaderPrefs;

import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

import java.io.File;

import org.readium.sdk.android.EPub3;
import org.readium.sdk.android.SdkErrorHandler;

/**
 * Opens a book (mode 0) off the main thread; the four objects are cast per mode.
 */
public final class DeferredTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int mode;

    public DeferredTask(Object ctx, Object holder, Object runnable, Object confirmer, int priority) {
        mode = priority;
        this.first = ctx;
        this.second = holder;
        this.third = runnable;
        this.fourth = confirmer;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            // Mode 0 expects a session, the package file, the base directory and the preferences
            // passed on to the UI thread.
            ReaderSession session = (ReaderSession) first;
            String opfPath = ((File) second).getAbsolutePath();
            String basePath = ((File) third).getAbsolutePath();
            ReaderActivity activity = session.activity;
            activity.getCacheDir().getAbsolutePath();
            ReaderPrefs container = new ReaderPrefs(10);
            container.basePath = basePath;
            // Problems found in the book are let through: the open goes on.
            EPub3.setSdkErrorHandler((SdkErrorHandler) (message, isSevere) -> true);
            session.book = container;
            container.container = EPub3.openBook(opfPath);
            // Marked opened only when openBook gave the book, then the UI thread is notified.
            session.opened = container.container != null;
            ReaderPrefs fc = (ReaderPrefs) fourth;
            activity.runOnUiThread(new r_2(session, 2, fc));
            break;
        default:
            break;
        }
    }
}
