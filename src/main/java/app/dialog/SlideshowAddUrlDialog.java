/*
 * Shows the add-hyperlink form and attaches AddUrlClickListener to its OK and cancel buttons. The
 * listener reads slideshowId and slideshowManager from this dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import app.reader.adapter.SlideshowListController;
import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public class SlideshowAddUrlDialog extends DialogFragment {

    public String slideshowId;
    /**
     * Not set here; it must be assigned before OK is tapped, because the listener reloads its
     * slides.
     */
    public SlideshowListController slideshowManager;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.slideshow_add_url, container, false);
        rootView.findViewById(R.id.slideshow_url_ok).setOnClickListener(new AddUrlClickListener(this, 0));
        rootView.findViewById(R.id.slideshow_url_cancel).setOnClickListener(new AddUrlClickListener(this, 1));
        // getDialog is null when the fragment is shown embedded rather than as a dialog, so the
        // title is set only when a dialog exists.
        if (this.getDialog() != null) {
            this.getDialog().setTitle(R.string.reader_slideshow_add_hyperlink_slide_dialog_title);
        }

        this.slideshowId = this.requireArguments().getString("slideshow_id");
        return rootView;
    }
}
