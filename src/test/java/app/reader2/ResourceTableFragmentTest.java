/*
 * Taps each kind of entry in the reader's resource table by title and checks where it leads. Html
 * and pdf open a resource screen, audio opens the overlay, a URL goes to the browser and a video
 * link to the stream screen. An external file is shared through the FileProvider, articles stack
 * over the reader, and a link to another book either warns or finishes the reader with a result.
 * All steps share one reader, its shadow's queues of started activities and the local server, so
 * they run in the order written. Each step also takes the intents it caused off the queue.
 */
package app.reader2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.appcompat.app.a_2;

import app.audio.player.TrackInfo;
import app.download2.ShelfFixture;
import app.reader3.LocalServer;

import backoffice.SampleData;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.presentation.view.activity.BookOnDevice;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderResourceActivity;
import fr.pelnodex.pubreader.presentation.view.activity.VideoStreamActivity;
import fr.pelnodex.pubreader.presentation.view.activity.RecordingWebView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import webview.bridge.ArticleBridge;

import reader.bridge.ReaderSession;

/** Job: the book's resource table and the opening of each kind of resource from it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {RecordingWebView.class, CountingPdfRenderer.class})
public class ResourceTableFragmentTest {
    // The shelf fixture's server is started once for the class and stopped after it.
    @BeforeClass
    public static void startServer() throws IOException {
        ShelfFixture.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ShelfFixture.stopServer();
    }

    @Test
    public void eachResourceOfTheTableOpensItsWay() throws Exception {
        ShelfFixture.storeUserAndBooks(); // the user's video services (SampleData), which the video link needs
        BookOnDevice.install(RuntimeEnvironment.getApplication());
        // A second sample book is installed next to the reader's book, so the last step has
        // another book on the device.
        BookOnDevice.installBook(RuntimeEnvironment.getApplication(), SampleData.BOOKS[1]);
        ActivityController<ReaderActivity> controller = BookOnDevice.open(null, null, null);
        ReaderActivity reader = controller.get();
        ShadowActivity shadow = Shadows.shadowOf(reader);
        String base = "http://127.0.0.1:" + LocalServer.port + "/";
        // The resources button shows the table fragment; its visibility is polled because the
        // fragment does not appear within the click.
        reader.resourcesButton.performClick();
        BookOnDevice.waitFor(() -> reader.tableFragment.isVisible());
        ResourceTableFragment table = reader.tableFragment;

        // html: the resource screen shows the page from the local server.
        click(table, "Exercice");
        // Taking the next started activity also removes it from the shadow's queue, so the next
        // step sees only its own intent.
        Intent html = shadow.getNextStartedActivity();
        assertEquals(ReaderResourceActivity.class.getName(), html.getComponent().getClassName());
        assertEquals("pelnodex-open-html", html.getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_TYPE"));
        // Robolectric records a start without launching it, so the intent is replayed into a
        // freshly built activity.
        ReaderResourceActivity htmlScreen = Robolectric.buildActivity(ReaderResourceActivity.class, html).setup().get();
        WebView htmlView = ((ReaderResourceFragment) htmlScreen.getSupportFragmentManager().findFragmentById(
                ean3133091123925.com.bordasnathan.bibliomanuels.R.id.container)).webView;
        // The html resource is loaded from the local server's resources folder.
        assertEquals(base + "resources/exercice.xhtml", Shadows.shadowOf(htmlView).getLastLoadedUrl());
        assertEquals("Exercice", htmlScreen.getTitle().toString());

        // pdf: copied from the local server and shown page by page.
        click(table, "Fiche");
        // A start for a result is recorded in two queues of the shadow. Both are drained here, and
        // the identity check shows they hold one intent.
        Intent pdf = shadow.getNextStartedActivityForResult().intent;
        assertTrue(pdf == shadow.getNextStartedActivity());
        assertEquals("pelnodex-open-pdf", pdf.getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_TYPE"));
        ReaderResourceActivity pdfScreen = Robolectric.buildActivity(ReaderResourceActivity.class, pdf).setup().get();
        PdfFragment pdfFragment = (PdfFragment) pdfScreen.getSupportFragmentManager().findFragmentById(
                ean3133091123925.com.bordasnathan.bibliomanuels.R.id.container);
        // The renderer is set once the copied file is opened; CountingPdfRenderer, named in
        // @Config, gives it a page count.
        BookOnDevice.waitFor(() -> pdfFragment.pdfView.renderer != null);
        // The viewer writes its page markup with loadDataWithBaseURL, and the last such call holds
        // the page images.
        String pages = Shadows.shadowOf(pdfFragment.pdfView.webView).getLastLoadDataWithBaseURL().data;
        // The body must end on the image of page 0, named after the document id.
        assertTrue(pages, pages.matches(".*<img src=\"page_" + pdfFragment.pdfView.documentId + "_0.png\"[^>]*/></body></html>"));

        // audio: the track list is read and its tracks copied for the player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        click(table, "Écoute");
        BookOnDevice.waitFor(() -> reader.audioPlayer != null && !reader.audioPlayer.tracks.isEmpty());
        assertTrue(reader.isOverlayShown());
        // The copy the player uses must match the book's extracted track byte for byte.
        byte[] wav = Files.readAllBytes(new File(a_2.O(reader, BookOnDevice.ISBN, false), "OEBPS/audio/track1.wav").toPath());
        assertArrayEquals(wav, Files.readAllBytes(reader.audioPlayer.tracks.get(0).file.toPath()));
        // The overlay is closed and its removal awaited, so the next row is tapped with no audio
        // over the reader.
        reader.hideOverlay();
        BookOnDevice.waitFor(() -> !reader.isOverlayShown());

        // url: the browser.
        click(table, "Site");
        Intent url = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        // The link is handed to the browser exactly as the table gives it.
        assertEquals(Uri.parse("https://www.example.org/nombres"), url.getData());
        // a link of one of the user's video services: the stream screen plays it.
        click(table, "Vidéo");
        Intent stream = shadow.getNextStartedActivity();
        // The stream screen is built from the recorded intent, and its web view must load the link
        // as given.
        VideoStreamActivity streamScreen = Robolectric.buildActivity(VideoStreamActivity.class, stream).setup().get();
        assertEquals("https://video.example.org/nombres", Shadows.shadowOf(streamScreen.webView).getLastLoadedUrl());

        // external file: copied into the external cache, handed to another app through the FileProvider.
        click(table, "Fiche à imprimer");
        // The file is copied before the share intent is started, so the test polls with peek,
        // which leaves the intent queued for the next call to take.
        BookOnDevice.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent external = shadow.getNextStartedActivity();
        // cached under the book, the resource path and the file name, so that same-named files of two books stay apart.
        String cached = external.getData().getLastPathSegment();
        // Only the book prefix and the file-name suffix are fixed; the middle part is not
        // asserted.
        assertTrue(cached, cached.startsWith(BookOnDevice.ISBN + "_") && cached.endsWith("_fiche.pdf"));
        // The content URI goes through the app's FileProvider under the external_cache path name.
        assertEquals(Uri.parse("content://ean3133091123925.com.bordasnathan.bibliomanuels.fileprovider/external_cache/" + cached), external.getData());
        assertEquals("application/pdf", external.getType());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((external.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The shared copy must hold the same bytes as the book's extracted file.
        assertArrayEquals(Files.readAllBytes(new File(a_2.O(reader, BookOnDevice.ISBN, false), "OEBPS/resources/fiche.pdf").toPath()),
                Files.readAllBytes(new File(reader.getExternalCacheDir(), cached).toPath()));

        // article: pushed over the reader; a link in it pushes the next one; back pops them.
        click(table, "Le saviez-vous ?");
        // The article fragment is pushed and its web view created only later, so both are polled
        // before use.
        BookOnDevice.waitFor(() -> reader.pageStack.size() == 1 && reader.pageStack.peek().webView != null);
        ArticleFragment article = reader.pageStack.peek();
        RecordingWebView articlePage = Shadow.extract(article.webView);
        assertEquals(ReaderSession.articleUrl, articlePage.getLastLoadedUrl());
        // onPageFinished is called by hand because the shadow web view never finishes a load; the
        // reader then sends a script carrying the article's idref.
        articlePage.getWebViewClient().onPageFinished(article.webView, ReaderSession.articleUrl);
        assertTrue(articlePage.takeScripts().toString().contains("\"idref\":\"article1\""));
        // A left swipe asks the page to open the article on the right.
        article.onSwipeLeft();
        assertEquals("ReadiumSDK.article.openArticleRight();", articlePage.takeScripts().get(0));
        ((ArticleBridge) articlePage.getJavascriptInterface("LauncherUI")).onOpenArticle("{\"idref\":\"article2\",\"media_type\":\"\"}");
        // An article opened from inside an article goes on top of it, so the stack holds two.
        BookOnDevice.waitFor(() -> reader.pageStack.size() == 2);
        assertEquals("article2", reader.pageStack.peek().openPageRequest.h);
        // Each back press pops one article; the second leaves the stack empty and removes the
        // first fragment.
        reader.onBackPressed();
        BookOnDevice.waitFor(() -> reader.pageStack.size() == 1);
        assertTrue(reader.pageStack.peek() == article);
        reader.onBackPressed();
        BookOnDevice.waitFor(() -> reader.pageStack.isEmpty() && !article.isAdded());

        // another book: not downloaded, the reader says so; on the device, the reader ends with 400
        // for the shelf to open it at the folio.
        File other = a_2.L(reader, SampleData.BOOKS[1], false);
        // Moving the second book's file aside makes it look not downloaded; it is moved back once
        // the dialog is dismissed.
        File away = new File(other.getPath() + ".away");
        assertTrue(other.renameTo(away));
        click(table, "Histoire-Géographie 5e");
        assertEquals(reader.getString(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.dialog_cross_need_download_title),
                Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // With the book absent, the reader stays open and only the dialog appears.
        assertTrue(!reader.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(away.renameTo(other));
        // Tapped again with the file back, the reader ends with result code 400, the book id and
        // folio "2" as extras, and starts finishing.
        click(table, "Histoire-Géographie 5e");
        assertEquals(400, shadow.getResultCode());
        assertEquals(SampleData.BOOKS[1], shadow.getResultIntent().getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_BOOK_ID"));
        assertEquals("2", shadow.getResultIntent().getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_FOLIO"));
        assertTrue(reader.isFinishing());
        // Takes the reader down its lifecycle so the next test starts without it.
        controller.pause().stop().destroy();
    }

    /** Taps the row of the resource titled title. */
    private static void click(ResourceTableFragment table, String title) throws InterruptedException {
        // Only ResourceEntity rows count, so another row with the same title is skipped. The row's
        // index in visibleItems is the position passed to performItemClick, with a null view.
        List<NavigationElement> rows = table.visibleItems;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof ResourceEntity && title.equals(rows.get(i).getTitle())) {
                table.tocListView.performItemClick(null, i, i);
                // Lets the work queued by the tap run before the caller looks for its effect.
                BookOnDevice.waitFor(() -> true);
                return;
            }
        }
        // A missing title fails the test and lists the rows that were visible.
        throw new AssertionError(title + " not in " + rows);
    }
}
