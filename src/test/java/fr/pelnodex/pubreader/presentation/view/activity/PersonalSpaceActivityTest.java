/*
 * Tests slideshow editing in the personal space screen under Robolectric, with the main looper
 * paused and run by hand through idle. Each test stores one slideshow message for the fixture's
 * user and book through open, then builds the activity and keeps its list fragment's adapter. Menu
 * actions are reached by building the listener objects directly and calling onMenuItemClick or
 * onClick. The dialog fragments they show are looked up by their class's simple name, filled in
 * and confirmed. Results are checked both on the adapter's data and on the copy ShelfDispatcher
 * loads from storage.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.annotation.BookFixture;
import app.annotation.ShelfDispatcher;
import app.dialog.ComparatorSelectDialogFragment;
import app.model.Message2;
import app.model.Slide;
import app.model.SlideType;
import app.reader.adapter.SlideMenuListener;
import app.reader.adapter.SlideshowItemClickListener;
import app.reader.adapter.SlideshowListController;
import app.reader.adapter.SlideshowMenuListener;
import app.reader.adapter.SlideshowMenuListener2;
import app.reader2.ActionClickListener;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The slideshows of a teacher edition in the personal space: slides added and edited from the
 * slideshow and slide menus (whose items the test clicks through their listeners), and the
 * comparator's slide picker.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PersonalSpaceActivityTest {

    private PersonalSpaceActivity activity;
    private SlideshowListController slideshows;

    @BeforeClass
    public static void startServer() throws Exception {
        BookFixture.startServer();
    }

    @AfterClass
    public static void stopServer() {
        BookFixture.stopServer();
    }

    /** A slideshow of the open book holding one page slide per idref. */
    private void open(String... pages) throws Exception {
        // The message's body is the slideshow's name, as the rename check later shows. Its sender
        // and recipient tie it to the fixture's user and book.
        BookFixture.openBook(true);
        Message2 course = new Message2();
        course.body = "Mon cours";
        course.sentAt = new Date();
        course.sender = BookFixture.USER;
        course.recipient = BookFixture.BOOK;
        // Adds one PAGE slide per argument, named Page 1, Page 2 and so on, with positions from 0
        // and an href built from the idref; idrefs may repeat.
        for (int i = 0; i < pages.length; i++) {
            Slide slide = new Slide();
            slide.type = SlideType.PAGE;
            slide.name = "Page " + (i + 1);
            slide.idRef = pages[i];
            slide.href = pages[i] + ".xhtml";
            slide.position = i;
            course.attachments.add(slide);
        }
        // The slideshow is stored before the activity is built, so the activity's first load can
        // find it.
        ShelfDispatcher.insertSlideshow(course);
        activity = Robolectric.buildActivity(PersonalSpaceActivity.class).setup().get();
        // The looper is idled so the list has loaded before its adapter is read.
        idle();
        slideshows = activity.slideshowListFragment.listAdapter;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private Message2 course() {
        // Returns the adapter's first item as a Message2; open stores one slideshow, and the cast
        // throws if that item has another type.
        return (Message2) slideshows.slides.get(0);
    }

    private <T extends DialogFragment> T dialog(Class<T> type) {
        // Idles first so that a dialog just requested is committed. It then finds the dialog by
        // the tag its class's simple name gives; the result is null if no such dialog is shown,
        // and the cast to T is unchecked.
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /**
     * requireView throws if the dialog has no view yet; the id must name an EditText, or the cast
     * fails.
     */
    private static void type(DialogFragment dialog, int id, String text) {
        ((EditText) dialog.requireView().findViewById(id)).setText(text);
    }

    /**
     * Idles after the click so that the click's work, including any dialog it opens, has run
     * before the next step.
     */
    private static void click(DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        idle();
    }

    /** The picker's row of a slide, laid out in a wide window. */
    private static View row(ComparatorSelectDialogFragment picker, int position) {
        // Nothing draws the picker, so the test measures and lays it out by hand at 5000 by 500
        // pixels. Without a layout, findViewHolderForAdapterPosition returns null for the row and
        // reading itemView throws.
        RecyclerView rows = picker.recyclerView;
        rows.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 5000, 500);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void slidesAreAddedAndRenamedFromTheSlideshowList() throws Exception {
        open("chap1");
        // "Add a slide" > blank.
        new SlideshowMenuListener2(new SlideshowItemClickListener(slideshows, course(), 3), 3).onMenuItemClick(null);
        DialogFragment blank = dialog(app.dialog.SlideshowAddBlankDialog.class);
        type(blank, R.id.slideshow_blank_name, "Consigne");
        click(blank, R.id.slideshow_blank_ok);
        // "Add a slide" > hyperlink, without scheme nor name.
        new SlideshowMenuListener2(new SlideshowItemClickListener(slideshows, course(), 3), 2).onMenuItemClick(null);
        DialogFragment link = dialog(app.dialog.SlideshowAddUrlDialog.class);
        type(link, R.id.slideshow_url_link, "www.example.org/cours");
        click(link, R.id.slideshow_url_ok);

        List<Slide> slides = course().attachments;
        assertEquals(3, slides.size());
        assertEquals(SlideType.BLANK, slides.get(1).type);
        assertEquals("Consigne", slides.get(1).name);
        Slide url = slides.get(2);
        assertEquals(SlideType.URL, url.type);
        assertEquals("http://www.example.org/cours", url.url);
        assertEquals("http://www.example.org/cours", url.name);

        // The URL slide's menu > edit.
        new SlideMenuListener(new ActionClickListener(slideshows, 3, url), 0).onMenuItemClick(null);
        DialogFragment edit = dialog(app.dialog.SlideshowEditUrlDialog.class);
        // The edit dialog opens with the link prefilled. Both its name and its link are then
        // replaced before confirming.
        assertEquals("http://www.example.org/cours", ((EditText) edit.requireView().findViewById(R.id.slideshow_url_link)).getText().toString());
        type(edit, R.id.slideshow_url_name, "Cours en ligne");
        type(edit, R.id.slideshow_url_link, "https://example.org/cours");
        click(edit, R.id.slideshow_url_ok);
        // The slideshow's menu > edit, then the blank slide's.
        new SlideshowMenuListener(new SlideshowItemClickListener(slideshows, course(), 0), 0).onMenuItemClick(null);
        DialogFragment rename = dialog(app.dialog.SlideshowEditFragment.class);
        type(rename, R.id.slideshow_modify_name, "Cours 1");
        click(rename, R.id.slideshow_modify_ok);
        // The blank slide is read fresh through course(). Its menu's first entry opens the same
        // edit dialog class, which is looked up again after the first one was confirmed.
        new SlideMenuListener(new ActionClickListener(slideshows, 3, course().attachments.get(1)), 0).onMenuItemClick(null);
        rename = dialog(app.dialog.SlideshowEditFragment.class);
        type(rename, R.id.slideshow_modify_name, "Consigne 2");
        click(rename, R.id.slideshow_modify_ok);

        // Reading by id from storage shows the edits were saved, not only displayed.
        Message2 stored = ShelfDispatcher.loadSlideshow(course().id);
        assertEquals("Cours 1", stored.body);
        assertEquals("Consigne 2", stored.attachments.get(1).name);
        assertEquals("Cours en ligne", stored.attachments.get(2).name);
        assertEquals("https://example.org/cours", stored.attachments.get(2).url);
    }

    @Test
    public void aHyperlinkSlideNeedsItsLink() throws Exception {
        open("chap1");
        new SlideshowMenuListener2(new SlideshowItemClickListener(slideshows, course(), 3), 2).onMenuItemClick(null);
        DialogFragment link = dialog(app.dialog.SlideshowAddUrlDialog.class);
        type(link, R.id.slideshow_url_name, "Sans lien");
        // Confirming with a name but no link leaves an error on the link field, and the stored
        // slideshow still holds only its page slide.
        click(link, R.id.slideshow_url_ok);
        assertNotNull(((EditText) link.requireView().findViewById(R.id.slideshow_url_link)).getError());
        assertEquals(1, ShelfDispatcher.loadSlideshow(course().id).attachments.size());
    }

    @Test
    public void comparatorTakesTwoToFourSlides() throws Exception {
        // Five page slides, with chap1 and chap2 each used twice, give the picker five rows.
        open("chap1", "chap2", "chap3", "chap1", "chap2");
        // A click on the slideshow's item built with index 2 opens the comparator's slide picker.
        new SlideshowItemClickListener(slideshows, course(), 2).onClick(new View(activity));
        ComparatorSelectDialogFragment picker = dialog(ComparatorSelectDialogFragment.class);
        // With a single row selected, start must show the alert with the selection error and start
        // no activity.
        row(picker, 0).performClick();
        click(picker, R.id.comparator_start);
        // One slide is not enough.
        assertEquals(activity.getString(R.string.comparator_slide_selection_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        // Rows 1 to 4 are clicked. The first three bring the selection to four, and the fourth
        // click is refused with a toast, so the count stays at four.
        for (int i = 1; i < 5; i++) {
            row(picker, i).performClick();
        }
        // A fifth is refused.
        assertEquals(activity.getString(R.string.comparator_slide_max_selection_error), ShadowToast.getTextOfLatestToast());
        assertEquals(4, picker.adapter.selection.size());
        // Start now launches ComparatorActivity with the slideshow's id and the slide ids of the
        // first four slides, in order.
        click(picker, R.id.comparator_start);

        Intent comparator = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ComparatorActivity.class.getName(), comparator.getComponent().getClassName());
        assertEquals(course().id, comparator.getStringExtra("extra_slideshow_id"));
        List<Slide> slides = course().attachments;
        assertEquals(List.of(slides.get(0).slideId, slides.get(1).slideId, slides.get(2).slideId, slides.get(3).slideId),
                comparator.getStringArrayListExtra("extra_slide_id_list"));
    }
}
