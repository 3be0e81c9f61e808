/*
 * Exercises the reader's navigation drawer on an installed book: the table of contents, the
 * go-to-page field and the page thumbnails tab. Each action should end in one script run on the
 * page's web view. The RecordingWebView shadow's recorded scripts are therefore drained before and
 * after each step and compared as whole lists. The counts of three chapters and three thumbnails,
 * and folio 99 failing, depend on the book the helper installs.
 */
package app.reader2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.a_2;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.BookOnDevice;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.presentation.view.activity.RecordingWebView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** Job: table of contents, go-to page and thumbnails in the reader's drawer. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = RecordingWebView.class)
public class NavigationDrawerFragmentTest {
    /**
     * The back office is started once for the class and stopped after it.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        BookOnDevice.startBackOffice();
    }

    @AfterClass
    public static void stopServer() {
        BookOnDevice.stopBackOffice();
    }

    @Test
    public void tocGoToPageAndThumbnailsOpenTheirPage() throws Exception {
        BookOnDevice.install(RuntimeEnvironment.getApplication());
        ActivityController<ReaderActivity> controller = BookOnDevice.open(null, null, null);
        ReaderActivity activity = controller.get();
        RecordingWebView page = Shadow.extract(activity.readerFragment.webView);
        NavigationDrawerFragment drawer = activity.navigationDrawer;
        // Drains the scripts run while the reader opened, so later assertions see only those the
        // drawer causes.
        page.takeScripts();

        // Table of contents: one row per chapter; a tap opens its file.
        ListView toc = drawer.getTocFragment().tocListView;
        assertEquals(3, toc.getAdapter().getCount());
        // Row 1 is built through the adapter directly; performItemClick then fires the list's item
        // listener with that row's position and id.
        View row = toc.getAdapter().getView(1, null, toc);
        assertTrue(((TextView) row.findViewById(R.id.navigation_table_list_item_title)).getText().toString().contains("Les fractions"));
        toc.performItemClick(row, 1, 1);
        // Opening a chapter passes its file and the navigation document to ReadiumSDK's
        // openContentUrl.
        assertEquals(Arrays.asList("ReadiumSDK.reader.openContentUrl(\"chap2.xhtml\", \"nav.xhtml\");"), page.takeScripts());

        // Go to page: a folio of the page list opens its place; an unknown one shows the error.
        drawer.folioEdit.setText("3");
        // Calling onEditorAction with IME_ACTION_GO simulates the keyboard's go key, which is what
        // triggers the folio lookup.
        drawer.folioEdit.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Folio 3 resolves to an anchor inside chapter 3's file.
        assertEquals(Arrays.asList("ReadiumSDK.reader.openContentUrl(\"chap3.xhtml#page3\", \"nav.xhtml\");"), page.takeScripts());
        drawer.folioEdit.setText("99");
        drawer.folioEdit.onEditorAction(EditorInfo.IME_ACTION_GO);
        // An unknown folio runs no script at all and shows the go-to-page error toast instead.
        assertTrue(page.takeScripts().isEmpty());
        assertEquals(activity.getString(R.string.reader_toc_toolbar_gotopage_error), ShadowToast.getTextOfLatestToast());

        // Thumbnails: the pages tab shows each page's image from the thumbnails folder.
        drawer.getView().findViewById(R.id.show_page_list_bar_button).performClick();
        BookOnDevice.waitFor(() -> drawer.pageListFragment != null && drawer.pageListFragment.listView != null);
        ListView thumbnails = drawer.pageListFragment.listView;
        assertEquals(3, thumbnails.getAdapter().getCount());
        // Index 2 is the third page, whose image file 3.jpg must already be in the thumbnails
        // folder.
        View third = thumbnails.getAdapter().getView(2, null, thumbnails);
        ImageView image = third.findViewById(R.id.right_thumbnail_imageview);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(new File(a_2.Q(activity, BookOnDevice.ISBN, false), "3.jpg").isFile());
        // The image is set after the row is built, so the tap waits for a drawable.
        BookOnDevice.waitFor(() -> image.getDrawable() != null);
        image.performClick();
        // A thumbnail tap opens its page by spine item idref, at page index 0.
        assertEquals(Arrays.asList("ReadiumSDK.reader.openSpineItemPage(\"chap3\", 0);"), page.takeScripts());
        // Takes the reader down its lifecycle so the next test starts without it.
        controller.pause().stop().destroy();
    }
}
