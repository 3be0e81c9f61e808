/*
 * Drives a book download end to end: sign in, open the shelf, ask its presenter to download a
 * book, then hand the intent the presenter started to BookDownloadService by calling
 * onHandleIntent directly, because Robolectric only records started services. Events records the
 * download listener's callbacks as strings, in the order they came, and ShelfChanges records each
 * change of a shelf book as its status and whole progress. Each test reads the server's download
 * counter before it starts, then compares the counter, the callbacks, the files on the device, the
 * stored Book and the shelf's book with what should follow. Covered cases: a successful download,
 * a failure retried once, a cancel, and a sync followed by a delete.
 */
package fr.pelnodex.pubreader.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.a_2;

import app.download.AppContainer;
import app.download.DownloadEventListener;
import app.download.TaskState;
import app.download2.FetchingDownloadManager;
import app.download2.DeviceContext;
import app.download2.ShelfFixture;
import app.model.Book;
import app.model.DownloadStatus;
import app.model.StorageType;
import app.model.SyncedBook;
import app.model.BookShelf;
import app.shelf.ShelfFragment;
import app.shelf.ShelfListener;
import app.shelf.ShelfSession;
import app.shelf.view.BookRepository;
import app.sync2.RunningSyncManager;

import backoffice.SampleData;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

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

/** Download of a book from the shelf's dispatcher to the files on the device and the stored state. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {FetchingDownloadManager.class, DeviceContext.class, RunningSyncManager.class})
public class BookDownloadServiceTest {
    // Starts the server once for the class; every download and counter below goes through it.
    @BeforeClass
    public static void startServer() throws Exception {
        ShelfFixture.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ShelfFixture.stopServer();
    }

    /** Records what the dispatcher tells the shelf. */
    static final class Events implements DownloadEventListener {
        /**
         * One entry per callback in arrival order; a failure keeps its code, e.g. "failed 10404".
         */
        final List<String> seen = new ArrayList<>();

        public void onStorageRemoved(Book book) { seen.add("removed"); }
        public void onDownloadFailed(Book book, int code) { seen.add("failed " + code); }
        public void onDownloadSucceeded(Book book) { seen.add("succeeded"); }
        public void onStorageInsufficient(Book book) { seen.add("insufficient"); }
        public void onUnauthorized() { seen.add("unauthorized"); }
    }

    /** What the shelf's views hear of its books. */
    final class ShelfChanges implements ShelfListener {
        /**
         * Progress is cast to int, so a progress of 42.7 while running is recorded as
         * "DOWNLOAD_STATUS_RUNNING 42".
         */
        public void onBookChanged(Book book) { shelfChanges.add(book.downloadStatus + " " + (int) book.downloadProgress); }
        /**
         * The other shelf events play no part in these tests and are ignored.
         */
        public void onCollectionsCleared() { }
        public void onBooksCleared() { }
        public void onBookAdded() { }
        public void onBookRemoved() { }
        public void onUserChanged(String userId) { }
        public void onCollectionRemoved(int index) { }
        public void onShelfAdded(int index) { }
        public void onBookInserted(BookShelf shelf, int position) { }
        public void onBookRemoved(BookShelf shelf, int position) { }
    }

    // Set by startDownload; JUnit makes a new instance for each test, so events and shelfChanges
    // start empty in every test.
    private Application app;
    private ShelfActivity shelf;
    private BookRepository repository;
    private final Events events = new Events();
    private final List<String> shelfChanges = new ArrayList<>();

    /** Signs in, opens the shelf and asks its dispatcher for the book; returns the service's intent. */
    private Intent startDownload(String bookId) throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShelfFixture.signIn(app);
        shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
        // The presenter's secondary field holds the shelf's BookRepository, whose books are the
        // ones the shelf shows.
        repository = (BookRepository) shelf.shelfPresenter.secondary;
        ((List<ShelfListener>) repository.extra).add(new ShelfChanges());
        // The book must be among the signed-in user's books, otherwise the null check fails at
        // once.
        SyncedBook book = (SyncedBook) repository.findBookById(bookId);
        assertNotNull(book);
        // The Events instance gets the listener callbacks; the last four arguments are kept as the
        // tests need them.
        shelf.shelfPresenter.downloadBook(book, events, false, false, null);
        // The service is started only once the counter has answered, so its intent is waited for.
        return nextStartedService();
    }

    private Intent nextStartedService() throws InterruptedException {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] start = new Intent[1];
        // The short-circuit stops polling once an intent is found, because each call to
        // getNextStartedService removes the intent it returns; the wait lasts at most 60000 ms.
        ShelfFixture.waitFor(() -> start[0] != null || (start[0] = Shadows.shadowOf(app).getNextStartedService()) != null, 60000);
        // The message shows the callbacks already seen, e.g. a failure that came instead of a
        // start.
        assertNotNull("the counter's answer starts the service " + events.seen, start[0]);
        return start[0];
    }

    private static int downloadsCounted(String bookId) throws Exception {
        // Reads the server's count of downloads for the book.
        return ShelfFixture.downloadsCounted(bookId);
    }

    @Test
    public void bookIsCountedDownloadedUnpackedAndStored() throws Exception {
        String id = SampleData.BOOKS[0];
        // Writes the search indexes into the served data before the download, so the book arrives
        // with one.
        SampleData.writeSearchIndexes(ShelfFixture.data);
        int counted = downloadsCounted(id);
        Intent start = startDownload(id);
        // The counter goes up when the download is asked for, before the service has run.
        assertEquals(counted + 1, downloadsCounted(id));

        Robolectric.setupService(BookDownloadService.class).onHandleIntent(start);
        // Waits both for SUCCESS and for the callback, since the status and the listener are
        // updated separately.
        assertTrue(ShelfFixture.waitFor(() -> BookDownloadService.getStatus(id) == TaskState.SUCCESS
                && events.seen.size() > 0, 60000));

        // The epub is kept as its header, unpacked beside it, with its search index and thumbnails.
        File epub = a_2.L(app, id, false);
        // Try-with-resources closes the zip even when an assertion fails.
        try (ZipFile header = new ZipFile(epub)) {
            assertNotNull(header.getEntry("OEBPS/content.opf"));
            // The kept epub has its package document but no chapter, which is found in the
            // unpacked folder instead.
            assertNull(header.getEntry("OEBPS/chap1.xhtml"));
        }
        assertTrue(new File(a_2.O(app, id, false), "OEBPS/chap1.xhtml").isFile());
        assertTrue(a_2.P(app, id, false).isFile());
        assertTrue(new File(a_2.Q(app, id, false), "1.jpg").isFile());
        Book stored = AppContainer.library.findBookById(id);
        assertEquals(StorageType.LOCAL, stored.storageType);
        assertEquals(1, stored.storageFormatVersion);
        assertTrue(stored.downloadDate.getTime() > 0);
        // Exactly one callback: success, with no failure or storage warning before it.
        assertEquals(List.of("succeeded"), events.seen);
        // The service's progress reached the shelf's book as it went.
        assertEquals(DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL, repository.findBookById(id).downloadStatus);
        // The regex matches running progress from 1 to 99 only, so at least one progress value
        // between start and end must have reached the shelf; 0 or 100 alone would fail.
        assertTrue(shelfChanges.toString(), shelfChanges.stream().anyMatch(change -> change.matches("DOWNLOAD_STATUS_RUNNING [1-9][0-9]?")));
    }

    @Test
    public void failedDownloadGivesTheCounterBackAndIsRetriedOnce() throws Exception {
        String id = SampleData.BOOKS[1];
        // The served file of the second sample book, under the fixture's data folder.
        File epub = new File(ShelfFixture.data, "books/" + id + "/book.epub");
        File aside = new File(epub.getPath() + ".aside");
        int counted = downloadsCounted(id);
        Intent start = startDownload(id);
        // Moving the file aside makes the server fail to find it, so both attempts fail.
        assertTrue(epub.renameTo(aside));
        try {
            Robolectric.setupService(BookDownloadService.class).onHandleIntent(start);
            Intent retry = nextStartedService();
            // Asked with a default of true, a false answer proves the first intent carries the
            // extra as false.
            assertFalse(start.getBooleanExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_REMOTE_LINK", true));
            // The retry carries the same extra as true.
            assertTrue(retry.getBooleanExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_REMOTE_LINK", false));
            Robolectric.setupService(BookDownloadService.class).onHandleIntent(retry);
            assertTrue(ShelfFixture.waitFor(() -> events.seen.size() > 0, 60000));
        } finally {
            // Restores the served file even if an assertion failed, so later tests can download
            // the book.
            aside.renameTo(epub);
        }
        // The second failure is told to the shelf with the server's answer; no third start.
        assertEquals(List.of("failed " + (10000 + 404)), events.seen);
        // The condition is never true, so this just runs the looper for 500 ms to let a possible
        // third start show up.
        ShelfFixture.waitFor(() -> false, 500);
        assertNull(Shadows.shadowOf(app).getNextStartedService());
        // A failed download returns its count, bringing the counter back to the value read at the
        // start.
        assertEquals(counted, downloadsCounted(id));
        assertEquals(StorageType.NONE, AppContainer.library.findBookById(id).storageType);
        assertEquals(DownloadStatus.DOWNLOAD_STATUS_FAILED, repository.findBookById(id).downloadStatus);
    }

    @Test
    public void cancelStopsTheDownloadDeletesTheBookAndGivesTheCounterBack() throws Exception {
        String id = SampleData.BOOKS[0];
        int counted = downloadsCounted(id);
        Intent start = startDownload(id);
        // The same service instance is kept, because the cancel intent must reach the service that
        // is downloading.
        BookDownloadService service = Robolectric.setupService(BookDownloadService.class);
        service.onHandleIntent(start);
        // Cancels only once the download is running, so the cancel has work to stop.
        assertTrue(ShelfFixture.waitFor(() -> BookDownloadService.getStatus(id) == TaskState.RUNNING, 10000));

        // The shelf's cancel: the service stops, the book is deleted, the counter given back.
        ShelfFragment.cancelDownload((ShelfFragment) shelf.contentFragment, repository.findBookById(id));
        Intent cancel = nextStartedService();
        assertEquals("ean3133091123925.com.bordasnathan.bibliomanuels.action.ACTION_CANCEL_DOWNLOAD_BOOK", cancel.getAction());
        service.onHandleIntent(cancel);
        assertTrue(ShelfFixture.waitFor(() -> repository.findBookById(id).downloadStatus == DownloadStatus.DOWNLOAD_STATUS_CANCELED, 10000));
        // Runs the looper for 3 s more so the cleanup after the cancel has finished before the
        // checks.
        ShelfFixture.waitFor(() -> false, 3000);

        assertEquals(StorageType.NONE, AppContainer.library.findBookById(id).storageType);
        assertFalse(BookDownloadService.isDownloading(id));
        assertFalse(a_2.N(app, id, false).exists());
        assertEquals(counted, downloadsCounted(id));
        // A cancel sends no callback to the listener.
        assertTrue(events.seen.isEmpty());
    }

    @Test
    public void aSyncOfTheUserBooksKeepsTheCountedDownloadAssociated() throws Exception {
        String id = SampleData.BOOKS[0];
        int counted = downloadsCounted(id);
        // Downloads the first book fully; the counter is then one above the baseline.
        Robolectric.setupService(BookDownloadService.class).onHandleIntent(startDownload(id));
        assertTrue(ShelfFixture.waitFor(() -> BookDownloadService.getStatus(id) == TaskState.SUCCESS, 60000));

        // The publisher updates the book; the shelf's refresh syncs the chosen account's books
        // (a sign-in leaves it syncable).
        File served = new File(ShelfFixture.data, "books/" + id + "/book.epub");
        // Moves the served file's date forward by one hour (3,600,000 ms), so the sync sees a
        // newer book on the server.
        assertTrue(served.setLastModified(served.lastModified() + 3_600_000));
        Account account = new Account(SampleData.LOGIN, ShelfSession.ACCOUNT_TYPE);
        // A syncable value of 1 lets the account's sync run for this authority.
        ContentResolver.setIsSyncable(account, ShelfSession.ACCOUNT_TYPE, 1);
        // commit writes the preference at once, before the refresh reads the chosen account.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("chosen_account", SampleData.LOGIN).commit();
        // The busy shelf starts the refresh that runs the account sync.
        shelf.setBusy(true);
        // Waits up to 20 s for the sync of this account to have a result.
        assertTrue(ShelfFixture.waitFor(() -> RunningSyncManager.lastResult(account) != null, 20000));
        assertTrue(RunningSyncManager.lastResult(account).stats.numEntries > 0);

        // With an SD card present, a new shelf can offer to move the book there.
        DeviceContext.insertSdCard();
        shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
        String title = AppContainer.library.findBookById(id).title;
        View[] more = new View[1];
        // The book's row may be drawn after setup, so the search is repeated until its menu button
        // is found.
        assertTrue(ShelfFixture.waitFor(() -> (more[0] = menuButton(shelf.getWindow().getDecorView(), title)) != null, 5000));
        more[0].performClick();
        View menu = Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        // The update entry shows because the served book is newer than the downloaded one.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.contextual_update_button).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.contextual_move_to_sd_button).getVisibility());

        // Deleted, the book gives its download back to the server.
        menu.findViewById(R.id.contextual_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The user book is unlocked once the delete has given the download back; waits up to 20 s.
        assertTrue(ShelfFixture.waitFor(() -> !AppContainer.readerPrefs.loadUserBook(id, SampleData.LOGIN).locked, 20000));
        // The counter is back to its value before the download, so the sync kept the download
        // linked to the book.
        assertEquals(counted, downloadsCounted(id));
    }

    /** The menu button of the first shown row of the shelf that has that title. */
    private static View menuButton(View view, String title) {
        // Hidden views and plain views end the search with null, so rows that are not shown are
        // never matched.
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return null;
        }
        // findViewById searches the whole subtree, this view included.
        View titleView = view.findViewById(R.id.shelf_item_title_tv);
        View button = view.findViewById(R.id.shelf_item_more_btn);
        // Matches only a row root whose own title view shows the exact title.
        if (view.getId() == R.id.shelf_item_root && titleView != null && button != null
                && title.equals(((TextView) titleView).getText().toString())) {
            return button;
        }
        // Searches the children depth-first in order and returns the first match, so the first
        // shown row wins.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = menuButton(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        // No row with that title under this view.
        return null;
    }
}
