/*
 * Checks that the content provider declared in the manifest lists, under the column "id", only the
 * books whose file is on the device. One of the user's two stored books is downloaded, and the
 * query must return that book alone.
 */
package fr.pelnodex.pubreader.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import app.download2.DeviceContext;
import app.download2.ShelfFixture;

import backoffice.SampleData;

import java.util.ArrayList;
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

/** Other apps ask which books are on the device through the provider the manifest declares. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = DeviceContext.class)
public class AvailableBooksProviderTest {
    /**
     * The provider's authority; Robolectric registers the provider under it.
     */
    private static final String AUTHORITY = "ean3133091123925.com.bordasnathan.bibliomanuels.availablebooks";

    @BeforeClass
    public static void startServer() throws Exception {
        ShelfFixture.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ShelfFixture.stopServer();
    }

    @Test
    public void listsTheBooksWhoseFileIsOnTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both books of the user are stored; only the first one is downloaded.
        ShelfFixture.signIn(app);
        // Only the first book gets its files; the second stays stored without them.
        ShelfFixture.putDownloaded(app, SampleData.BOOKS[0]);
        Robolectric.setupContentProvider(AvailableBooksProvider.class, AUTHORITY);

        List<String> ids = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://" + AUTHORITY), null, null, null, null)) {
            // The first column must be named "id".
            assertEquals("id", cursor.getColumnName(0));
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        // Only the downloaded book is listed, once.
        assertEquals(List.of(SampleData.BOOKS[0]), ids);
    }
}
