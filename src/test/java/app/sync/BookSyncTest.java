/*
 * Tests the reader's per-book synchronize action, BookRepository.synchronize, against the
 * back-office server that BookFixture starts once for the whole class. Each test builds the book's
 * local rows through the AppContainer stores and the other device's rows through direct HTTP calls
 * (remote, send), runs synchronize, and then checks both sides. After a sync, local rows carry the
 * server ids and the server lists the local items. The server and its data persist across the
 * tests of this class, so each test finds its items by its own texts, names or ids rather than by
 * counts of the whole book.
 */
package app.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.annotation.BookFixture;
import app.annotation.ShelfDispatcher;
import app.download2.FetchingDownloadManager;
import app.download.AppContainer;
import app.model.Annotation;
import app.model.AnnotationType;
import app.model.DisplayMode;
import app.model.Message2;
import app.model.Slide;
import app.model.SlideType;
import app.reader.adapter.SlideshowItemClickListener;
import app.reader.adapter.SlideshowListController;
import app.reader.adapter.SlideshowMenuListener;
import app.shelf.view.BookRepository;

import backoffice.SampleData;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.PersonalSpaceActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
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
import org.robolectric.shadows.ShadowToast;

/** The reader's "synchronize" action for one book against the back-office stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchingDownloadManager.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BookSyncTest {
    private static final String BOOK = BookFixture.BOOK;
    /**
     * Fixed bytes stored as a recording; the tests only compare them byte for byte after they pass
     * through the server, in either direction.
     */
    private static final byte[] AUDIO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '};

    /**
     * Runs once for the class, so every test talks to the same server and its accumulated data.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        BookFixture.startServer();
    }

    @AfterClass
    public static void stopServer() {
        BookFixture.stopServer();
    }

    /**
     * One sync sends the local items up and brings the remote ones down in the same run. A second
     * sync with nothing changed must issue exactly one request, the modification-date check.
     */
    @Test
    public void localAndRemoteChangesMeetAndMatchingDatesSendNothing() throws Exception {
        BookFixture.openBook();
        Context context = RuntimeEnvironment.getApplication();
        // Another device already put two notes and a slideshow with one slide on the server.
        for (String text : new String[] {"Vu en classe", "À apprendre"}) {
            // Both notes sit in chap2 with spine index 1, so a downloaded note can be checked for
            // idref chap2 further down.
            remote("POST", "/epubs/" + BOOK + "/annotations", "{\"type\":\"text\",\"origin\":\"reader\",\"idref\":\"chap2\","
                    + "\"cfi\":\"/4/2\",\"content\":\"fractions\",\"annotated_text\":\"" + text + "\",\"color\":\"#0A7E07\","
                    + "\"spine_item_index\":1,\"position_x\":0,\"position_y\":0}");
        }
        // The server's id is read from the creation response and used to build the nested slide
        // and drawing paths.
        String slideshowId = remote("POST", "/epubs/" + BOOK + "/slideshows", "{\"name\":\"Révisions\"}").getAsJsonObject().get("id").getAsString();
        String slideId = remote("POST", "/epubs/" + BOOK + "/slideshows/" + slideshowId + "/slides",
                "{\"name\":\"Chapitre 1\",\"type\":\"page\",\"idref\":\"chap1\",\"order\":\"0\"}").getAsJsonObject().get("id").getAsString();
        // graphic_data is a JSON text carried as a string, hence the escaped quotes; after the
        // sync it must arrive here unchanged as {"shapes":[2]}.
        remote("POST", "/epubs/" + BOOK + "/slideshows/" + slideshowId + "/slides/" + slideId + "/annotations", "{\"type\":\"graphic\","
                + "\"origin\":\"slideshow\",\"idref\":\"chap1\",\"graphic_data\":\"{\\\"shapes\\\":[2]}\",\"slide_id\":\"" + slideId + "\"}");
        // Here: a text note, an audio note with its recording, and a slideshow with a blank slide.
        Annotation note = annotation(AnnotationType.TEXT, "À revoir");
        // An empty text, which is why the list of local texts checked later must contain "".
        Annotation voice = annotation(AnnotationType.AUDIO, "");
        File recording = androidx.appcompat.app.a_2.E(context, voice.id);
        // Creates the folder first so that Files.write does not fail on a missing directory.
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), AUDIO);
        // The recording's path is kept in tags; the row is written again so the stored row holds
        // it before the sync reads it.
        voice.tags = recording.getAbsolutePath();
        AppContainer.cacheIndex.updateAnnotation(voice);
        slideshow("Mon cours", "Consigne");
        // ... with a drawing on its slide.
        Annotation drawing = new Annotation(BOOK);
        drawing.type = AnnotationType.GRAPHICAL;
        drawing.origin = DisplayMode.SLIDESHOW;
        // Ties the drawing to the single blank slide that slideshow just added to "Mon cours".
        drawing.slideId = slideshowHere("Mon cours").attachments.get(0).slideId;
        drawing.content = "{\"shapes\":[1]}";
        AppContainer.downloadQueue.settingsStore.insertAnnotation(drawing);

        synchronize();

        // Up: the notes, the recording and the slideshow with its slide.
        JsonArray annotations = remote("GET", "/epubs/" + BOOK + "/annotations", null).getAsJsonObject().getAsJsonArray("annotations");
        JsonObject sentNote = find(annotations, "annotated_text", "À revoir");
        assertNotNull(annotations.toString(), sentNote);
        JsonObject sentVoice = find(annotations, "type", "audio");
        assertNotNull(annotations.toString(), sentVoice);
        // The uploaded recording must come back from the server with exactly the bytes written
        // locally.
        assertArrayEquals(AUDIO, download("/annotations/" + sentVoice.get("id").getAsString() + "/audio"));
        JsonObject sentCourse = find(remote("GET", "/epubs/" + BOOK + "/slideshows", null).getAsJsonObject().getAsJsonArray("slideshows"), "name", "Mon cours");
        assertNotNull(sentCourse);
        JsonArray sentSlides = remote("GET", "/epubs/" + BOOK + "/slideshows/" + sentCourse.get("id").getAsString() + "/slides", null)
                .getAsJsonObject().getAsJsonArray("slides");
        String sentSlide = find(sentSlides, "name", "Consigne").get("id").getAsString();
        // Stays null if no remote slide matches the sent slide's id, in which case the next
        // assertion fails with a NullPointerException.
        JsonArray sentDrawings = null;
        for (JsonElement slide : remote("GET", "/epubs/" + BOOK + "/slideshows/" + sentCourse.get("id").getAsString() + "/annotations", null)
                .getAsJsonObject().getAsJsonArray("slides")) {
            if (sentSlide.equals(slide.getAsJsonObject().get("id").getAsString())) {
                sentDrawings = slide.getAsJsonObject().getAsJsonArray("annotations");
            }
        }
        assertEquals("{\"shapes\":[1]}", sentDrawings.get(0).getAsJsonObject().get("graphic_data").getAsString());
        // The local rows now know their server ids.
        assertEquals(sentNote.get("id").getAsString(), AppContainer.cacheIndex.findAnnotation(note.id).serverId);
        // Down: the other device's notes, slideshow and drawing.
        List<Annotation> local = AppContainer.downloadQueue.settingsStore.listAllAnnotations();
        List<String> texts = new ArrayList<>();
        for (Annotation annotation : local) {
            texts.add(annotation.annotatedText);
            if ("Vu en classe".equals(annotation.annotatedText)) {
                assertEquals("chap2", annotation.idRef);
            }
        }
        assertTrue(texts.toString(), texts.containsAll(List.of("Vu en classe", "À apprendre", "À revoir", "")));
        Message2 revisions = slideshowHere("Révisions");
        assertNotNull(revisions);
        assertEquals(1, revisions.attachments.size());
        assertEquals("Chapitre 1", revisions.attachments.get(0).name);
        List<Annotation> drawings = AppContainer.downloadQueue.settingsStore.listSlideAnnotations(revisions.attachments.get(0).slideId);
        assertEquals(1, drawings.size());
        assertEquals("{\"shapes\":[2]}", drawings.get(0).content);

        // Nothing changed since: only the modification date is asked for.
        int before = BookFixture.server.getRequests().size();
        synchronize();
        List<String> requests = BookFixture.server.getRequests();
        assertEquals(List.of("GET /epubs/" + BOOK + "/modification-date"), requests.subList(before, requests.size()));
    }

    /**
     * The first sync puts each side's items on the other. Then one note and one slideshow are
     * deleted on each side and a recording is added remotely, and the second sync must carry all
     * of these across.
     */
    @Test
    public void deletionsAndRecordingsGoBothWays() throws Exception {
        BookFixture.openBook(true);
        Annotation mine = annotation(AnnotationType.TEXT, "Supprimée ici");
        String theirs = remote("POST", "/epubs/" + BOOK + "/annotations", "{\"type\":\"text\",\"origin\":\"reader\",\"idref\":\"chap1\","
                + "\"cfi\":\"/4/2\",\"annotated_text\":\"Supprimée là-bas\",\"color\":\"#0A7E07\",\"spine_item_index\":0}")
                .getAsJsonObject().get("id").getAsString();
        slideshow("Cours supprimé ici", "Consigne");
        String theirCourse = remote("POST", "/epubs/" + BOOK + "/slideshows", "{\"name\":\"Cours supprimé là-bas\"}").getAsJsonObject().get("id").getAsString();
        synchronize();
        assertNotNull(slideshowHere("Cours supprimé là-bas"));
        // After the first sync, subject holds the slideshow's server id, which is compared with
        // the server's "id" field after the second sync.
        String myCourse = slideshowHere("Cours supprimé ici").subject;
        Annotation theirsHere = null;
        for (Annotation annotation : (List<Annotation>) AppContainer.downloadQueue.settingsStore.listAllAnnotations()) {
            if (theirs.equals(annotation.serverId)) {
                theirsHere = annotation;
            }
        }
        assertNotNull(theirsHere);
        // Kept because the local row is flagged rather than removed, and the server copy is found
        // by this id afterwards.
        String mineThere = AppContainer.cacheIndex.findAnnotation(mine.id).serverId;

        // Deleted here (a known note is only flagged), deleted there, and a new recording there.
        Thread.sleep(5);
        // The row is reloaded so that it carries the server id from the first sync before it is
        // stamped and persisted again.
        mine = AppContainer.cacheIndex.findAnnotation(mine.id);
        mine.modifiedAt = System.currentTimeMillis();
        AppContainer.downloadQueue.settingsStore.persistAnnotation(mine);
        // A note the server already knows ends up flagged deleted rather than removed, so the next
        // sync can report the deletion.
        assertTrue(AppContainer.cacheIndex.findAnnotation(mine.id).deleted);
        PersonalSpaceActivity space = Robolectric.buildActivity(PersonalSpaceActivity.class).setup().get();
        SlideshowListController list = space.slideshowListFragment.listAdapter;
        // Deletes the local slideshow through the personal space's list menu listener, called with
        // a null menu item.
        new SlideshowMenuListener(new SlideshowItemClickListener(list, slideshowHere("Cours supprimé ici"), 0), 1).onMenuItemClick(null);
        Thread.sleep(5);
        remote("DELETE", "/epubs/" + BOOK + "/annotations/" + theirs, "{}");
        remote("DELETE", "/epubs/" + BOOK + "/slideshows/" + theirCourse, "{}");
        String voice = remote("POST", "/epubs/" + BOOK + "/annotations", "{\"type\":\"audio\",\"origin\":\"reader\",\"idref\":\"chap3\","
                + "\"cfi\":\"/4/2\",\"color\":\"#303F9F\",\"spine_item_index\":2}").getAsJsonObject().get("id").getAsString();
        // The recording is uploaded as raw bytes, separately from the annotation's JSON.
        send("PUT", "/annotations/" + voice + "/audio", "application/octet-stream", AUDIO);

        synchronize();

        assertTrue(find(remote("GET", "/epubs/" + BOOK + "/annotations", null).getAsJsonObject().getAsJsonArray("annotations"), "id", mineThere)
                .get("deleted").getAsBoolean());
        // A note deleted remotely is removed from the local store entirely, not just flagged.
        assertNull(AppContainer.cacheIndex.findAnnotation(theirsHere.id));
        assertTrue(find(remote("GET", "/epubs/" + BOOK + "/slideshows", null).getAsJsonObject().getAsJsonArray("slideshows"), "id", myCourse)
                .get("deleted").getAsBoolean());
        assertNull(slideshowHere("Cours supprimé là-bas"));
        // Gone locally after the menu deletion, while the server keeps it only flagged deleted, as
        // checked just above.
        assertNull(slideshowHere("Cours supprimé ici"));
        Annotation voiceHere = null;
        for (Annotation annotation : (List<Annotation>) AppContainer.downloadQueue.settingsStore.listAllAnnotations()) {
            if (voice.equals(annotation.serverId)) {
                voiceHere = annotation;
            }
        }
        assertNotNull(voiceHere);
        assertEquals(AnnotationType.AUDIO, voiceHere.type);
        // The downloaded recording is saved to a file whose path is stored in tags, just as for
        // the local recording in the first test.
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(voiceHere.tags).toPath()));
        assertFalse(voiceHere.deleted);
    }

    /**
     * With no active network, the callback is expected to run before any looper turn, a toast
     * reports the lack of network, and the server's request count does not change.
     */
    @Test
    public void offlineNothingIsSentAndTheReaderGoesOn() throws Exception {
        BookFixture.openBook();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Shadows.shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int before = BookFixture.server.getRequests().size();
        boolean[] done = new boolean[1];
        new BookRepository(activity).synchronize(() -> done[0] = true);
        // Checked before the main looper is run, so the callback must run within the synchronize
        // call itself.
        assertTrue(done[0]);
        // Runs the pending main-looper work before the latest toast is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.shelf_error_sync_no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(before, BookFixture.server.getRequests().size());
    }

    /** A slideshow of the book here, with one blank slide. */
    private static void slideshow(String name, String slideName) {
        Message2 course = new Message2();
        course.body = name;
        course.sentAt = new Date();
        course.sender = BookFixture.USER;
        course.recipient = BOOK;
        Slide blank = new Slide();
        blank.type = SlideType.BLANK;
        blank.name = slideName;
        blank.idRef = "";
        course.attachments.add(blank);
        ShelfDispatcher.insertSlideshow(course);
    }

    /**
     * Returns the first local slideshow whose body equals the name, or null; the deletion test
     * relies on null once a slideshow is gone.
     */
    private static Message2 slideshowHere(String name) {
        for (Message2 slideshow : (List<Message2>) AppContainer.downloadQueue.annotations.loadSlideshows()) {
            if (name.equals(slideshow.body)) {
                return slideshow;
            }
        }
        return null;
    }

    /**
     * Every local note gets the same chapter and cfi; the text is what the tests use to find it
     * again.
     */
    private static Annotation annotation(AnnotationType type, String text) {
        Annotation annotation = new Annotation(BOOK);
        annotation.type = type;
        annotation.idRef = "chap1";
        annotation.cfi = "/4/2/1:0";
        annotation.annotatedText = text;
        AppContainer.downloadQueue.settingsStore.insertAnnotation(annotation);
        return annotation;
    }

    private static void synchronize() throws Exception {
        // A new activity is built for each sync, so every call starts from a fresh repository and
        // context.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        boolean[] done = new boolean[1];
        new BookRepository(activity).synchronize(() -> done[0] = true);
        // The result of waitFor is not checked here; if the sync does not finish, the assertions
        // that follow fail instead.
        BookFixture.waitFor(() -> done[0]);
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            JsonElement field = item.getAsJsonObject().get(key);
            // Skips items where the field is missing or JSON null, compares the field's string
            // form, and returns the first match.
            if (field != null && !field.isJsonNull() && value.equals(field.getAsString())) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** A call of another device of the same user. */
    private static JsonElement remote(String method, String path, String json) throws Exception {
        // A null json sends no body, as for the GETs, and the response body is always parsed as
        // JSON.
        return JsonParser.parseString(new String(send(method, path, "application/json",
                json == null ? null : json.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
    }

    private static byte[] download(String path) throws Exception {
        return send("GET", path, null, null);
    }

    private static byte[] send(String method, String path, String type, byte[] body) throws Exception {
        // Each call authenticates with Basic credentials of the sample account, just as the user's
        // other device would.
        HttpURLConnection connection = (HttpURLConnection) new URL(BookFixture.server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString((SampleData.LOGIN + ":" + SampleData.PASSWORD).getBytes(StandardCharsets.UTF_8)));
        // The body and its Content-Type are set only when there is a body; download passes null
        // for both.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        // Any status of 300 or more fails the test, and the message names the method, the path and
        // the status code.
        assertTrue(method + " " + path + ": " + connection.getResponseCode(), connection.getResponseCode() < 300);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
