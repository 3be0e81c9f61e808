package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.annotation.ShelfDispatcher;
import app.download.AppContainer;
import app.model.Message2;
import app.model.Slide;
import app.reader2.AnnotationToolbar;
import app.reader2.ComparatorItem;
import app.shelf.LoadingFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.ArrayList;
import java.util.List;

import reader.bridge.ReaderSession;

/**
 * Shows the slides chosen in the comparator selection dialog side by side, one pane each (two to
 * four panes), for the book open in AppContainer.downloadQueue. Extras: extra_slideshow_id and
 * extra_slide_id_list (the slide ids, in the order they were chosen). Each pane shows its slide the
 * way the slideshow does (SlideshowActivity.createSlideFragment); the panes that are
 * ComparatorItems (pages, articles, blank slides) are attached to this activity in panes.
 */
public class ComparatorActivity extends BaseActivity {
    public static final String EXTRA_SLIDESHOW_ID = "extra_slideshow_id";
    public static final String EXTRA_SLIDE_ID_LIST = "extra_slide_id_list";
    /**
     * The number of ids is the pane limit: at most four slides are kept.
     */
    public static final int[] PANE_IDS = {R.id.comparator_pane_1, R.id.comparator_pane_2,
            R.id.comparator_pane_3, R.id.comparator_pane_4};

    /** The shown panes that are ComparatorItems, in pane order. */
    public final ArrayList panes = new ArrayList();
    /**
     * The drawing toolbar shared by the panes while drawing in the comparator; the comparator
     * itself offers no drawing, so it stays null.
     */
    public AnnotationToolbar annotationToolbar;
    public Message2 slideshow;
    public final ArrayList<Slide> slides = new ArrayList<>();
    /** True while a pane shows a zoomed picture (reported by onZoomChanged). */
    public boolean zoomed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comparator);

        // The book currently open; the panes read their slides from it.
        ReaderSession session = AppContainer.downloadQueue;
        Intent intent = getIntent();
        // The panes show parts of the open book: without one, or without slides, nothing is shown.
        if (session == null || !session.opened || intent == null || !intent.hasExtra(EXTRA_SLIDE_ID_LIST)) {
            Toast.makeText(this, R.string.comparator_no_slides, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.comparator_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.bar_close);
        }

        String slideshowId = intent.getStringExtra(EXTRA_SLIDESHOW_ID);
        if (slideshowId != null) {
            // With no slideshow id, slideshow stays null and the title falls back to the generic
            // comparator string.
            slideshow = ShelfDispatcher.loadSlideshow(slideshowId);
        }
        List<String> slideIds = intent.getStringArrayListExtra(EXTRA_SLIDE_ID_LIST);
        for (String slideId : slideIds) {
            Slide slide = AppContainer.syncState.findSlideById(slideId);
            // Unknown ids are skipped and ids past the fourth found slide are dropped, in chosen
            // order. E.g. five ids with the second unknown keep the first, third, fourth and
            // fifth.
            if (slide != null && slides.size() < PANE_IDS.length) {
                slides.add(slide);
            }
        }
        setTitle(slideshow != null ? slideshow.body : getString(R.string.reader_slideshow_start_comparator));

        // Panes without a slide are not shown; the others share the width equally.
        for (int i = 0; i < PANE_IDS.length; i++) {
            findViewById(PANE_IDS[i]).setVisibility(i < slides.size() ? View.VISIBLE : View.GONE);
        }
        // After a configuration change the fragment manager restores the panes itself.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < slides.size(); i++) {
                // Pane i gets slide i, tagged "comparator_pane_i".
                LoadingFragment fragment = SlideshowActivity.createSlideFragment(this, slides.get(i));
                transaction.add(PANE_IDS[i], fragment, "comparator_pane_" + i);
            }
            transaction.commit();
        }
    }

    /**
     * Once the pane fragments are resumed, the ComparatorItems among them are attached to this
     * activity (their drawing then goes through the comparator).
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Panes are collected on the first resume only; later resumes would otherwise attach and
        // add the same fragments again.
        if (!panes.isEmpty()) {
            return;
        }
        for (int i = 0; i < slides.size(); i++) {
            // Found by container id, so this also finds the fragments restored after a
            // configuration change.
            Fragment fragment = getSupportFragmentManager().findFragmentById(PANE_IDS[i]);
            if (fragment instanceof ComparatorItem) {
                ((ComparatorItem) fragment).attachActivity(this);
                panes.add(fragment);
            }
        }
    }

    /**
     * A pane's page reports that its picture zoom started or ended; the menu follows the new
     * state.
     */
    public void onZoomChanged(boolean zoomed) {
        this.zoomed = zoomed;
        // Rebuilds the options menu so it reflects the new zoom state.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
