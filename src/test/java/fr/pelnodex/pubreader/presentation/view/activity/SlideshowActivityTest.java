/*
 * Checks that a stored slideshow is shown one slide at a time, with one fragment kind per slide
 * type, under Robolectric with a paused main looper. A fixture server runs for the whole class.
 * The test builds a course message with nine slide attachments, stores it, and launches the
 * activity with the stored slideshow's id. Each left swipe is a burst of synthetic touch events
 * and must bring the next expected fragment and title. Because the looper is paused, the main
 * looper has to be idled after each action before `shown()` or the title reflect it.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.annotation.BookFixture;
import app.annotation.ShelfDispatcher;
import app.download.AppContainer;
import app.model.Message2;
import app.model.ResourceType;
import app.model.Slide;
import app.model.SlideType;
import app.reader2.ArticleFragment;
import app.reader2.AudioPlayerFragment;
import app.reader2.ReaderFragment;
import app.reader2.ReaderFragment2;
import app.reader2.ReaderResourceFragment;
import app.reader2.SlideshowErrorFragment;
import app.reader2.SlideshowUnsupportedFragment;
import app.reader2.TocFragment2;
import app.reader2.UrlResourceFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.time.Duration;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/** A slideshow projected full screen, swiped through one slide of each kind. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SlideshowActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BookFixture.startServer();
    }

    @AfterClass
    public static void stopServer() {
        BookFixture.stopServer();
    }

    /**
     * Sets only type, name, idRef and href; callers set subType, url and position afterwards where
     * a slide needs them.
     */
    private static Slide slide(SlideType type, String name, String idRef, String href) {
        Slide slide = new Slide();
        slide.type = type;
        slide.name = name;
        slide.idRef = idRef;
        slide.href = href;
        return slide;
    }

    /**
     * A quick horizontal swipe across the slide. Robolectric's WebView has no size, so a slide shown
     * in a web view gets the touches on that view itself; other slides through the screen.
     */
    private static void swipe(SlideshowActivity activity, boolean left) {
        // A frame goes by first: the slide's views get their size.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The swipe's geometry comes from the fragment container, even when the events go to a web
        // view inside it.
        View screen = activity.findViewById(R.id.fragment_container);
        // Null when the shown fragment's view holds no WebView, in which case the events go
        // through the activity.
        View webView = webView(shown(activity).getView());
        int y = screen.getHeight() / 2;
        // With a container 1000 wide, a left swipe runs from x 800 to x 200 and a right swipe from
        // 200 to 800, at half the height.
        int from = left ? screen.getWidth() * 4 / 5 : screen.getWidth() / 5;
        int to = left ? screen.getWidth() / 5 : screen.getWidth() * 4 / 5;
        long start = SystemClock.uptimeMillis();
        // Six events, 10 ms apart. Step 0 is DOWN, steps 1 to 4 are MOVE and step 5 is UP.
        // Math.min holds the UP at the end point, so a left swipe over 1000 gives x 800, 650, 500,
        // 350, 200, 200.
        for (int step = 0; step <= 5; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + step * 10, action, from + (to - from) * Math.min(step, 4) / 4f, y, 0);
            if (webView != null) {
                webView.dispatchTouchEvent(event);
            } else {
                activity.dispatchTouchEvent(event);
            }
        }
        // Runs what the gesture queued, such as a fragment change, before the caller checks which
        // fragment is shown.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first in child order; returns the first WebView found, the view itself included, or
     * null.
     */
    private static View webView(View view) {
        if (view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The fragment now in the slide container, or null if none is attached.
     */
    private static Fragment shown(SlideshowActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void slidesOfEachKindAreProjectedOneSwipeAtATime() throws Exception {
        BookFixture.openBook(true);
        Message2 course = new Message2();
        course.body = "Mon cours";
        course.sentAt = new Date();
        course.sender = BookFixture.USER;
        course.recipient = BookFixture.BOOK;
        course.attachments.add(slide(SlideType.PAGE, "Page 1", "chap1", "chap1.xhtml"));
        course.attachments.add(slide(SlideType.ARTICLE, "Les fractions", "chap2", "chap2.xhtml"));
        course.attachments.add(slide(SlideType.BLANK, "Consigne", "", null));
        Slide link = slide(SlideType.URL, "Le site", "", null);
        link.url = "http://www.example.org/cours";
        course.attachments.add(link);
        Slide resource = slide(SlideType.RESOURCE, "La géométrie", null, "chap3.xhtml");
        resource.subType = ResourceType.HTML;
        course.attachments.add(resource);
        Slide audio = slide(SlideType.RESOURCE, "Le son", null, "figure.png");
        audio.subType = ResourceType.AUDIO;
        course.attachments.add(audio);
        Slide video = slide(SlideType.RESOURCE, "La vidéo", null, "chap3.xhtml");
        video.subType = ResourceType.VIDEO;
        course.attachments.add(video);
        course.attachments.add(slide(SlideType.FILE, "Fichier", null, "cours.odp"));
        course.attachments.add(slide(SlideType.PAGE, "Page disparue", "chap9", "chap9.xhtml"));
        // Positions follow list order, so attachment i lines up with kinds[i] and with the "i+1/9"
        // in the title.
        for (int i = 0; i < course.attachments.size(); i++) {
            course.attachments.get(i).position = i;
        }
        ShelfDispatcher.insertSlideshow(course);
        // Only one slideshow was inserted, so the first one loaded is taken as this course.
        String id = ((Message2) AppContainer.downloadQueue.annotations.loadSlideshows().get(0)).id;

        SlideshowActivity activity = Robolectric.buildActivity(SlideshowActivity.class,
                new Intent().putExtra("extra_slideshow_id", id)).setup().get();
        // Lets the first slide's fragment attach before the first assertion.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Entry i is the fragment expected for attachment i. The blank slide maps to
        // ReaderFragment2, the file slide to SlideshowUnsupportedFragment, and the page for chap9
        // to SlideshowErrorFragment.
        Class<?>[] kinds = {ReaderFragment.class, ArticleFragment.class, ReaderFragment2.class, UrlResourceFragment.class,
                ReaderResourceFragment.class, AudioPlayerFragment.class, TocFragment2.class,
                SlideshowUnsupportedFragment.class, SlideshowErrorFragment.class};
        for (int i = 0; i < kinds.length; i++) {
            if (i > 0) {
                swipe(activity, true);
            }
            assertEquals(kinds[i], shown(activity).getClass());
            // For i = 2 the expected title is "Mon cours - 3/9 - Consigne".
            assertEquals("Mon cours - " + (i + 1) + "/" + kinds.length + " - " + course.attachments.get(i).name, activity.getTitle().toString());
        }
        // Past the last slide nothing moves; a swipe the other way goes back.
        swipe(activity, true);
        assertEquals(SlideshowErrorFragment.class, shown(activity).getClass());
        swipe(activity, false);
        assertEquals(SlideshowUnsupportedFragment.class, shown(activity).getClass());
    }
}
