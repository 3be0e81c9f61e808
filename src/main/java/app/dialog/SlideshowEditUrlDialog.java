/*
 * Opens the hyperlink edit form filled from the slide named by the modified_slide_id argument.
 * Both fields are handed to ShelfActionClickListener for saving.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.di.ClickHandler;
import app.download.AppContainer;
import app.model.Slide;
import app.reader.adapter.SlideshowListController;
import app.shelf.ShelfActionClickListener;
import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public class SlideshowEditUrlDialog extends DialogFragment {

    public SlideshowListController callback;
    /**
     * Looked up again on each onCreateView, so it reflects the stored slide every time the view is
     * built.
     */
    public Slide slide;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.slideshow_edit_url, container, false);
        EditText name = (EditText) v.findViewById(R.id.slideshow_url_name);
        EditText url = (EditText) v.findViewById(R.id.slideshow_url_link);
        this.slide = AppContainer.syncState.findSlideById(this.requireArguments().getString("modified_slide_id"));
        name.setText(this.slide.name);
        url.setText(this.slide.url);
        this.getDialog().setTitle(R.string.reader_slideshow_edit_slide_dialog_title);
        // The OK listener receives the live EditText views rather than their text, so it reads
        // what the user has typed at click time. Codes 7 and 18 are passed as they stand.
        v.findViewById(R.id.slideshow_url_ok).setOnClickListener(new ShelfActionClickListener(this, name, url, 7));
        v.findViewById(R.id.slideshow_url_cancel).setOnClickListener(new ClickHandler(18, this));
        return v;
    }
}
