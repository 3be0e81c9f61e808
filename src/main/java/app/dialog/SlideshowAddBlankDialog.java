/*
 * Asks for the name of a blank slide to add to a slideshow. The OK and cancel buttons share
 * SlideshowBlankClickListener with indexes 0 and 1, and the slideshow id comes from the
 * "slideshow_id" argument.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.reader.adapter.SlideshowListController;

public class SlideshowAddBlankDialog extends androidx.fragment.app.DialogFragment {
    public String slideshowId;
    /**
     * Must be set by the code that opens the dialog, because the OK handler reloads the slide list
     * through it.
     */
    public SlideshowListController slideshow;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slideshow_add_blank, container, false);

        view.findViewById(R.id.slideshow_blank_ok)
                .setOnClickListener(new SlideshowBlankClickListener(this, 0));

        view.findViewById(R.id.slideshow_blank_cancel)
                .setOnClickListener(new SlideshowBlankClickListener(this, 1));

        // getDialog returns null when the fragment is not shown as a dialog, and then no title is
        // set.
        if (getDialog() != null)
            getDialog().setTitle(R.string.reader_slideshow_add_blank_slide_dialog_title);

        // The arguments bundle must exist. A missing "slideshow_id" key leaves slideshowId null.
        Bundle arguments = getArguments();
        this.slideshowId = arguments.getString("slideshow_id");
        return view;
    }

}
