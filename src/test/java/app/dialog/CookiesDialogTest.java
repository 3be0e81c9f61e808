/*
 * Checks the cookie consent of ReaderActivity and what it lets the ATInternet tracker record, with
 * the back office run by BookOnDevice and the RecordingWebView shadow installed. The single test
 * first refuses, then accepts, through choose(), which opens the dialog from the menu, flips its
 * checkbox and validates. After each choice the help menu item is clicked; the tracker's offline
 * hit count shows whether that click was recorded. The order matters: consent starts allowed, and
 * choose() expects the box to show the state before the change.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import app.util.MediaUtils;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Tracker;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.BookOnDevice;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.presentation.view.activity.RecordingWebView;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

/** Job: the cookie consent of the reader menu, and the analytics it lets through or holds back. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = RecordingWebView.class)
public class CookiesDialogTest {
    @BeforeClass
    public static void startServer() throws IOException {
        BookOnDevice.startBackOffice();
    }

    @AfterClass
    public static void stopServer() {
        BookOnDevice.stopBackOffice();
    }

    @Test
    public void theChoiceIsKeptAndGatesTheAnalytics() throws Exception {
        // The book is installed before the reader opens on it.
        BookOnDevice.install(RuntimeEnvironment.getApplication());
        ActivityController<ReaderActivity> controller = BookOnDevice.open(null, null, null);
        ReaderActivity reader = controller.get();
        ShadowActivity shadow = Shadows.shadowOf(reader);
        Tracker tracker = ATInternet.getInstance().getDefaultTracker();
        // Consent is allowed before any choice is made.
        assertTrue(MediaUtils.isCookiesAllowed(reader));

        // Refused: the choice is stored; help still opens, but no hit reaches the tracker.
        choose(reader, false);
        // The default given is true, so reading false proves the refusal was stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(reader).getBoolean("allow_cookies", true));
        // Hits held offline before the help click; the count must not move while consent is
        // refused.
        int stored = tracker.Offline().count();
        shadow.clickMenuItem(R.id.action_help);
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
        assertEquals(stored, tracker.Offline().count());

        // Accepted: the help click goes to the tracker (kept offline until the network is back).
        choose(reader, true);
        assertTrue(MediaUtils.isCookiesAllowed(reader));
        shadow.clickMenuItem(R.id.action_help);
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
        // Exactly one more hit is held offline once consent is given.
        assertEquals(stored + 1, tracker.Offline().count());
        tracker.Offline().dispatch();
        List<Map<String, Object>> hits = tracker.getSentHits();
        // The last hit sent carries the help click as its first event.
        Map<?, ?> event = (Map<?, ?>) ((List<?>) hits.get(hits.size() - 1).get("events")).get(0);
        assertEquals("click.exit", event.get("name"));
        assertEquals("aide", ((Map<?, ?>) event.get("data")).get("click"));
        controller.pause().stop().destroy();
    }

    /** Opens the dialog from the reader menu, sets its box as the user taps it, and validates. */
    private static void choose(ReaderActivity reader, boolean allow) throws InterruptedException {
        Shadows.shadowOf(reader).clickMenuItem(R.id.action_cookies);
        BookOnDevice.waitFor(() -> reader.getSupportFragmentManager().findFragmentByTag("CookiesDialog") != null);
        CookiesDialog dialog = (CookiesDialog) reader.getSupportFragmentManager().findFragmentByTag("CookiesDialog");
        BookOnDevice.waitFor(() -> dialog.getView() != null);
        CheckBox box = dialog.getView().findViewById(R.id.checkbox_cookie);
        // The box shows the current consent, the opposite of the choice being made, so a single
        // click sets the new choice.
        assertEquals(!allow, box.isChecked());
        box.performClick();
        dialog.getView().findViewById(R.id.validate).performClick();
        // The dialog must be gone before the caller goes on, so the next menu click does not find
        // the old fragment.
        BookOnDevice.waitFor(() -> !dialog.isAdded());
    }
}
