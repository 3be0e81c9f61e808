/*
 * Checks full-text search from the reader's search view down to the page. A sample book is
 * installed, the reader is opened, and the search view's query submission, result list and item
 * click are driven. The RecordingWebView shadow records the JavaScript sent to the page, so the
 * test can check which scripts a hit click produces. A back-office server runs for the whole
 * class.
 */
package fr.pelnodex.pubreader.presentation.view.component.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.model.ItemGroup;

import fr.pelnodex.pubreader.presentation.view.activity.BookOnDevice;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.presentation.view.activity.RecordingWebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;

/** Job: full-text search over the book's search-1.db, from the reader's search view to the page. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = RecordingWebView.class)
public class SearchViewTest {
    @BeforeClass
    public static void startServer() throws IOException {
        BookOnDevice.startBackOffice();
    }

    @AfterClass
    public static void stopServer() {
        BookOnDevice.stopBackOffice();
    }

    @Test
    public void queryFindsTheChaptersAndAHitOpensItsPageWithTheHitsMarked() throws Exception {
        BookOnDevice.install(RuntimeEnvironment.getApplication());
        ActivityController<ReaderActivity> controller = BookOnDevice.open(null, null, null);
        ReaderActivity activity = controller.get();
        // The shadow behind the reader's web view, which collects the scripts the page receives.
        RecordingWebView page = Shadow.extract(activity.readerFragment.webView);
        SearchView search = activity.searchView;
        assertNotNull("the search item is offered when the book has an index", search);

        // An empty query is not submitted: no search runs.
        search.setQuery("", true);
        // The condition is already true, so the wait ends on its first check. lastQuery still
        // being null then shows that the empty query started no search.
        BookOnDevice.waitFor(() -> true);
        assertNull(activity.lastQuery);

        search.setQuery("fraction", true);
        BookOnDevice.waitFor(() -> activity.lastResults != null);
        assertEquals("fraction", activity.lastQuery);
        List<String> idrefs = new ArrayList<>();
        // Each adapter item is an ItemGroup named by its chapter idref, which is collected here in
        // list order.
        for (int i = 0; i < search.adapter.getCount(); i++) {
            idrefs.add(((ItemGroup) search.adapter.getItem(i)).name);
        }
        assertEquals(2, activity.lastResultCount);
        assertTrue(idrefs.toString(), idrefs.contains("chap1") && idrefs.contains("chap2"));

        // Scripts recorded while the book opened are taken and dropped here, so the list read
        // after the click is checked on its own.
        page.takeScripts();
        int position = idrefs.indexOf("chap2");
        // The row's position is passed as both position and id.
        search.listView.performItemClick(null, position, position);
        List<String> scripts = page.takeScripts();
        // The first script registers the chap2 hit at "/4/2" (slashes escaped as "\/"); the page
        // is then opened at that same location.
        assertEquals("ReadiumSDK.search.addSearchResult(\"chap2\", [\"\\/4\\/2\"]);", scripts.get(0));
        assertTrue(scripts.toString(), scripts.contains("ReadiumSDK.reader.openSpineItemElementCfi(\"chap2\", \"\\/4\\/2\");"));
        // Ends the activity's lifecycle.
        controller.pause().stop().destroy();
    }
}
