/*
 * Opens the installed book in the reader, then asks the reader's local server for several paths
 * with HttpURLConnection and checks their status codes. A chapter of the book gets 200. A missing
 * chapter, an encoded path that climbs above the book folder and a missing file under
 * pubreader-html each get 404.
 */
package app.reader3;

import static org.junit.Assert.assertEquals;

import fr.pelnodex.pubreader.presentation.view.activity.BookOnDevice;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/** The reader's local server answers 404 for what is not a file of the open book. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LocalServerTest {
    @BeforeClass
    public static void startServer() throws IOException {
        BookOnDevice.startBackOffice();
    }

    @AfterClass
    public static void stopServer() {
        BookOnDevice.stopBackOffice();
    }

    @Test
    public void missingFilesAndPathsOutOfTheBookAreNotFound() throws Exception {
        BookOnDevice.install(RuntimeEnvironment.getApplication());
        ActivityController<ReaderActivity> controller = BookOnDevice.open(null, null, null);
        String base = "http://127.0.0.1:" + LocalServer.port + "/";
        assertEquals(200, code(base + "chap1.xhtml"));
        assertEquals(404, code(base + "chap9.xhtml"));
        // The search index sits next to the extracted book, out of it.
        assertEquals(404, code(base + "%2E%2E/%2E%2E/search-1.db"));
        assertEquals(404, code(base + "pubreader-html/missing.html"));
        controller.pause().stop().destroy();
    }

    /**
     * Reads only the status code; disconnect in finally releases the connection whether or not
     * reading the code throws.
     */
    private static int code(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
