/*
 * Drives the personal space's annotation list under Robolectric. Four annotations of different
 * types are written to the settings store for the fixture book, then the activity is built. The
 * test works the filter buttons, then the selection tracker with the action mode's delete, then a
 * row tap. Every step goes through the same adapter and store, so the steps must run in the order
 * written. With the looper paused, queued main-thread work runs only when the test idles it, so
 * counts are read after an explicit idle.
 */
package app.reader2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.annotation.BookFixture;
import app.download.AppContainer;
import app.model.Annotation;
import app.model.AnnotationType;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.PersonalSpaceActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;

/** The annotation list of the personal space: filters, multi-selection and delete, open one in the reader. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AnnotationListFragmentTest {

    /**
     * Runs once before any test, so the server is up before the book is opened.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        BookFixture.startServer();
    }

    /**
     * Runs once after every test of the class.
     */
    @AfterClass
    public static void stopServer() {
        BookFixture.stopServer();
    }

    /**
     * Builds an annotation of the given type on the fixture book and writes it straight into the
     * settings store, which the list reads when it loads. The returned object's id is what later
     * steps select and match rows by.
     */
    private static Annotation annotation(AnnotationType type, String content) {
        Annotation annotation = new Annotation(BookFixture.BOOK);
        annotation.type = type;
        // Every annotation points at the same chapter, so only its type tells it apart for the
        // filters.
        annotation.idRef = "chap1";
        annotation.content = content;
        AppContainer.downloadQueue.settingsStore.insertAnnotation(annotation);
        return annotation;
    }

    @Test
    public void annotationsAreFilteredSelectedDeletedAndOpened() throws Exception {
        BookFixture.openBook();
        Annotation note = annotation(AnnotationType.TEXT, "Relire");
        // An audio annotation with empty content, kept so the audio filter has exactly one row to
        // show.
        annotation(AnnotationType.AUDIO, "");
        Annotation bookmark = annotation(AnnotationType.BOOKMARK, "Exercice 3");
        Annotation highlight = annotation(AnnotationType.HIGHLIGHT, "Une fraction");
        PersonalSpaceActivity activity = Robolectric.buildActivity(PersonalSpaceActivity.class).setup().get();
        // The list loads through posted work, so the main looper is idled before the adapter count
        // is read. Without this the count could be read before the rows arrive.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        AnnotationListFragment list = activity.annotationListFragment;
        assertEquals(4, list.adapter.getItemCount());

        // Choosing one filter unchecks the all filter and leaves only the single bookmark.
        list.filterBookmark.performClick();
        assertEquals(1, list.adapter.getItemCount());
        assertFalse(list.filterAll.isChecked());
        list.filterAudio.performClick();
        assertEquals(1, list.adapter.getItemCount());
        list.filterAll.performClick();
        assertEquals(4, list.adapter.getItemCount());

        // Two rows selected, then the action mode's delete.
        list.selectionTracker.select(bookmark.id);
        list.selectionTracker.select(highlight.id);
        // The callback is built directly around the fragment and handed the fragment's own action
        // mode, so the delete runs as if its menu item were tapped. It removes the two selected
        // rows from both the adapter and the store.
        new AnnotationSelectionCallback(list).onActionItemClicked(list.actionMode, new RoboMenuItem(R.id.menu_delete_selected_annotation));
        assertEquals(2, list.adapter.getItemCount());
        assertEquals(2, AppContainer.downloadQueue.settingsStore.listAllAnnotations().size());
        // Two rows remain, so the empty placeholder stays hidden.
        assertEquals(View.GONE, list.emptyView.getVisibility());

        // A tap on the note goes back to the reader with it.
        RecyclerView rows = list.annotationList;
        // Measuring and laying out by hand binds rows to view holders, so
        // findViewHolderForAdapterPosition has a holder to return.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // Row order after the delete is not assumed; the note's row is found by comparing ids.
        for (int position = 0; position < list.adapter.getItemCount(); position++) {
            if (note.id.equals(((Annotation) list.adapter.items.get(position)).id)) {
                rows.findViewHolderForAdapterPosition(position).itemView.performClick();
            }
        }
        // Tapping an annotation finishes the personal space with RESULT_OK and the annotation's id
        // as an extra.
        assertTrue(activity.isFinishing());
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(note.id, result.getStringExtra("extra_annotation_id"));
    }
}
