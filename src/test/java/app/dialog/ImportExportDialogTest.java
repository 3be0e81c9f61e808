/*
 * Tests the personal space's slideshow import and export menu actions on a teacher-edition copy of
 * the fixture book. Import shows an ImportExportDialog and, once it is validated, starts a VIEW
 * intent for the web reader. Export first shows a synchronize dialog and starts that intent only
 * after the sync has asked the server for the book's modification date. assertWebReader checks the
 * address: openBook holds the session's epubUrl, '?', then Base64 text made of the AES-encrypted
 * login and password and the slideshows mode. With no network, export only shows a message.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import app.annotation.BookFixture;
import app.download.AppContainer;
import app.util3.AccountPrefs;

import backoffice.SampleData;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.PersonalSpaceActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The slideshow import/export of the personal space: the web reader it opens, and offline. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ImportExportDialogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BookFixture.startServer();
    }

    @AfterClass
    public static void stopServer() {
        BookFixture.stopServer();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The web reader's address: the book's file with the signed-in user's encrypted credentials. */
    private static void assertWebReader(Intent intent, String slideshows) throws Exception {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        assertEquals("webreader.example", uri.getHost());
        String book = uri.getQueryParameter("openBook");
        String epubUrl = AppContainer.downloadQueue.document.epubUrl;
        // The openBook parameter must start with the session book's epubUrl followed by "?".
        assertTrue(book, book.startsWith(epubUrl + "?"));
        String key = AccountPrefs.buildBaseKey();
        // Everything after that '?' is Base64. Decoded, it must equal this query, each credential
        // encrypted with the key from buildBaseKey and Base64-encoded without line breaks.
        assertEquals("userName=" + Base64.encodeToString(AccountPrefs.encryptAes(key, SampleData.LOGIN.getBytes()), Base64.NO_WRAP)
                + "&userPassword=" + Base64.encodeToString(AccountPrefs.encryptAes(key, SampleData.PASSWORD.getBytes()), Base64.NO_WRAP)
                + "&slideshows=" + slideshows,
                new String(Base64.decode(book.substring(epubUrl.length() + 1), Base64.NO_WRAP)));
    }

    @Test
    public void importOpensTheWebReaderAndExportSynchronizesFirst() throws Exception {
        // A teacher edition, the kind of book whose personal space has slideshows.
        BookFixture.openBook(true);
        PersonalSpaceActivity activity = Robolectric.buildActivity(PersonalSpaceActivity.class).setup().get();
        // The menu action is called directly with a RoboMenuItem, with no menu inflated.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_import));
        idle();
        ImportExportDialog dialog = (ImportExportDialog) activity.getSupportFragmentManager().findFragmentByTag("ImportExportDialog");
        // The same dialog class serves both actions; its title shows which one it is.
        assertEquals(activity.getString(R.string.import_title), ((TextView) dialog.requireView().findViewById(R.id.dialog_title)).getText().toString());
        dialog.requireView().findViewById(R.id.dialog_valid).performClick();
        idle();
        // Import opens the web reader at once, with no sync first.
        assertWebReader(Shadows.shadowOf(activity).getNextStartedActivity(), "import");

        // Export asks to synchronize first; the web reader opens once the sync is over.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_export));
        idle();
        ((ImportExportDialog) activity.getSupportFragmentManager().findFragmentByTag("ImportExportDialog"))
                .requireView().findViewById(R.id.dialog_valid).performClick();
        idle();
        // The synchronize step uses the same dialog class under its own tag.
        ImportExportDialog sync = (ImportExportDialog) activity.getSupportFragmentManager().findFragmentByTag("SynchronizeDialog");
        sync.requireView().findViewById(R.id.dialog_valid).performClick();
        // The sync runs off the main thread, so the looper is pumped until an activity is started.
        BookFixture.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        // This request shows the sync really ran before the web reader was opened.
        assertTrue(BookFixture.server.getRequests().contains("GET /epubs/" + BookFixture.BOOK + "/modification-date"));
        assertWebReader(Shadows.shadowOf(activity).getNextStartedActivity(), "export");
    }

    @Test
    public void offlineOnlyTellsSo() throws Exception {
        BookFixture.openBook(true);
        PersonalSpaceActivity activity = Robolectric.buildActivity(PersonalSpaceActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself as offline.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_export));
        idle();
        // No dialog is shown offline; a message dialog is shown instead, and no activity starts.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ImportExportDialog"));
        assertEquals(activity.getString(R.string.import_export_offline_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
