/*
 * Runs one small UI or background action chosen by an integer code against an untyped target, so a
 * single Runnable class can be posted for several callers. The constructor stores the code and
 * target, and run() casts the target to the type that code expects, so a mismatched pair fails
 * with ClassCastException only when run() executes. Codes other than 0, 7, 8, 9 and 13 do nothing.
 */
package androidx.activity;

import android.view.View;

import androidx.media3.ui.PlayerView;

import app.download.AppContainer;

import app.reader3.EpubWebViewClient;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import app.reader2.AnimationListener;
import app.reader2.TocFragment2;

// Runs one of several small tasks, selected by type.
public final class ActivityTask implements java.lang.Runnable {
    public final int type;
    public final java.lang.Object target;

    public ActivityTask(int type, java.lang.Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ((ComponentActivity)this.target).invalidateOptionsMenu();
                break;
            case 7:
                ((PlayerView)this.target).invalidate();
                break;
            case 8: {
                TocFragment2 fragment = (TocFragment2)this.target;
                try {
                    View controls = fragment.controlsToolbar;
                    // The toolbar may be null, in which case nothing is animated; the fade
                    // listener is given the fragment and the code 0.
                    if (controls != null) {
                        controls.animate().alpha(0.0F).setListener(new AnimationListener(fragment, 0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 9: {
                EpubWebViewClient controller = (EpubWebViewClient)this.target;
                // The script walks window.frames recursively, passes the top window's
                // epubReadingSystem to each frame that defines the setter, and returns a trace of
                // visited locations marked with IFRAME and EPBRS.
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
                // Nothing waits for the trace, so no callback is given.
                controller.webView.evaluateJavascript(script, null);
                break;
            }
            case 13:
                // Retries login every five seconds until settings report authenticated or the
                // shelf activity sets loadCancelled, blocking whichever thread runs this task for
                // the whole time.
                while (!((ShelfActivity)this.target).loadCancelled && !AppContainer.settings.isAuthenticated()) {
                    AppContainer.settings.login("sampleaccount", "PASSWORD_PLACEHOLDER", null, null);

                    try {
                        java.lang.Thread.sleep(5000L);
                    } catch (java.lang.InterruptedException e) {
                        // An interrupt is only logged, so the loop keeps retrying.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
