package fr.pelnodex.pubreader.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Base64;

import androidx.appcompat.app.a_2;

import app.download.AppContainer;
import app.download2.DeviceContext;
import app.download2.FolderDocumentsProvider;
import app.download2.ShelfFixture;
import app.model.SyncedBook;
import app.util3.AccountPrefs;

import backoffice.SampleData;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's links (scheme @string/flavor_application_scheme, query = Base64 of k=v&...), as the
 * shelf (and, for importSD, the splash screen) handles each.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = DeviceContext.class)
public class ShelfActivityDeepLinkTest {
    /**
     * This is the second sample book's EAN on the portal side; startServer writes it into that
     * book's record as ean_source.
     */
    private static final String ENT_EAN = "3133099999999";

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        ShelfFixture.startServer();
        // The second book is known to the school's portal (ENT) by another EAN.
        File bookJson = new File(ShelfFixture.data, "books/" + SampleData.BOOKS[1] + "/book.json");
        String json = new String(Files.readAllBytes(bookJson.toPath()), StandardCharsets.UTF_8);
        // Adds ean_source as the first key by replacing the first brace of the JSON text, so the
        // record must begin with an object brace.
        Files.write(bookJson.toPath(), json.replaceFirst("\\{", "{\"ean_source\": \"" + ENT_EAN + "\", ").getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopServer() {
        ShelfFixture.stopServer();
    }

    /** The app has fetched the back office's crypto key, which the link keys derive from. */
    private void appStarted() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        // Polls for up to 10000 ms until AccountPrefs.secretSalt equals the server's crypto key.
        assertTrue(ShelfFixture.waitFor(() -> ShelfFixture.server.getCryptoKey().equals(AccountPrefs.secretSalt), 10000));
    }

    private String link(String host, String segment, String query) {
        return app.getString(R.string.flavor_application_scheme) + "://" + host + "/" + segment + "?"
                + Base64.encodeToString(query.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** What the web site puts in a link: the AES text of the value, Base64. */
    private static String encrypted(String key, String value) throws Exception {
        return Base64.encodeToString(AccountPrefs.encryptAes(key, value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private static ShelfActivity open(String link) {
        return Robolectric.buildActivity(ShelfActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    private static Intent nextStarted(Activity activity, long timeoutMs) throws InterruptedException {
        // A one-element array lets the lambda keep the first intent it finds; once set, later
        // polls return true without taking another intent. The method returns null on timeout.
        Intent[] next = new Intent[1];
        ShelfFixture.waitFor(() -> next[0] != null || (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    private static void assertOpensReader(Intent reader, String bookId) {
        assertNotNull("the reader is started", reader);
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The book id is read from the reader's extra, whose key is package-qualified.
        assertEquals(bookId, reader.getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_BOOK_ID"));
    }

    @Test
    public void widgetLinkOpensTheDownloadedBookOrOffersTheDownload() throws Exception {
        appStarted();
        ShelfFixture.signIn(app);
        ShelfFixture.putDownloaded(app, SampleData.BOOKS[0]);
        // The first book is marked downloaded, so its widget link must start the reader within
        // 5000 ms.
        assertOpensReader(nextStarted(open(app.getString(R.string.flavor_application_scheme) + "://openBookFromWidget/" + SampleData.BOOKS[0]), 5000),
                SampleData.BOOKS[0]);

        // A book downloaded once whose files are gone: the download is offered.
        ShelfFixture.putDownloaded(app, SampleData.BOOKS[1]);
        a_2.q(a_2.N(app, SampleData.BOOKS[1], false));
        open(app.getString(R.string.flavor_application_scheme) + "://openBookFromWidget/" + SampleData.BOOKS[1]);
        // For the second book, the latest dialog must be the one titled as the download
        // confirmation.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.shelf_dialog_confirm_book_download_title), Shadows.shadowOf(offer).getTitle().toString());
    }

    /** The openBook link of the downloaded first book, the account encrypted after the given parameters. */
    private ShelfActivity openBookLink(String parameters) throws Exception {
        // Stores the user and books, marks the first book downloaded, and encrypts the login and
        // password with the base key. parameters go before userName, so a non-empty value must end
        // with &, as in widget&userName=....
        appStarted();
        ShelfFixture.storeUserAndBooks();
        ShelfFixture.putDownloaded(app, SampleData.BOOKS[0]);
        String key = AccountPrefs.buildBaseKey();
        return open(link("openBook", SampleData.BOOKS[0], parameters + "userName=" + encrypted(key, SampleData.LOGIN)
                + "&userPassword=" + encrypted(key, SampleData.PASSWORD)));
    }

    @Test
    public void openBookLinkSignsInWithTheEncryptedAccountAndOpensTheBook() throws Exception {
        ShelfActivity shelf = openBookLink("");

        // A 20000 ms wait leaves time for the sign-in that comes before the reader starts.
        assertOpensReader(nextStarted(shelf, 20000), SampleData.BOOKS[0]);
        assertEquals(SampleData.LOGIN, AppContainer.settings.getAuthenticatedAccountName());
        assertTrue(AppContainer.settings.isAuthenticated());
    }

    @Test
    public void aLinkParameterWithoutAValueIsPassedOver() throws Exception {
        // widget is a key with no value at the head of the query; the book must still open.
        assertOpensReader(nextStarted(openBookLink("widget&"), 20000), SampleData.BOOKS[0]);
    }

    @Test
    public void entLinkSignsInWithTheTicketAndDownloadsTheBookItNames() throws Exception {
        appStarted();
        ShelfFixture.storeUserAndBooks();
        // The ENT link names the book by its portal EAN and carries a user token instead of an
        // encrypted account; with download=true the download service must start for the matching
        // sample book.
        open(link("openBookFromENT", ENT_EAN, "userToken=ticket-1001&source=ENT&download=true"));

        Intent[] start = new Intent[1];
        // Polls the application's started services for up to 20000 ms, keeping the first intent in
        // the same way nextStarted does for activities.
        ShelfFixture.waitFor(() -> start[0] != null || (start[0] = Shadows.shadowOf(app).getNextStartedService()) != null, 20000);
        assertNotNull("the download is started", start[0]);
        assertEquals(SampleData.BOOKS[1], start[0].getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_BOOK_ID"));
        assertEquals(SampleData.LOGIN, AppContainer.settings.getAuthenticatedAccountName());
    }

    @Test
    public void connectLinkSignsInWithTheAccountEncryptedForItsPath() throws Exception {
        appStarted();
        ShelfFixture.storeUserAndBooks();
        // The connect link's key is built from its path segment, so portal is both the segment and
        // the key input.
        String key = AccountPrefs.buildSecretFromInput("portal");
        open(link("connect", "portal", "userName=" + encrypted(key, SampleData.LOGIN) + "&userPassword=" + encrypted(key, SampleData.PASSWORD)));

        assertTrue(ShelfFixture.waitFor(() -> AppContainer.settings.isAuthenticated(), 20000));
        assertEquals(SampleData.LOGIN, AppContainer.settings.getAuthenticatedAccountName());
    }

    @Test
    public void cleanLinkRemovesTheBooksOfTheDeviceAndGivesTheirCountersBack() throws Exception {
        appStarted();
        ShelfFixture.signIn(app);
        ShelfFixture.putDownloaded(app, SampleData.BOOKS[0]);
        // The server's download count is kept before count is called. After clean, the book's
        // files must be gone, the count must return to the kept value, and the stored book must be
        // unlocked.
        int counted = ShelfFixture.downloadsCounted(SampleData.BOOKS[0]);
        ShelfFixture.count(SampleData.BOOKS[0], 1);

        open(app.getString(R.string.flavor_application_scheme) + "://clean");

        assertTrue(ShelfFixture.waitFor(() -> !a_2.N(app, SampleData.BOOKS[0], false).exists(), 10000));
        // downloadsCounted throws a checked exception, which the lambda condition cannot throw, so
        // it is wrapped in an unchecked one.
        assertTrue(ShelfFixture.waitFor(() -> {
            try {
                return ShelfFixture.downloadsCounted(SampleData.BOOKS[0]) == counted;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000));
        SyncedBook book = AppContainer.readerPrefs.loadUserBook(SampleData.BOOKS[0], SampleData.LOGIN);
        assertFalse(book.locked);
    }

    @Test
    public void importSdLinkImportsThePickedFolderThenSignsInOnTheShelf() throws Exception {
        appStarted();
        ShelfFixture.storeUserAndBooks();
        // The directory a_2.a0 returns is created first. The picked folder is a temporary
        // directory served by FolderDocumentsProvider, holding one .jdp file for the first book.
        a_2.a0(app).mkdirs();
        FolderDocumentsProvider.folder = Files.createTempDirectory("picked").toFile();
        Robolectric.setupContentProvider(FolderDocumentsProvider.class, FolderDocumentsProvider.AUTHORITY);
        ShelfFixture.jdp(new File(FolderDocumentsProvider.folder, "book.jdp"), SampleData.BOOKS[0], "book.epub", "2024-09-01T08:00:00GMT", false);
        // The importSD link's key is built from its segment, sd.
        String key = AccountPrefs.buildSecretFromInput("sd");
        String link = link("importSD", "sd", "userName=" + encrypted(key, SampleData.LOGIN) + "&userPassword=" + encrypted(key, SampleData.PASSWORD));

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // A condition that is never true makes waitFor run for its whole 200 ms, which gives the
        // splash screen time to show its dialog.
        ShelfFixture.waitFor(() -> false, 200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShelfFixture.waitFor(() -> false, 200);
        // Confirming asks for a folder with ACTION_OPEN_DOCUMENT_TREE, and the test answers with
        // the provider's root tree URI.
        Intent pick = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, "root");
        Shadows.shadowOf(splash).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        // The import must start with type 3 and carry the picked tree URI.
        Intent imports = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(ImportActivity.class.getName(), imports.getComponent().getClassName());
        assertEquals(3, imports.getIntExtra("ImportActivity.EXTRA_TYPE", 0));
        assertEquals(tree, imports.getParcelableExtra("ImportActivity.EXTRA_URI"));

        // Back from the import, the shelf gets the link and signs in with its account.
        Shadows.shadowOf(splash).receiveResult(imports, 100, null);
        // After the import's result, the splash screen must start the shelf with the original link
        // as its data.
        Intent shelf = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(ShelfActivity.class.getName(), shelf.getComponent().getClassName());
        assertEquals(link, shelf.getDataString());
        // Robolectric only records started activities, so the shelf is built from the recorded
        // intent by hand, and it then signs in with the link's account.
        Robolectric.buildActivity(ShelfActivity.class, shelf).setup();
        assertTrue(ShelfFixture.waitFor(() -> AppContainer.settings.isAuthenticated(), 20000));
        assertEquals(SampleData.LOGIN, AppContainer.settings.getAuthenticatedAccountName());
    }

    @Test
    public void importSdLinkWhosePickerIsLeftWithoutAFolderOpensTheShelf() throws Exception {
        appStarted();
        a_2.a0(app).mkdirs();
        // The link's query is empty, so it carries no account.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link("importSD", "sd", "")))).setup().get();
        ShelfFixture.waitFor(() -> false, 200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShelfFixture.waitFor(() -> false, 200);
        Intent pick = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // Cancelling the picker with no data must still lead to the shelf.
        Shadows.shadowOf(splash).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(ShelfActivity.class.getName(), Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
