/*
 * Handles a tap on a slide row. A slide flagged with a missing target only shows a long toast. Any
 * other slide opens SlideshowActivity from the hosting PersonalSpaceActivity, passing the
 * slideshow id and the slide's index.
 */
package app.reader.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.model.Message2;
import app.model.Slide;

import fr.pelnodex.pubreader.presentation.view.activity.PersonalSpaceActivity;
import fr.pelnodex.pubreader.presentation.view.activity.SlideshowActivity;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowListFragment;

public final class SlideClickListener implements View.OnClickListener {
    public final SlideshowListController adapter;
    public final Slide slide;
    public final Message2 slideshow;
    public final int slideIndex;

    public SlideClickListener(SlideshowListController slideshowListController, Slide slide2, Message2 message2, int i) {
        this.adapter = slideshowListController;
        this.slide = slide2;
        this.slideshow = message2;
        this.slideIndex = i;
    }

    @Override
    public final void onClick(View view) {
        SlideshowListController slideshowListController = this.adapter;
        // The visible flag is set by SlideshowListController.matchResource when the slide's target
        // is absent from the book's package manifest.
        if (this.slide.visible) {
            Toast.makeText(slideshowListController.slideshowFragment.requireContext(), slideshowListController.slideshowFragment.getString(R.string.reader_slideshow_invalid_slide), Toast.LENGTH_LONG).show();
            return;
        }
        SlideshowListFragment slideshowListFragment = slideshowListController.slideshowFragment;
        String str = this.slideshow.id;
        // The cast assumes the list fragment is hosted by PersonalSpaceActivity and throws
        // ClassCastException otherwise.
        PersonalSpaceActivity personalSpaceActivity = (PersonalSpaceActivity) slideshowListFragment.getActivity();
        personalSpaceActivity.getClass();
        Intent intent = new Intent(personalSpaceActivity, SlideshowActivity.class);
        intent.putExtra("extra_slideshow_id", str);
        // slideIndex is the child position at bind time, so it counts only the slides shown after
        // hidden ones were filtered out.
        intent.putExtra("extra_slide_index", this.slideIndex);
        personalSpaceActivity.startActivity(intent);
    }
}
