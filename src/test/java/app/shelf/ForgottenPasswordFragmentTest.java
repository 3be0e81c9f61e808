/*
 * Checks the forgotten-password dialog under the shelf's login view against ShelfSession's test
 * server, which records every address it receives. A malformed address is rejected on the device
 * with a field error and never sent. An unknown address reaches the server, is refused, and the
 * dialog stays open. A known address closes the dialog and shows a toast. The server's list, read
 * at the end, holds both sent addresses in order.
 */
package app.shelf;

import static app.shelf.ShelfSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.download.AppContainer;
import app.sync2.RunningSyncManager;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** "Forgotten password?" under the shelf's login view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningSyncManager.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ForgottenPasswordFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ShelfSession.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ShelfSession.stopServer();
    }

    @Test
    public void theRequestReachesTheServerOnlyForAWellFormedAddress() throws Exception {
        // Signed out, the demo account's shelf shows the login view.
        ShelfActivity shelf = ShelfSession.launchShelf();
        // Logging out after launch makes the shelf show its login view; its forgotten-password
        // link is polled until it is shown.
        AppContainer.settings.logout();
        assertTrue(waitFor(() -> shelf.findViewById(R.id.login_view_forgotten_password) != null
                && shelf.findViewById(R.id.login_view_forgotten_password).isShown()));
        View link = shelf.findViewById(R.id.login_view_forgotten_password);
        link.performClick();
        // The dialog is found by its fragment tag once the click's transaction has run.
        waitFor(() -> shelf.getSupportFragmentManager().findFragmentByTag("ForgottenPasswordFragment") != null);
        ForgottenPasswordFragment dialog = (ForgottenPasswordFragment) shelf.getSupportFragmentManager()
                .findFragmentByTag("ForgottenPasswordFragment");

        // An address with no @ fails the syntax check before any request is made.
        dialog.emailField.setText("eleve.example.org");
        dialog.validateButton.performClick();
        assertEquals(shelf.getString(R.string.shelf_dialog_reset_password_email_syntax_error), dialog.emailField.getError());
        // Lets pending work run, so a request would show in the server's list if one had been
        // sent.
        waitFor(() -> true);
        assertEquals(Collections.emptyList(), ShelfSession.server.getForgottenPasswordRequests());

        // An address nobody has: the server says no, the dialog stays for another try.
        dialog.emailField.setText("nobody@example.org");
        dialog.validateButton.performClick();
        // The button being enabled again is what tells the test that the server's answer has come
        // back.
        assertTrue(waitFor(() -> dialog.validateButton.isEnabled()));
        assertEquals(shelf.getString(R.string.shelf_dialog_reset_password_error), dialog.emailField.getError());

        dialog.emailField.setText("eleve@example.org");
        dialog.validateButton.performClick();
        // With a known address, the dialog removes itself, and the toast confirms the mail was
        // sent.
        assertTrue(waitFor(() -> !dialog.isAdded()));
        assertEquals(Arrays.asList("nobody@example.org", "eleve@example.org"), ShelfSession.server.getForgottenPasswordRequests());
        assertEquals(shelf.getString(R.string.shelf_dialog_reset_password_sent), ShadowToast.getTextOfLatestToast());
        assertNull(shelf.getSupportFragmentManager().findFragmentByTag("ForgottenPasswordFragment"));
    }

    /**
     * Closes the shelf after each test, so the next one starts from a new activity.
     */
    @After
    public void closeShelf() {
        ShelfSession.closeShelf();
    }
}
