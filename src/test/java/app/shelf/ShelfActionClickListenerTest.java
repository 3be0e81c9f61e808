/*
 * Drives a book's shelf menu actions, and the online book dialog's button, against the
 * ShelfFixture server with two sample books. Each test signs in, opens a shelf activity and builds
 * a ShelfAdapter and the listener by hand, choosing the action by index. Index 1 deletes after
 * confirmation, 3 updates, 4 and 5 move the book to the SD card and back, 6 pins a shortcut, and 0
 * checks download rights. Results are read from the shelf's repository, the library, the reader
 * preferences, started services and files. The server's per-book download counter is raised for a
 * test and brought back down within it.
 */
package app.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.util.Base64;
import android.widget.PopupWindow;

import androidx.appcompat.app.a_2;

import app.annotation.ConfigStore;
import app.download.AppContainer;
import app.download.DownloadEventListener;
import app.download2.DeviceContext;
import app.download2.ShelfFixture;
import app.model.Book;
import app.model.DownloadStatus;
import app.model.StorageType;
import app.model.SyncedBook;
import app.shelf.view.BookRepository;
import app.util3.AccountPrefs;

import backoffice.SampleData;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowToast;

/** The actions of a book's menu on the shelf (and the online book dialog), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = DeviceContext.class)
public class ShelfActionClickListenerTest {
    /**
     * The book every action targets, while the class setup marks the second sample book expired.
     */
    private static final String BOOK = SampleData.BOOKS[0];
    private static final String EXPIRED_BOOK = SampleData.BOOKS[1];

    /**
     * Set anew by openShelf and reopenShelf in each test; the helpers below read them, so
     * openShelf must run first.
     */
    private Application app;
    private ShelfActivity shelf;
    private ShelfAdapter adapter;

    /**
     * Edits the server's user data before it starts: the first user's second book gets an
     * expired_at in the past, which the expired-book check depends on.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // The user's second book expired.
        ShelfFixture.startServer(users -> users.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("books")
                .get(1).getAsJsonObject().addProperty("expired_at", "2020-01-01T00:00:00GMT"));
    }

    @AfterClass
    public static void stopServer() {
        ShelfFixture.stopServer();
    }

    /**
     * Signs the sample user in on the application, then builds a shelf and returns its first
     * sample book.
     */
    private SyncedBook openShelf() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShelfFixture.signIn(app);
        return reopenShelf();
    }

    /** A new shelf (its books read again from the database), and one of its books. */
    private SyncedBook reopenShelf() {
        // setup() takes the new activity to resumed; the adapter is built by hand around its
        // content fragment, only so the listeners have one to act through.
        shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
        adapter = new ShelfAdapter((ShelfFragment) shelf.contentFragment, shelf, null);
        return book(BOOK);
    }

    private SyncedBook book(String id) {
        // Looks the book up through the presenter's repository, the object the shelf itself reads
        // from.
        return (SyncedBook) ((BookRepository) shelf.shelfPresenter.secondary).findBookById(id);
    }

    /** The popup menu the actions are in (they dismiss it). */
    private ConfigStore menu() {
        // A new PopupWindow on each call, so each action dismisses its own.
        return new ConfigStore(null, 16, new PopupWindow(shelf));
    }

    /**
     * The one-element array lets the lambda keep what it found, because getNextStartedService
     * removes the intent from the queue and asking again would lose it. The wait gives up after 20
     * seconds.
     */
    private Intent nextStartedService() throws InterruptedException {
        Intent[] start = new Intent[1];
        ShelfFixture.waitFor(() -> start[0] != null || (start[0] = Shadows.shadowOf(app).getNextStartedService()) != null, 20000);
        return start[0];
    }

    @Test
    public void updateDeletesTheBookGivesTheCounterBackAndDownloadsItAgain() throws Exception {
        openShelf();
        // The book is placed as downloaded and counted once on the server before the shelf is
        // reopened, so the new shelf reads it as downloaded.
        ShelfFixture.putDownloaded(app, BOOK);
        ShelfFixture.count(BOOK, 1);
        SyncedBook book = reopenShelf();
        assertEquals(DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL, book.downloadStatus);

        // Action 3 removes the book's files and starts a download service for the same book id.
        new ShelfActionClickListener(adapter, book, menu(), 3).onClick(null);
        Intent start = nextStartedService();

        assertNotNull(start);
        assertEquals(BOOK, start.getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_BOOK_ID"));
        assertFalse(a_2.N(app, BOOK, false).exists());
        // Given back, then counted again for the new download.
        assertEquals(1, ShelfFixture.downloadsCounted(BOOK));
        // Takes back the count that the new download left, so the counter is where this test found
        // it.
        ShelfFixture.count(BOOK, -1);
    }

    @Test
    public void deleteAfterConfirmationRemovesTheFilesAndGivesTheCounterBack() throws Exception {
        openShelf();
        ShelfFixture.putDownloaded(app, BOOK);
        ShelfFixture.count(BOOK, 1);
        SyncedBook book = reopenShelf();

        // Action 1 asks first; nothing is deleted until the confirmation's positive button is
        // clicked.
        new ShelfActionClickListener(adapter, book, menu(), 1).onClick(null);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(shelf.getString(R.string.shelf_dialog_confirm_delete_book_message),
                Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion finishes off the click, so the test waits until the files are gone and the
        // stored user book is unlocked.
        assertTrue(ShelfFixture.waitFor(() -> !a_2.N(app, BOOK, false).exists()
                && !AppContainer.readerPrefs.loadUserBook(BOOK, SampleData.LOGIN).locked, 20000));

        // After deletion, the library records no storage, the counter is back to zero and no
        // download has started.
        assertEquals(StorageType.NONE, AppContainer.library.findBookById(BOOK).storageType);
        assertEquals(0, ShelfFixture.downloadsCounted(BOOK));
        assertNull(Shadows.shadowOf(app).getNextStartedService());
        // A fresh shelf now reads the status as unknown rather than successful.
        assertEquals(DownloadStatus.DOWNLOAD_STATUS_UNKNOWN, reopenShelf().downloadStatus);
    }

    @Test
    public void bookMovesToTheSdCardAndBack() throws Exception {
        openShelf();
        // DeviceContext, the shadow named in @Config, gives the device a second external storage
        // before the book is placed.
        DeviceContext.insertSdCard();
        ShelfFixture.putDownloaded(app, BOOK);
        SyncedBook book = reopenShelf();
        assertNotNull("a second external storage", a_2.y(app));

        // Action 4 moves the book to the card. The library's storage type turning SDCARD marks the
        // end of the move. After it, the files checked with the true flag exist, the false-flagged
        // folder is gone, and the success toast shows.
        new ShelfActionClickListener(adapter, book, menu(), 4).onClick(null);
        assertTrue(ShelfFixture.waitFor(() -> AppContainer.library.findBookById(BOOK).storageType == StorageType.SDCARD, 10000));
        assertTrue(a_2.L(app, BOOK, true).isFile());
        assertTrue(new File(a_2.O(app, BOOK, true), "OEBPS/content.opf").isFile());
        assertFalse(a_2.N(app, BOOK, false).exists());
        assertEquals(shelf.getString(R.string.shelf_toast_move_to_sd_ok), ShadowToast.getTextOfLatestToast());

        // Reopened so the book object carries SDCARD; action 5 then brings it back to LOCAL and
        // removes the card copy.
        book = reopenShelf();
        assertEquals(StorageType.SDCARD, book.storageType);
        new ShelfActionClickListener(adapter, book, menu(), 5).onClick(null);
        assertTrue(ShelfFixture.waitFor(() -> AppContainer.library.findBookById(BOOK).storageType == StorageType.LOCAL, 10000));
        assertTrue(a_2.L(app, BOOK, false).isFile());
        assertFalse(a_2.N(app, BOOK, true).exists());
    }

    @Test
    public void rightsComeFromTheUserDetailsAndTheLimitIsEnforced() throws Exception {
        SyncedBook book = openShelf();
        // Three downloads are counted on the server first, so the rights read afterwards show the
        // limit reached.
        for (int i = 0; i < 3; i++) {
            assertTrue(ShelfFixture.count(BOOK, 1));
        }
        // The finally block takes the three counts back even if an assertion fails, so later tests
        // see the counter unchanged.
        try {
            new ShelfActionClickListener(adapter, book, menu(), 0).onClick(null);
            // Action 0 reads the rights from the user details: pagesRead2 on the book becomes 3,
            // and the stored user book has both pagesRead2 and pageCount2 at 3.
            assertTrue(ShelfFixture.waitFor(() -> book.pagesRead2 == 3, 10000));
            assertEquals(shelf.getString(R.string.shelf_download_limit_reached_message), ShadowToast.getTextOfLatestToast());
            SyncedBook stored = AppContainer.readerPrefs.loadUserBook(BOOK, SampleData.LOGIN);
            assertEquals(3, stored.pagesRead2);
            assertEquals(3, stored.pageCount2);

            // The server refuses a fourth download: nothing starts, the shelf hears it.
            List<String> events = new ArrayList<>();
            // The listener records each callback by name. Only the unauthorized one is expected,
            // with no service started and the counter still at 3.
            shelf.shelfPresenter.downloadBook(book, new DownloadEventListener() {
                public void onStorageRemoved(Book b) { events.add("removed"); }
                public void onDownloadFailed(Book b, int code) { events.add("failed"); }
                public void onDownloadSucceeded(Book b) { events.add("succeeded"); }
                public void onStorageInsufficient(Book b) { events.add("insufficient"); }
                public void onUnauthorized() { events.add("unauthorized"); }
            }, false, false, null);
            assertTrue(ShelfFixture.waitFor(() -> !events.isEmpty(), 10000));
            assertEquals(List.of("unauthorized"), events);
            assertNull(Shadows.shadowOf(app).getNextStartedService());
            assertEquals(3, ShelfFixture.downloadsCounted(BOOK));
        } finally {
            ShelfFixture.count(BOOK, -3);
        }

        // An expired book: the date it expired on is told.
        SyncedBook expired = book(EXPIRED_BOOK);
        // The expected toast is built from the book's own expiryDate and the app's date format
        // string, so the test does not fix a date.
        new ShelfActionClickListener(adapter, expired, menu(), 0).onClick(null);
        String expiredSince = shelf.getString(R.string.shelf_book_expired_since,
                a_2.C(shelf.getString(R.string.date_simple_format), expired.expiryDate));
        assertTrue(ShelfFixture.waitFor(() -> expiredSince.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void consultOnlineOpensTheBookOnTheWebWithTheEncryptedAccount() throws Exception {
        SyncedBook book = openShelf();
        // The dialog's positive button starts a VIEW intent whose openBook query is the book id, a
        // "?", then a Base64 payload.
        new BookActionClickListener(adapter, book, 0).onClick(null, DialogInterface.BUTTON_POSITIVE);

        Intent view = Shadows.shadowOf(shelf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String openBook = view.getData().getQueryParameter("openBook");
        assertTrue(openBook, openBook.startsWith(BOOK + "?"));
        // The query is Base64 of k=v&..., read the way the app's deep links read theirs.
        String[] pairs = new String(Base64.decode(openBook.substring(BOOK.length() + 1), 0), StandardCharsets.UTF_8).split("&");
        // The decoded payload is split on "&"; its first two pairs must be the user name and the
        // password.
        assertTrue(pairs[0].startsWith("userName=") && pairs[1].startsWith("userPassword="));
        // Both values are AES-encrypted with the key AccountPrefs builds, then Base64 encoded.
        // Substrings 9 and 13 skip "userName=" and "userPassword=".
        String key = AccountPrefs.buildBaseKey();
        assertEquals(SampleData.LOGIN, new String(AccountPrefs.decryptAes(key, Base64.decode(pairs[0].substring(9), 0))));
        assertEquals(SampleData.PASSWORD, new String(AccountPrefs.decryptAes(key, Base64.decode(pairs[1].substring(13), 0))));
    }

    @Test
    public void shortcutIsPinnedAndOpensTheBookFromTheWidgetLink() throws Exception {
        SyncedBook book = openShelf();
        // Action 6 asks for a pinned shortcut. Pinning does not finish within the click, so the
        // ShortcutManager's pinned list is polled.
        new ShelfActionClickListener(adapter, book, menu(), 6).onClick(null);

        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        assertTrue(ShelfFixture.waitFor(() -> !shortcuts.getPinnedShortcuts().isEmpty(), 10000));
        // The shortcut's id is the book id and its label the book's title. Its intent opens the
        // openBookFromWidget link under the flavor's scheme.
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals(BOOK, pinned.getId());
        assertEquals(book.title, pinned.getShortLabel().toString());
        assertEquals(shelf.getString(R.string.flavor_application_scheme) + "://openBookFromWidget/" + BOOK,
                pinned.getIntent().getData().toString());
    }
}
