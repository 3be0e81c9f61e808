package androidx.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.view.Surface;
import android.view.View;

import androidx.appcompat.app.MetadataReaders;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerControlView;
import androidx.media3.ui.PlayerView;

import analytics.AnalyticsCollector;
import analytics.ListenerInvocation;

import compat.ActivityRecreator;
import compat.LifecycleCheckCallbacks;

import app.download.AppContainer;

import epub.EpubController;
import app.reader3.NotifyingCallback;

import events.EventSource;
import events.EventTarget;

import exoplayer.PlayerState;

import fonts.FontInfo;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import loader.MetadataRepoLoaderCallback;

import mapping.MappedFiles;

import mediacodec.AsynchronousMediaCodecCallback;

import metadata.MetadataRepo;

import app.reader2.AnimationListener;
import app.reader2.VideoReaderFragment;

import tasks.DeferredAction;

import tracking.PendingTracker;

import typeface.TypefaceCompat;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

// Runs one of several small tasks, selected by type.
public final class ActivityTask implements java.lang.Runnable {
    /**
     * type picks the branch in run(). target must be the class that branch casts to, or a
     * ClassCastException follows.
     */
    public final int type;
    public final java.lang.Object target;

    public ActivityTask(int type, java.lang.Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Counts down one pending flush; flushes once none remain and fails if the count went negative.
     */
    private final void completeFlush() {
        AsynchronousMediaCodecCallback callback = (AsynchronousMediaCodecCallback) this.target;
        java.lang.Object lock = callback.lock;
        synchronized (lock) {
            // After shutdown, the count is left as it is and nothing runs.
            if (!callback.shutDown) {
                // The count changes only under the callback's lock. Two queued flushes take it 2
                // to 1, then 1 to 0, and only the second one flushes.
                long pending = callback.pendingFlushCount -= 1L;
                if (pending <= 0L) {
                    // A negative count means more completions than requests. It is stored as an
                    // internal exception, not thrown here.
                    if (pending < 0L) {
                        callback.setInternalException(new IllegalStateException());
                    } else {
                        callback.flushInternal();
                    }
                }
            }
        }
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ((ComponentActivity)this.target).invalidateOptionsMenu();
                break;
            case 1: {
                ComponentActivity.ReportFullyDrawnExecutorApi16Impl executor = (ComponentActivity.ReportFullyDrawnExecutorApi16Impl)this.target;
                java.lang.Runnable runnable = executor.mRunnable;
                // The runnable runs at most once. If it throws, mRunnable stays set.
                if (runnable != null) {
                    runnable.run();
                    executor.mRunnable = null;
                }
                break;
            }
            case 2:
                ComponentDialog.onBackPressedFallback((ComponentDialog)this.target);
                break;
            case 3: {
                FontRequestEmojiCompatConfig.FontRequestMetadataLoader loader = (FontRequestEmojiCompatConfig.FontRequestMetadataLoader)this.target;
                java.lang.Object lock = loader.mLock;
                synchronized (lock) {
                    // If the callback is already cleared, no font is fetched at all.
                    if (loader.mCallback == null) {
                        return;
                    }
                }
                try {
                    FontInfo font = loader.retrieveFontInfo();
                    int resultCode = font.resultCode;
                    if (resultCode == 2) {
                        java.lang.Object retryLock = loader.mLock;
                        synchronized (retryLock) {}
                    }
                    // Any non-zero code fails the load; the catch below reports it through
                    // onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    MetadataRepo metadataRepo;
                    try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.mContext;
                        FontInfo[] fonts = new FontInfo[]{font};
                        Typeface typeface = TypefaceCompat.impl.createFromFontInfo(context, fonts, 0);
                        MappedByteBuffer buffer = MappedFiles.map(loader.mContext, font.uri);
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        // Both trace sections end in finally blocks, so begin and end stay paired
                        // even when creation throws.
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new MetadataRepo(typeface, MetadataReaders.readMetadataList(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock because it may have been cleared
                    // while loading ran unlocked.
                    synchronized (loader.mLock) {
                        MetadataRepoLoaderCallback callback = loader.mCallback;
                        if (callback != null) {
                            callback.onLoaded(metadataRepo);
                        }
                    }
                    loader.cleanUp();
                } catch (java.lang.Throwable error) {
                    synchronized (loader.mLock) {
                        MetadataRepoLoaderCallback callback = loader.mCallback;
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                    loader.cleanUp();
                }
                break;
            }
            case 4: {
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner)this.target;
                int resumedCounter = owner.resumedCounter;
                LifecycleRegistry registry = owner.registry;
                // Pause is sent only when no activity is resumed.
                if (resumedCounter == 0) {
                    owner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }

                // Stop needs both zero started activities and a pause already sent, so this task
                // never sends ON_STOP before ON_PAUSE.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                }
                break;
            }
            case 5:
                ((DefaultTimeBar)this.target).stopScrubbing(false);
                break;
            case 6:
                ((PlayerControlView)this.target).updateProgress();
                break;
            case 7:
                ((PlayerView)this.target).invalidate();
                break;
            case 8: {
                VideoReaderFragment fragment = (VideoReaderFragment)this.target;
                try {
                    View controls = fragment.controlsView;
                    if (controls != null) {
                        // This fades the controls to fully transparent; any error is only printed.
                        controls.animate().alpha(0.0F).setListener(new AnimationListener(fragment, 0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 9: {
                EpubController controller = (EpubController)this.target;
                NotifyingCallback callback = new NotifyingCallback(controller);
                // The script walks frames recursively and calls readium_set_epubReadingSystem
                // wherever a frame defines it. It returns a trace of visited locations.
                String script =
                        "var epubRSInject =\n" +
                        "function(win) {\n" +
                        "var ret = '';\n" +
                        "ret += win.location.href;\n" +
                        "ret += ' ---- ';\n" +
                        "if (win.frames)\n" +
                        "{\n" +
                        "for (var i = 0; i < win.frames.length; i++)\n" +
                        "{\n" +
                        "var iframe = win.frames[i];\n" +
                        "ret += ' IFRAME ';\n" +
                        "if (iframe.readium_set_epubReadingSystem)\n" +
                        "{\n" +
                        "ret += ' EPBRS ';\n" +
                        "iframe.readium_set_epubReadingSystem(window.navigator.epubReadingSystem);\n" +
                        "}\n" +
                        "ret += epubRSInject(iframe);\n" +
                        "}\n" +
                        "}\n" +
                        "return ret;\n" +
                        "};\n" +
                        "epubRSInject(window);";
                // The result arrives asynchronously through the callback.
                controller.webView.evaluateJavascript(script, callback);
                break;
            }
            case 10: {
                AnalyticsCollector collector = (AnalyticsCollector)this.target;
                // The event is sent before the listeners are released, so they still receive it.
                collector.sendEvent(collector.generateCurrentPlayerMediaPeriodEventTime(), 1028, new ListenerInvocation(7));
                collector.listeners.release();
                break;
            }
            case 11: {
                EventSource source = (EventSource)this.target;
                // 300000 ms is 5 minutes; elapsed time restarts from 0 after the flag is set.
                if (source.elapsedMs >= 300000L) {
                    ((EventTarget)source.owner.state).timedOut = true;
                    source.elapsedMs = 0L;
                }
                break;
            }
            case 12:
                completeFlush();
                break;
            case 13:
                // This retries every 5 seconds until the cancel flag is set or login succeeds,
                // blocking the calling thread. An interrupt is only printed and the loop goes on.
                while (!((ShelfActivity)this.target).cancel && !AppContainer.settings.isLoggedIn()) {
                    AppContainer.settings.login("sampleaccount", "PASSWORD_PLACEHOLDER", null, null);

                    try {
                        java.lang.Thread.sleep(5000L);
                    } catch (java.lang.InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 14: {
                Activity activity = (Activity)this.target;
                if (!activity.isFinishing()) {
                    int sdk = android.os.Build.VERSION.SDK_INT;
                    // API 28 and above recreate directly.
                    if (sdk >= 28) {
                        activity.recreate();
                    } else {
                        // API 26 and 27 go through the reflected relaunch method. Other levels
                        // below 28 need a performStop method and then call recreate.
                        boolean needsRelaunch = sdk == 26 || sdk == 27;
                        Method relaunchMethod = ActivityRecreator.requestRelaunchActivityMethod;
                        // Recreation through reflection; any failure ends in a plain recreate below
                        reflect: {
                            if ((!needsRelaunch || relaunchMethod != null)
                                    && (ActivityRecreator.performStopActivity2ParamsMethod != null || ActivityRecreator.performStopActivity3ParamsMethod != null)) {
                                try {
                                    java.lang.Object token = ActivityRecreator.tokenField.get(activity);
                                    if (token == null) {
                                        break reflect;
                                    }
                                    java.lang.Object activityThread = ActivityRecreator.mainThreadField.get(activity);
                                    if (activityThread == null) {
                                        break reflect;
                                    }
                                    Application application = activity.getApplication();
                                    LifecycleCheckCallbacks callbacks = new LifecycleCheckCallbacks(activity);
                                    application.registerActivityLifecycleCallbacks(callbacks);
                                    Handler mainHandler = ActivityRecreator.mainHandler;
                                    // The lifecycle check callbacks are registered and a task is
                                    // posted before recreation. The finally block posts a
                                    // follow-up even if invoke throws.
                                    mainHandler.post(new DeferredAction(callbacks, token, 13, false));
                                    boolean relaunch = sdk == 26 || sdk == 27;
                                    try {
                                        if (relaunch) {
                                            // Nine values; the shape must match the reflected
                                            // method's parameter list exactly.
                                            Object[] args = new Object[]{token, null, null, 0, false, null, null, false, false};
                                            relaunchMethod.invoke(activityThread, args);
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        mainHandler.post(new DeferredAction(application, callbacks, 14, false));
                                    }
                                    // Returning here skips the plain recreate below.
                                    return;
                                } catch (java.lang.Throwable e) {
                                    // falls through to a plain recreate
                                }
                            }
                        }
                        // Reached on API below 28 when reflective members are missing, the token
                        // or thread is null, or anything was thrown.
                        activity.recreate();
                    }
                }
                break;
            }
            case 15:
                ((PendingTracker)this.target).pendingCount--;
                break;
            default: {
                SphericalGLSurfaceView view = (SphericalGLSurfaceView)this.target;
                Surface surface = view.surface;
                if (surface != null) {
                    // Every player's video output is detached before the surface is released.
                    for (PlayerState listener : (CopyOnWriteArrayList<PlayerState>)view.videoSurfaceListeners) {
                        listener.player.setVideoOutput(null);
                    }
                }

                SurfaceTexture surfaceTexture = view.surfaceTexture;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }

                if (surface != null) {
                    surface.release();
                }

                // The fields are cleared, so a second run skips both releases.
                view.surfaceTexture = null;
                view.surface = null;
            }
        }
    }
}
