/*
 * Handles both buttons of SlideshowAddBlankDialog. OK checks the entered name, appends a new BLANK
 * slide at the end of the slideshow, records the click, refreshes the list and closes. Cancel only
 * closes.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.annotation.ShelfDispatcher;
import app.model.Slide;
import app.model.SlideType;
import app.util.MediaUtils;

public final class SlideshowBlankClickListener implements View.OnClickListener {
    public final SlideshowAddBlankDialog dialog;
    public final int index;
    public SlideshowBlankClickListener(SlideshowAddBlankDialog whichSlides, int index) {
        this.index = index;
        dialog = whichSlides;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {
            case 0:
                // validate name
                EditText nameEdit = (EditText) dialog.getView().findViewById(R.id.slideshow_blank_name);
                String name = nameEdit.getText().toString();
                // An empty name keeps the dialog open with an error on the field. The name is not
                // trimmed, so spaces alone are accepted.
                if (!TextUtils.isEmpty(name)) {
                    // create slide object
                    Slide slide = new Slide();
                    slide.type = SlideType.BLANK;
                    slide.name = name;
                    // A blank slide carries an empty idRef instead of a reference.
                    slide.idRef = "";


                    // set position index
                    slide.position = ShelfDispatcher.getSlidesCount(dialog.slideshowId);

                    // append slide to slideshow
                    ShelfDispatcher.addSlideshowItem(slide, ShelfDispatcher.loadSlideshow(dialog.slideshowId));

                    // log the added slide
                    MediaUtils.trackClick(dialog.slideshow.slideshowFragment.getContext(), "blank", null);

                    // update slideshow view
                    dialog.slideshow.reloadSlides();

                    // close dialog
                    dialog.dismiss();
                } else {
                    // show error message
                    nameEdit.setError(dialog.getString(R.string.slide_empty_name_error));
                }
                break;

            case 1:
            // The default branch makes any index other than 0 act as cancel.
            default:
                dialog.dismiss();
                break;
        }
    }
}
