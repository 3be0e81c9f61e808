/*
 * Drives the reader's annotation paths end to end under Robolectric with a paused main looper.
 * Each test opens the fixture book, hosts a ReaderFragment in a bare FragmentActivity and feeds
 * JSON to the presenter's ReaderJsBridge the way the page's script would. It then works the editor
 * dialog the bridge shows and checks the rows the session's settings store and
 * AppContainer.cacheIndex hold. The back-office server runs once for the class; after each test
 * the host activity is destroyed and the media player shadow reset. Because the looper is paused,
 * idle() has to run after each step that posts work before its effects can be read.
 */
package app.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.annotation.BookFixture;
import app.dialog.AudioAnnotationDialog;
import app.download.AppContainer;
import app.model.Annotation;
import app.model.AnnotationType;
import app.model.DisplayMode;
import app.reader2.ReaderFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.component.colorpicker.ColorPickerSwatch;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Annotations made from the reader page's bridge calls (Robolectric's WebView runs no script, so
 * the test calls LauncherUI's methods as the page does), edited in their dialogs, kept in SQLite.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AnnotationBridgeTest {
    /**
     * The selection the page reports for a new note: chap1, spine item 0, CFI /4/2/1:0 and the
     * selected text. The text-note test checks the stored cfi and content against these values.
     */
    private static final String SELECTION = "{\"idref\":\"chap1\",\"spineItemIndex\":0,\"cfi\":\"/4/2/1:0\",\"x\":10,\"y\":20,"
            + "\"content\":\"Un nombre entier\"}";

    /**
     * Kept so closeReader can take the host through pause, stop and destroy.
     */
    private ActivityController<FragmentActivity> host;
    private ReaderFragment reader;
    /**
     * Taken from the fragment's presenter; the tests call its methods in place of the page's
     * script.
     */
    private ReaderJsBridge page;

    /**
     * Runs before the app is created for the tests, so the base URL set by BookFixture is the one
     * the app uses.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        BookFixture.startServer();
    }

    /**
     * BookFixture also drops the reader session held in AppContainer.downloadQueue.
     */
    @AfterClass
    public static void stopServer() {
        BookFixture.stopServer();
    }

    @After
    public void closeReader() {
        // The reader's page work (a thread that posts to the screen 2 s on) ends with its screen.
        host.pause().stop().destroy();
        // The media info provider set by the audio tests is static shadow state; resetting it
        // keeps it from reaching later tests.
        ShadowMediaPlayer.resetStaticState();
    }

    /** The reader on the book's first page, as the page reports it. */
    private void openReader() throws Exception {
        // Has to come first: it signs in, stores the book, clears its annotations and sets
        // AppContainer.downloadQueue, which the fragment and stored() read.
        BookFixture.openBook();
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        reader = new ReaderFragment();
        reader.setArguments(new Bundle());
        // commitNow attaches the fragment synchronously, so it is on screen before the looper is
        // idled.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, reader).commitNow();
        idle();
        // Read only after idle(), so the work the fragment posted while attaching has run.
        page = reader.readerPresenter.annotationModule;
        // One open page, the only page of chap1 in a 3-item reflowable spine, so the reader sits
        // on the book's first page.
        page.onPaginationChanged("{\"isFixedLayout\":false,\"spineItemCount\":3,"
                + "\"openPages\":[{\"idref\":\"chap1\",\"spineItemIndex\":0,\"spineItemPageIndex\":0,\"spineItemPageCount\":1}]}");
        idle();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * All the editors here share the tag "fragment_edit_name", so the cast takes its type from the
     * caller, such as AudioAnnotationDialog. It returns null when no editor is attached. The
     * looper is idled first so an editor shown by posted work is there.
     */
    private <T extends DialogFragment> T editor() {
        idle();
        return (T) reader.getParentFragmentManager().findFragmentByTag("fragment_edit_name");
    }

    private static List<Annotation> stored() {
        return AppContainer.downloadQueue.settingsStore.listAllAnnotations();
    }

    /**
     * Fails, printing the list, unless exactly one annotation of the type is stored; this relies
     * on openBook clearing the book's rows.
     */
    private static Annotation only(AnnotationType type) {
        List<Annotation> found = AppContainer.downloadQueue.settingsStore.filterByCategory(type);
        assertEquals(found.toString(), 1, found.size());
        return found.get(0);
    }

    /**
     * The looper is idled after the click so saves and dismissals it posts are done before the
     * caller asserts.
     */
    private static void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void textNoteIsMadeEditedAndDeletedThroughItsDialog() throws Exception {
        openReader();
        page.onNewAnnotationData(SELECTION, AnnotationType.TEXT.toString());
        DialogFragment dialog = editor();
        ((EditText) dialog.getDialog().findViewById(R.id.annotation_content_edt)).setText("À revoir");
        // The typed note ends up in annotatedText, while content keeps the selected text from
        // SELECTION.
        click(dialog, R.id.annotation_save_button);

        Annotation note = only(AnnotationType.TEXT);
        assertEquals("À revoir", note.annotatedText);
        assertEquals("Un nombre entier", note.content);
        assertEquals("/4/2/1:0", note.cfi);
        assertEquals(BookFixture.USER, note.author);
        // Closing the editor tells the page.
        assertEquals("ReadiumSDK.annotations.closeAnnotation('" + note.id + "');",
                Shadows.shadowOf(reader.webView).getLastEvaluatedJavascript());

        // A tap on the note in the page opens it again: its text is edited, then it is deleted.
        page.onOpenAnnotation(note.id);
        // Reopening loads the stored text back into the same field.
        dialog = editor();
        EditText text = dialog.getDialog().findViewById(R.id.annotation_content_edt);
        assertEquals("À revoir", text.getText().toString());
        text.setText("Relu");
        click(dialog, R.id.annotation_save_button);
        assertEquals("Relu", only(AnnotationType.TEXT).annotatedText);

        page.onOpenAnnotation(note.id);
        // Delete asks for confirmation in an AlertDialog; its positive button confirms.
        click(editor(), R.id.annotation_delete_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Never sent to the server: the row goes.
        assertNull(AppContainer.cacheIndex.findAnnotation(note.id));
    }

    @Test
    public void audioNoteIsRecordedThenPlayedBack() throws Exception {
        // Every data source reports a 3000 ms duration with no preparation delay, so playback can
        // start without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        openReader();
        page.onNewAnnotationData(SELECTION, AnnotationType.AUDIO.toString());
        AudioAnnotationDialog dialog = editor();
        click(dialog, R.id.record_annotation_button);
        // The record button must leave the dialog's recorder in its recording state.
        assertTrue(dialog.audioRecorder.isRecording);
        // The recorder's own button ends the take, which the dialog then offers to play.
        click(dialog, R.id.media_record_pause_button);
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.media_playback_layout).getVisibility());
        click(dialog, R.id.annotation_save_button);

        Annotation voice = only(AnnotationType.AUDIO);
        // tags must hold the absolute path of the file a_2.E returns for the note's id, and that
        // file must exist.
        File recording = androidx.appcompat.app.a_2.E(reader.requireContext(), voice.id);
        assertEquals(recording.getAbsolutePath(), voice.tags);
        assertTrue(recording.exists());

        page.onOpenAnnotation(voice.id);
        dialog = editor();
        click(dialog, R.id.media_play_pause_button);
        // The shadow exposes the player's state and data source, which the real MediaPlayer does
        // not.
        ShadowMediaPlayer player = Shadow.extract(dialog.audioPlayer.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource(recording.getAbsolutePath()), player.getDataSource());
    }

    @Test
    public void newNotesLeftEmptyAreDroppedOnCancel() throws Exception {
        // Set here too because this test opens the audio editor as well.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        openReader();
        page.onNewAnnotationData(SELECTION, AnnotationType.TEXT.toString());
        click(editor(), R.id.annotation_cancel_button);
        page.onNewAnnotationData(SELECTION, AnnotationType.AUDIO.toString());
        click(editor(), R.id.annotation_cancel_button);
        // Both cancelled new notes leave the store empty; List.of() equals any empty list.
        assertEquals(List.of(), stored());
    }

    @Test
    public void highlightBookmarkDrawingAndFormValuesAreStored() throws Exception {
        openReader();
        // A highlight, given another colour.
        page.onNewAnnotationData(SELECTION, AnnotationType.HIGHLIGHT.toString());
        DialogFragment dialog = editor();
        // The swatches are nested in the picker's layout, so its whole tree is walked. The swatch
        // whose colour is #0a7e07 is clicked.
        for (View swatch : descendants(dialog.getDialog().findViewById(R.id.color_picker))) {
            if (swatch instanceof ColorPickerSwatch && ((ColorPickerSwatch) swatch).color == Color.parseColor("#0a7e07")) {
                swatch.performClick();
            }
        }
        click(dialog, R.id.annotation_save_button);
        // The colour is stored as upper-case hex, so it is compared in that form.
        assertEquals("#0A7E07", only(AnnotationType.HIGHLIGHT).color);

        // A bookmark of the current page, with a title.
        page.onBookmarkData("{\"idref\":\"chap1\",\"contentCFI\":\"/4/2\"}");
        dialog = editor();
        ((EditText) dialog.getDialog().findViewById(R.id.annotation_content_edt)).setText("Exercice 3");
        click(dialog, R.id.annotation_save_button);
        Annotation bookmark = only(AnnotationType.BOOKMARK);
        assertEquals("Exercice 3", bookmark.content);
        assertEquals("/4/2", bookmark.cfi);

        // A drawing on the page's canvas: saved once, then replaced.
        page.onGraphicalData("{\"idref\":\"chap1\",\"data\":\"{\\\"shapes\\\":[1]}\"}");
        page.onGraphicalData("{\"idref\":\"chap1\",\"data\":\"{\\\"shapes\\\":[1,2]}\"}");
        assertEquals("{\"shapes\":[1,2]}", only(AnnotationType.GRAPHICAL).content);

        // A form field of the page: its value kept, then updated.
        String field = "{\"id\":\"chap1-answer\",\"idref\":\"chap1\",\"layer\":0,\"type\":\"textarea\",\"identifier\":\"answer\",\"value\":\"%s\"}";
        page.onSaveWidgetForm(String.format(field, "12"));
        // Each save is idled through before the next, so the second one works on the first one's
        // result.
        idle();
        page.onSaveWidgetForm(String.format(field, "14"));
        idle();
        // The value is found by book, user and the field's identifier "answer", not by its id.
        Annotation widget = AppContainer.cacheIndex.findUserAnnotation(BookFixture.BOOK, BookFixture.USER, "answer");
        assertEquals("14", widget.widgetValue);
        assertEquals(DisplayMode.READER, widget.origin);
        // The page gets it back once it is ready.
        page.onReaderInitialized();
        // The last script the WebView ran must be an addWidget call carrying the value 14.
        String script = Shadows.shadowOf(reader.webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("ReadiumSDK.widget.addWidget(") && script.contains("\"widgetValue\":\"14\""));
    }

    /**
     * Depth-first, pre-order list of the view and every view under it, the root included.
     */
    private static List<View> descendants(View root) {
        List<View> views = new java.util.ArrayList<>();
        views.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(descendants(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }
}
