package reader.bridge;

import android.media.AudioTrack;
import android.os.Handler;

import androidx.appcompat.app.r_2;

import app.annotation.ReaderPrefs;
import app.reader.http.ReaderHolder;
import app.reader3.ReaderMediaHandler;

import audio.AppServices;
import audio.AudioOutput;

import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

import java.io.File;

import org.readium.sdk.android.EPub3;

/**
 * One runnable for two jobs chosen by mode: 0 opens a book, any other value releases an audio
 * track; the four objects are cast per mode.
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
            EPub3.setSdkErrorHandler(new ReaderMediaHandler());
            session.book = container;
            container.container = EPub3.openBook(opfPath);
            // Marked opened only after openBook returns, then the UI thread is notified.
            session.opened = true;
            ReaderPrefs fc = (ReaderPrefs) fourth;
            activity.runOnUiThread(new r_2(session, 2, fc));
            break;
        default:
            AudioTrack audioTrack = (AudioTrack) first;
            ReaderHolder listener = (ReaderHolder) second;
            Handler handler = (Handler) third;
            AppServices config = (AppServices) fourth;
            // The finally block runs even if flush or release throws, so the release count is
            // always decremented.
            try {
                audioTrack.flush();
                audioTrack.release();
            } finally {
                if (listener != null) {
                    // Posts only while the handler's thread is alive, since a dead looper would
                    // not run the callback.
                    if (handler.getLooper().getThread().isAlive())
                        handler.post(new r_2(listener, 9, config));
                }
                synchronized (AudioOutput.releaseLock) {
                    // The last pending release shuts the shared executor down and clears it, so a
                    // later release must create a new one.
                    if (--AudioOutput.pendingReleaseCount == 0) {
                        AudioOutput.releaseExecutor.shutdown();
                        AudioOutput.releaseExecutor = null;
                    }
                }
            }
            break;
        }
    }
}
