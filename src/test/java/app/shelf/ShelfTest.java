/*
 * Robolectric tests of ShelfActivity once a user is signed in through ShelfSession. One test runs
 * a pull-down swipe that requests an account sync and then reads the four collection headers and
 * their titles. Others check the grid/list toggle and the connectivity icon in the toolbar. A
 * shared server is started once per class. After each test the shelf is closed and the default
 * uncaught-exception handler that was in place when the test instance was built is put back. A
 * tall screen qualifier gives the collection list room to lay out more rows at once.
 */
package app.shelf;

import static app.shelf.ShelfSession.ACCOUNT_TYPE;
import static app.shelf.ShelfSession.shownTexts;
import static app.shelf.ShelfSession.signIn;
import static app.shelf.ShelfSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.a_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.AppContainer;
import app.model.SyncedBook;
import app.sync2.RunningSyncManager;

import backoffice.SampleData;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The shelf of the signed-in user: its collections, a swipe to sync, grid or list, the network icon. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningSyncManager.class, qualifiers = "w360dp-h1600dp")
@LooperMode(LooperMode.Mode.PAUSED)
public class ShelfTest {
    /**
     * The sync authority the shadow content resolver counts requests under is the same string as
     * the account type.
     */
    private static final String AUTHORITY = ACCOUNT_TYPE;

    @BeforeClass
    public static void startServer() throws Exception {
        ShelfSession.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ShelfSession.stopServer();
    }

    /**
     * Captured when JUnit builds the instance for each test, so it is the handler from before any
     * test changed it.
     */
    private final Thread.UncaughtExceptionHandler handlerBefore = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void closeShelf() {
        ShelfSession.closeShelf();
        Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
    }

    @Test
    public void aSwipeSyncsTheAccountAndBuildsTheFourCollections() throws Exception {
        // Every uncaught exception from the launch, sign-in and sync lands here. The final check
        // of exactly one entry proves none occurred besides the deliberate one.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        ShelfActivity shelf = ShelfSession.launchShelf();
        signIn(shelf, SampleData.LOGIN, SampleData.PASSWORD);
        // On the device: an epub of the first book older than the server's, the second book opened.
        SyncedBook maths = AppContainer.readerPrefs.loadUserBook(SampleData.BOOKS[0], SampleData.LOGIN);
        File epub = a_2.L(shelf, maths.isbn, false);
        epub.getParentFile().mkdirs();
        Files.write(epub.toPath(), SampleData.epub(maths.isbn, maths.title));
        // The database outlives each test's application: the local date is set, not left to chance.
        maths.lastLocalUpdateDate = new Date(maths.lastServerUpdateDate.getTime() - 3_600_000);
        AppContainer.library.updateBook(maths);
        SyncedBook history = AppContainer.readerPrefs.loadUserBook(SampleData.BOOKS[1], SampleData.LOGIN);
        // A fresh access date puts the second book in "Derniers livres lus".
        history.lastAccessDate = new Date();
        AppContainer.readerPrefs.saveUserBook(history);
        Account account = new Account(SampleData.LOGIN, ACCOUNT_TYPE);
        // The count before the swipe. Only a rise above it proves the swipe requested a sync.
        int syncs = ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests;

        swipeDown(shelf.findViewById(R.id.swipe_container));
        assertTrue(waitFor(() -> ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests > syncs));
        assertTrue(waitFor(RunningSyncManager::isIdle));

        View content = shelf.findViewById(R.id.container);
        // Collections may bind in steps while the sync result arrives, so the count of shown
        // headers is awaited before their order is compared.
        assertTrue(waitFor(() -> shownTexts(content, R.id.collection_header_tv).size() == 4));
        assertEquals(Arrays.asList("À mettre à jour", "Derniers livres lus", "Mes livres", "Livres gratuits"),
                shownTexts(content, R.id.collection_header_tv));
        // Titles read in layout order follow the headers: stale maths book, recently read history
        // book, then maths and history again.
        assertEquals(Arrays.asList(maths.title, history.title, maths.title, history.title),
                shownTexts(content, R.id.shelf_item_title_tv));
        // The spinner must have stopped once the sync ended.
        assertEquals(false, ((ShelfFragment) shelf.contentFragment).swipeRefreshLayout.isRefreshing());

        // The sync adapter's handler still hands an error nobody caught to the one installed before.
        Thread failing = new Thread(() -> {
            throw new IllegalStateException("left uncaught");
        });
        failing.start();
        failing.join();
        assertEquals(1, uncaught.size());
    }

    @Test
    public void theListButtonLaysTheBooksOutOneUnderAnother() throws Exception {
        ShelfActivity shelf = ShelfSession.launchShelf();
        signIn(shelf, SampleData.LOGIN, SampleData.PASSWORD);
        ShelfFragment fragment = (ShelfFragment) shelf.contentFragment;

        shelf.toolbar.getMenu().performIdentifierAction(R.id.action_view_as_list, 0);
        // The condition is written as false == gridMode because the first tap switches grid mode
        // off.
        waitFor(() -> false == fragment.gridMode);
        assertEquals(View.GONE, fragment.verticalCollectionList.getVisibility());
        assertEquals(View.VISIBLE, fragment.collectionList.getVisibility());
        // In list mode the visible list is collectionList, and its first book list runs
        // vertically.
        assertEquals(LinearLayoutManager.VERTICAL, firstBookListOrientation(fragment.collectionList));
        assertIcon(R.drawable.bar_list, shelf.toolbar.getMenu().findItem(R.id.action_view_as_list));

        shelf.toolbar.getMenu().performIdentifierAction(R.id.action_view_as_list, 0);
        waitFor(() -> fragment.gridMode);
        assertEquals(View.VISIBLE, fragment.verticalCollectionList.getVisibility());
        assertEquals(View.GONE, fragment.collectionList.getVisibility());
        // Switching back to grid shows verticalCollectionList, whose book lists run horizontally.
        assertEquals(LinearLayoutManager.HORIZONTAL, firstBookListOrientation(fragment.verticalCollectionList));
    }

    @Test
    public void theNetworkIconFollowsTheConnectivity() throws Exception {
        ShelfActivity shelf = ShelfSession.launchShelf();
        MenuItem indicator = shelf.toolbar.getMenu().findItem(R.id.connectivity_indicator);
        assertIcon(R.drawable.bar_wifi, indicator);
        ConnectivityManager connectivity = (ConnectivityManager) shelf.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shelf.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The condition is already true, so nothing is actually awaited. The call sits between the
        // broadcast and the icon check.
        waitFor(() -> true);
        assertIcon(R.drawable.bar_wifi_no, indicator);

        Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
        shelf.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
        assertIcon(R.drawable.bar_wifi, indicator);
    }

    private static void assertIcon(int drawable, MenuItem item) {
        // Compares the resource id the icon's drawable was created from, not the drawable
        // instance.
        assertEquals(drawable, Shadows.shadowOf(item.getIcon()).getCreatedFromResId());
    }

    private static int firstBookListOrientation(RecyclerView collections) throws InterruptedException {
        // Book lists exist only after the collections adapter has bound a row. findViewById then
        // returns the first one in depth-first order.
        waitFor(() -> collections.findViewById(R.id.collection_book_listview) != null);
        RecyclerView books = collections.findViewById(R.id.collection_book_listview);
        return ((LinearLayoutManager) books.getLayoutManager()).getOrientation();
    }

    /** A finger pulling the shelf down from its top, far enough to refresh, frame after frame. */
    private static void swipeDown(View layout) {
        // Every event shares this down time, so the layout sees one continuous gesture.
        long down = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = 20;
        touch(layout, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 30; step++) {
            // It stops before it lifts: no fling.
            y += step <= 20 ? 20 : 0;
            touch(layout, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        touch(layout, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The spinner settles with a view animation; at its end the framework calls the view's
        // onAnimationEnd(), which starts the refresh. Robolectric runs the animation but skips that call.
        View spinner = ((ViewGroup) layout).getChildAt(1);
        // At most 30 frames of 16 ms (480 ms) are spent while the spinner still has an animation
        // attached.
        for (int frame = 0; frame < 30 && spinner.getAnimation() != null; frame++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        try {
            // onAnimationEnd is not public on View, so it is reached by reflection. Any lookup or
            // call failure fails the test as an assertion.
            Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
            onAnimationEnd.setAccessible(true);
            onAnimationEnd.invoke(spinner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each event is followed by one 16 ms frame on the paused main looper. Handlers the layout
     * posts in reaction therefore run before the next event.
     */
    private static void touch(View layout, MotionEvent event) {
        layout.dispatchTouchEvent(event);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }
}
