/*
 * Runs the drawer's purge under Robolectric with the paused looper. The test signs in and puts two
 * downloaded books on the device, one last opened 40 days ago and one a day ago. It opens the
 * shelf, picks the purge entry and expects only the older book to be offered. It checks that book,
 * confirms twice and waits for the finishing toast, then checks the device files and storage state
 * of both books. Finally it marks the recent book expired and expects collectBooks to pick it.
 */
package app.purge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.a_2;
import androidx.recyclerview.widget.RecyclerView;

import app.download.AppContainer;
import app.download2.DeviceContext;
import app.download2.ShelfFixture;
import app.model.Book;
import app.model.DownloadStatus;
import app.model.StorageType;
import app.model.SyncedBook;
import app.shelf.view.BookRepository;
import app.util3.AccountPrefs;

import backoffice.SampleData;

import drawer.MenuItemEntry;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The purge of the drawer menu: the books the app picks are offered, the checked ones removed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = DeviceContext.class)
public class PurgeDialogFragmentTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @BeforeClass
    public static void startServer() throws Exception {
        ShelfFixture.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ShelfFixture.stopServer();
    }

    /**
     * Sets the last access to daysAgo days before now. For example, 40 gives now minus 3456000000
     * ms. With expired, the expiry is set one day in the past.
     */
    private static void opened(String bookId, long daysAgo, boolean expired) {
        SyncedBook book = AppContainer.readerPrefs.loadUserBook(bookId, SampleData.LOGIN);
        book.lastAccessDate = new Date(System.currentTimeMillis() - daysAgo * DAY);
        if (expired) {
            book.expiryDate = new Date(System.currentTimeMillis() - DAY);
        }
        AppContainer.readerPrefs.saveUserBook(book);
    }

    /**
     * Each element must be a Book, or the cast throws.
     */
    private static List<String> ids(List<?> books) {
        List<String> ids = new ArrayList<>();
        for (Object book : books) {
            ids.add(((Book) book).id);
        }
        return ids;
    }

    @Test
    public void booksNotOpenedForAMonthOrExpiredAreOfferedAndTheCheckedOnesRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShelfFixture.signIn(app);
        String old = SampleData.BOOKS[0];
        String recent = SampleData.BOOKS[1];
        ShelfFixture.putDownloaded(app, old);
        ShelfFixture.putDownloaded(app, recent);
        opened(old, 40, false);
        opened(recent, 1, false);
        ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();

        shelf.selectItem(MenuItemEntry.create(4, R.drawable.ic_menu_storage, shelf.getString(R.string.purge_menu_entry)));
        // The condition is always false, so this only runs the main looper for about 200 ms,
        // letting the dialog load and show. The false result is ignored.
        ShelfFixture.waitFor(() -> false, 200);
        PurgeDialogFragment offer = (PurgeDialogFragment) shelf.getSupportFragmentManager().findFragmentByTag("ShelfFragment");
        // Not opened for 40 days and not expired, the old book is offered. The book opened a day
        // ago is not.
        assertEquals(List.of(old), ids(offer.books));

        // The user checks the offered book and deletes, then confirms.
        AlertDialog dialog = (AlertDialog) offer.getDialog();
        // RecyclerView creates its item views only when it is laid out, so without this measure
        // and layout getChildAt(0) would have no row to click.
        RecyclerView list = dialog.findViewById(R.id.purge_dialog_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.purge_book_checkbox)).performClick();
        // Delete opens a confirmation dialog, which is shown after the looper runs and is then
        // taken as the latest dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShelfFixture.waitFor(() -> false, 200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to 10 s for the purge to finish and show its toast.
        assertTrue(ShelfFixture.waitFor(() -> shelf.getString(R.string.purge_finished).equals(ShadowToast.getTextOfLatestToast()), 10000));

        // The purged book's file from a_2.N is gone, while the recent book's file from a_2.L
        // remains.
        assertFalse(a_2.N(app, old, false).exists());
        assertEquals(StorageType.NONE, AppContainer.library.findBookById(old).storageType);
        assertTrue(a_2.L(app, recent, false).exists());
        BookRepository shelfBooks = (BookRepository) shelf.shelfPresenter.secondary;
        // The shelf lists the purged book with unknown status and keeps the recent one as
        // successful.
        assertEquals(DownloadStatus.DOWNLOAD_STATUS_UNKNOWN, shelfBooks.findBookById(old).downloadStatus);
        assertEquals(DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL, shelfBooks.findBookById(recent).downloadStatus);

        // An expired book is offered whenever it was opened.
        opened(recent, 1, true);
        // The old book was purged and is not picked. The recent book, opened a day ago, is picked
        // only because it is now expired.
        assertEquals(List.of(recent), ids(AccountPrefs.collectBooks(shelf)));
    }
}
