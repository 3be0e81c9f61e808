/*
 * Renames either a slideshow or a single slide, chosen by the is_slideshow argument, which
 * defaults to slide mode. The modified_slide_id argument is used as the slideshow id or the slide
 * id accordingly. The matching object's current name pre-fills the text field. The OK button hands
 * the field, the mode and this fragment to SlideshowNameClickListener.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.annotation.ShelfDispatcher;
import app.di.ClickHandler;
import app.download.AppContainer;
import app.model.Message2;
import app.model.Slide;
import app.reader.adapter.SlideshowListController;

/**
 * Dialog fragment for editing the name of a slide or a slideshow
 */
public class SlideshowEditFragment extends DialogFragment {

    /**
     * Only one of slide and slideshow is loaded, depending on the mode; the other stays null.
     */
    public Slide slide;
    public Message2 slideshow;
    public SlideshowListController adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                           Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.slideshow_modify_name, container, false);
        final EditText editText = (EditText) rootView.findViewById(R.id.slideshow_modify_name);

        String title;
        final boolean isSlideshow = this.requireArguments().getBoolean("is_slideshow", false);
        if (isSlideshow) {
            slideshow = ShelfDispatcher.loadSlideshow(this.requireArguments().getString("modified_slide_id"));
            editText.setText(this.slideshow.body);

            title = this.getString(R.string.reader_slideshow_edit_slideshow);
        } else {
            slide = AppContainer.syncState.findSlideById(this.requireArguments().getString("modified_slide_id"));
            editText.setText(this.slide.name);

            title = this.getString(R.string.reader_slideshow_edit_slide);
        }

        this.getDialog().setTitle(title);

        rootView.findViewById(R.id.slideshow_modify_ok).setOnClickListener(new SlideshowNameClickListener(this, editText, isSlideshow));

        rootView.findViewById(R.id.slideshow_modify_cancel).setOnClickListener(new ClickHandler(19, this));

        return rootView;
    }
}
