/*
 * Handles the two buttons of the add-hyperlink slide dialog. Type 0 checks the typed URL and
 * builds a URL slide placed after the slideshow's existing slides. It then saves the slide,
 * records a click event and refreshes the list. Any other type only closes the dialog.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.annotation.ShelfDispatcher;
import app.model.Slide;
import app.model.SlideType;
import app.reader.adapter.SlideshowListController;
import app.util.MediaUtils;
import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public final class AddUrlClickListener implements View.OnClickListener {

    /**
     * 0 for the OK button and anything else for cancel, as wired in SlideshowAddUrlDialog.
     */
    public final int type;

    public final SlideshowAddUrlDialog dialog;

    public AddUrlClickListener(SlideshowAddUrlDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                EditText url = (EditText) this.dialog.getView().findViewById(R.id.slideshow_url_link);
                String urlText = url.getText().toString();
                String nameText = ((EditText) this.dialog.getView().findViewById(R.id.slideshow_url_name)).getText().toString();
                // An empty URL sets an error on the field and returns, so the dialog stays open
                // for correction; the name may be left empty.
                if (!TextUtils.isEmpty(urlText)) {
                    Slide slide = new Slide();
                    slide.type = SlideType.URL;
                    if (!(urlText.toLowerCase().startsWith("http://") || urlText.toLowerCase().startsWith("https://"))) {
                        urlText = "http://" + urlText;
                    }
                    slide.url = urlText;

                    if (TextUtils.isEmpty(nameText)) {
                        slide.name = urlText;
                    } else {
                        slide.name = nameText;
                    }
                    slide.idRef = "";
                    // Using the current count as the position puts the new slide after the others:
                    // with three slides it gets position 3.
                    slide.position = ShelfDispatcher.getSlidesCount(dialog.slideshowId);
                    ShelfDispatcher.addSlideshowItem(slide, ShelfDispatcher.loadSlideshow(dialog.slideshowId));

                    SlideshowListController adapter = dialog.slideshowManager;
                    MediaUtils.trackClick(adapter.slideshowFragment.getContext(), "hyperlink", null);
                    adapter.reloadSlides();
                } else {
                    url.setError(dialog.getString(R.string.slide_empty_url_error));
                    return;
                }
            // A successful add falls through from case 0 to here, so both OK and cancel end by
            // dismissing the dialog.
            default:
                this.dialog.dismiss();
        }
    }
}
