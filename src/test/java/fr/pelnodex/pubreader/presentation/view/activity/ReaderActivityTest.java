/*
 * Checks ReaderActivity end to end under Robolectric, with WebView shadowed by RecordingWebView so
 * that every script the reader sends to the page can be taken and inspected. BookOnDevice runs a
 * back office for the class, installs the book and builds the activity. The first test fetches
 * URLs from the app's local HTTP server to check content types, an injected script tag and a byte
 * range. It then plays the page's side by calling onPageFinished and the JavaScript bridge by
 * hand, and reopens the book to see the saved position requested. The second test corrupts and
 * then deletes the book file and expects the activity to finish with the matching toast.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.appcompat.app.a_2;

import app.canvas.ReaderJsBridge;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import reader.bridge.ReaderSession;

/** Job: open and read an EPUB in ReaderActivity, then reopen it where the reader left it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = RecordingWebView.class)
public class ReaderActivityTest {
    @BeforeClass
    public static void startServer() throws IOException {
        BookOnDevice.startBackOffice();
    }

    @AfterClass
    public static void stopServer() {
        BookOnDevice.stopBackOffice();
    }

    @Test
    public void bookOpensReadsAndReopensAtTheLastPage() throws Exception {
        BookOnDevice.install(RuntimeEnvironment.getApplication());
        ActivityController<ReaderActivity> controller = BookOnDevice.open(null, null, null);
        ReaderActivity activity = controller.get();
        WebView webView = activity.readerFragment.webView;
        // Shadow.extract returns the RecordingWebView behind the fragment's WebView, which gives
        // access to the loaded URL, the client, the bridge object and the sent scripts.
        RecordingWebView page = Shadow.extract(webView);

        // The local server serves the reader page and the book's files.
        assertEquals(ReaderSession.readerUrl, page.getLastLoadedUrl());
        // get performs real HTTP against the local server, whose port is read from
        // LocalServer.port.
        assertTrue(get(ReaderSession.readerUrl, null).body.contains("pelnodex_pubreader.js"));
        String base = "http://127.0.0.1:" + app.reader3.LocalServer.port + "/";
        Response chapter = get(base + "chap1.xhtml", null);
        assertEquals("application/xhtml+xml; charset=utf-8", chapter.type);
        // The chapter must carry a script tag placed at the start of head, before the title; (?s)
        // lets .* match across line breaks.
        assertTrue(chapter.body.matches("(?s).*<head><script id=\"readium_epubReadingSystem_inject1\".*</script><title>Les nombres entiers.*"));
        // The injected script's URL must return the session's base script exactly.
        assertEquals(ReaderSession.baseScript, get(base + "1/readium_epubReadingSystem_inject.js", null).body);
        assertEquals("text/css", get(base + "style.css", null).type);
        // The served image is compared byte for byte with OEBPS/figure.png under the directory
        // a_2.O returns for the ISBN.
        byte[] png = Files.readAllBytes(a_2.O(activity, BookOnDevice.ISBN, false).toPath().resolve("OEBPS/figure.png"));
        Response image = get(base + "figure.png", null);
        assertEquals("image/png", image.type);
        assertArrayEquals(png, image.bytes);
        byte[] wav = Files.readAllBytes(a_2.O(activity, BookOnDevice.ISBN, false).toPath().resolve("OEBPS/audio/track1.wav"));
        // A Range of bytes 100-199 must get status 206, a Content-Range of that span over the
        // file's full length, and exactly 100 bytes; copyOfRange's end of 200 is exclusive.
        Response range = get(base + "audio/track1.wav", "bytes=100-199");
        assertEquals(206, range.code);
        assertEquals("bytes 100-199/" + wav.length, range.range);
        assertArrayEquals(Arrays.copyOfRange(wav, 100, 200), range.bytes);

        // The page, once loaded, is asked to open the book at its start.
        page.getWebViewClient().onPageFinished(webView, ReaderSession.readerUrl);
        // takeScripts empties the recording, so each later call sees only the scripts sent after
        // the previous call.
        String openBook = page.takeScripts().get(0);
        assertTrue(openBook, openBook.contains("ReadiumSDK.reader.openBook({\"package\":{"));
        assertTrue(openBook, openBook.contains("\"openPageRequest\":{\"idref\":\"chap1\"}"));

        // A swipe to the left turns to the next page; the font size menu sends the new settings.
        activity.readerFragment.onSwipeLeft();
        // A left swipe must send exactly one script.
        assertEquals(Arrays.asList("ReadiumSDK.reader.openPageRight();"), page.takeScripts());
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_font_size_up);
        // After the click, the font size is 125 both in the sent settings and in default shared
        // preferences; the default of 0 fails the check if nothing was saved.
        assertTrue(page.takeScripts().get(0).contains("ReadiumSDK.reader.updateSettings({\"syntheticSpread\":\"auto\",\"scroll\":\"auto\",\"fontSize\":125"));
        assertEquals(125, PreferenceManager.getDefaultSharedPreferences(activity).getInt("font_size", 0));

        // The page reports the second chapter; the app asks for its bookmark and keeps it.
        ReaderJsBridge bridge = (ReaderJsBridge) page.getJavascriptInterface("LauncherUI");
        bridge.onPaginationChanged("{\"isFixedLayout\":false,\"spineItemCount\":3,\"openPages\":[{\"spineItemPageIndex\":0,"
                + "\"spineItemPageCount\":1,\"idref\":\"chap2\",\"spineItemIndex\":1}]}");
        // The app's reply includes a script that asks the page for a bookmark, and the answer
        // comes back through LauncherUI; the test gives chap2 at CFI /4/6.
        List<String> scripts = page.takeScripts();
        assertTrue(scripts.toString(), scripts.contains("window.LauncherUI.onLastOpenPageBookmark(ReadiumSDK.reader.bookmarkCurrentPage());"));
        bridge.onLastOpenPageBookmark("{\"idref\":\"chap2\",\"contentCFI\":\"/4/6\"}");
        controller.pause().stop().destroy();

        // Reopened, the book starts there.
        ActivityController<ReaderActivity> again = BookOnDevice.open(null, null, null);
        WebView webView2 = again.get().readerFragment.webView;
        RecordingWebView page2 = Shadow.extract(webView2);
        page2.getWebViewClient().onPageFinished(webView2, ReaderSession.readerUrl);
        String reopen = page2.takeScripts().get(0);
        // The reopen request carries the saved idref and the CFI as elementCfi, with its slashes
        // escaped as \/ in the JSON text.
        assertTrue(reopen, reopen.contains("\"openPageRequest\":{\"idref\":\"chap2\",\"elementCfi\":\"\\/4\\/6\"}"));
        again.pause().stop().destroy();
    }

    @Test
    public void aMissingOrUnreadableBookEndsTheReaderWithAMessage() throws Exception {
        BookOnDevice.install(RuntimeEnvironment.getApplication());
        // The file a_2.L returns for the ISBN is overwritten with text that is not a ZIP archive.
        File epub = a_2.L(RuntimeEnvironment.getApplication(), BookOnDevice.ISBN, false);
        Files.write(epub.toPath(), "not a zip".getBytes());
        ActivityController<ReaderActivity> broken = Robolectric.buildActivity(ReaderActivity.class, BookOnDevice.readerIntent(null, null, null)).setup();
        // With the unreadable file, the activity finishes only after setup, so the test polls. It
        // must show the open-failed toast and never create a reader fragment.
        BookOnDevice.waitFor(() -> broken.get().isFinishing());
        assertEquals(broken.get().getString(R.string.reader_error_open_failed), ShadowToast.getTextOfLatestToast());
        assertNull(broken.get().readerFragment);

        epub.delete();
        ReaderActivity missing = Robolectric.buildActivity(ReaderActivity.class, BookOnDevice.readerIntent(null, null, null)).setup().get();
        // With the file deleted, the activity is already finishing when setup returns, and it
        // shows the file-not-found toast.
        assertTrue(missing.isFinishing());
        assertEquals(missing.getString(R.string.reader_error_file_not_found), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Holds what get collects from one request: status, Content-Type, Content-Range, raw bytes and
     * the same bytes decoded as UTF-8.
     */
    private static final class Response {
        int code;
        String type;
        String range;
        byte[] bytes;
        String body;
    }

    /**
     * Sends a GET, adding a Range header only when range is non-null, and reads the whole body.
     * HttpURLConnection's getInputStream throws for an error status, so only successful responses
     * are returned.
     */
    private static Response get(String url, String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        Response response = new Response();
        response.code = connection.getResponseCode();
        response.type = connection.getContentType();
        response.range = connection.getHeaderField("Content-Range");
        try (InputStream in = connection.getInputStream()) {
            response.bytes = in.readAllBytes();
        }
        // The body is decoded as text even for binary files; binary checks use bytes instead.
        response.body = new String(response.bytes, java.nio.charset.StandardCharsets.UTF_8);
        connection.disconnect();
        return response;
    }
}
