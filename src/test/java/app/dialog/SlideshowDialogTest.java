/*
 * Tests SlideshowDialog built from an Intent shaped like the ones the reader sends, against the
 * fixture book's session. show() builds the dialog with fromIntent, shows it in a bare
 * FragmentActivity and idles the looper so its view exists. The first test adds page chap2 to a
 * new slideshow, then a resource to the slideshow the chooser now offers, reading the results back
 * through the session's annotations object. The second test shows that an empty slideshow name and
 * an empty slide name each block the save. openBook clears the slideshows, so each test starts
 * with none.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.annotation.BookFixture;
import app.download.AppContainer;
import app.model.Message2;
import app.model.ResourceType;
import app.model.Slide;
import app.model.SlideType;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/** "Add to a slideshow" from the reader: the current page or a resource, to a new or an existing slideshow. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SlideshowDialogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BookFixture.startServer();
    }

    @AfterClass
    public static void stopServer() {
        BookFixture.stopServer();
    }

    /**
     * Shown under the class's simple name as tag, then idled so requireView() works.
     */
    private static SlideshowDialog show(FragmentActivity host, Intent intent) {
        SlideshowDialog dialog = SlideshowDialog.fromIntent(intent);
        dialog.show(host.getSupportFragmentManager(), SlideshowDialog.class.getSimpleName());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void pageGoesToANewSlideshowAndAResourceToThatOne() throws Exception {
        BookFixture.openBook();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // The reader's menu on the second page: no slideshow yet, so a name is asked for.
        Intent page = new Intent();
        // The page's idref and type, as the reader's menu puts them in the intent.
        page.putExtra("current_idref", "chap2");
        page.putExtra("current_type", SlideType.PAGE.toString());
        SlideshowDialog dialog = show(host, page);
        View view = dialog.requireView();
        // With no slideshow yet, the chooser stays hidden and a new slideshow's name is asked for.
        assertEquals(View.GONE, view.findViewById(R.id.slideshow_add_choose_slideshow_layout).getVisibility());
        EditText slideName = view.findViewById(R.id.slideshow_add_slide_name);
        // The slide name the dialog filled in by itself, which the stored slide must carry.
        String pageName = slideName.getText().toString();
        ((EditText) view.findViewById(R.id.slideshow_add_slideshow_name)).setText("Mon cours");
        view.findViewById(R.id.slideshow_add_ok).performClick();

        List<Message2> slideshows = AppContainer.downloadQueue.annotations.loadSlideshows();
        assertEquals(1, slideshows.size());
        Message2 course = slideshows.get(0);
        // A slideshow's name is held in body, and its slides in attachments.
        assertEquals("Mon cours", course.body);
        Slide first = course.attachments.get(0);
        assertEquals(SlideType.PAGE, first.type);
        assertEquals("chap2", first.idRef);
        assertEquals(pageName, first.name);
        // The page slide's href comes from the spine item the dialog resolved for chap2.
        assertEquals(dialog.spineItem.getHref(), first.href);

        // A resource of the book, added to the slideshow the chooser offers.
        Intent resource = SlideshowDialog.createResultIntent("chap3.xhtml", "La géométrie");
        resource.putExtra("current_subtype", ResourceType.HTML.toString());
        resource.putExtra("can_edit_title", false);
        view = show(host, resource).requireView();
        // Now that a slideshow exists the chooser is shown, and OK adds the slide to the slideshow
        // it offers.
        assertEquals(View.VISIBLE, view.findViewById(R.id.slideshow_add_choose_slideshow_layout).getVisibility());
        view.findViewById(R.id.slideshow_add_ok).performClick();

        course = (Message2) AppContainer.downloadQueue.annotations.loadSlideshows().get(0);
        assertEquals(2, course.attachments.size());
        Slide second = course.attachments.get(1);
        // Positions start at 0, so the second slide is at 1.
        assertEquals(1, second.position);
        assertEquals(SlideType.RESOURCE, second.type);
        assertEquals(ResourceType.HTML, second.subType);
        assertEquals("La géométrie", second.name);
        assertEquals("chap3.xhtml", second.href);
    }

    @Test
    public void aNewSlideshowNeedsItsNameAndTheSlideName() throws Exception {
        BookFixture.openBook();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The resource has an empty name and no slideshow exists yet, so both name fields are
        // empty.
        Intent resource = SlideshowDialog.createResultIntent("chap3.xhtml", "");
        View view = show(host, resource).requireView();
        view.findViewById(R.id.slideshow_add_ok).performClick();
        // Each empty field gets the same error, and nothing is stored.
        assertEquals(host.getString(R.string.reader_slideshow_edit_empty_name_error),
                ((EditText) view.findViewById(R.id.slideshow_add_slideshow_name)).getError().toString());
        assertEquals(host.getString(R.string.reader_slideshow_edit_empty_name_error),
                ((EditText) view.findViewById(R.id.slideshow_add_slide_name)).getError().toString());
        assertEquals(0, AppContainer.downloadQueue.annotations.loadSlideshows().size());
    }
}
