/*
 * Turns a click in ComparatorSelectDialogFragment into either a comparison or a dismissal. The
 * selection is read from the fragment's adapter at click time, so it reflects the latest choices
 * rather than those at construction.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.reader2.DismissDialogListener;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ComparatorActivity;

import java.util.ArrayList;
import java.util.Objects;

import app.model.Slide;

/**
 * Action 0 opens the comparator for the selected slides. Any other action skips it and only calls
 * dismiss().
 */
public final class ComparatorClickListener implements View.OnClickListener {
    public final int                           action;
    public final ComparatorSelectDialogFragment owner;

    public ComparatorClickListener(ComparatorSelectDialogFragment dialog, int n) {
        this.action = n;
        this.owner = dialog;
    }

    @Override
    public final void onClick(View arg) {
        switch (this.action) {
            case 0:
                // Bounds are inclusive: 2, 3 or 4 selected slides pass, while 1 or 5 show the
                // error alert.
                if (this.owner.adapter.selection.size() >= 2 && this.owner.adapter.selection.size() <= 4) {
                    final ArrayList<String> selectedSlides = new ArrayList<String>();
                    for (final Slide slide : this.owner.adapter.selection) {
                        selectedSlides.add(slide.slideId);
                    }
                    final Context ctx = this.owner.requireContext();
                    final String slideshowId = this.owner.slideshowId;

                    Objects.toString(selectedSlides);
                    // Slide ids are put under extra_slide_id_list in the selection's iteration
                    // order, and the slideshow id under extra_slideshow_id.
                    final Intent intent = new Intent(ctx, ComparatorActivity.class);
                    intent.putExtra("extra_slideshow_id", slideshowId);
                    intent.putStringArrayListExtra("extra_slide_id_list", selectedSlides);
                    this.owner.startActivity(intent);
                    this.owner.dismiss();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.requireContext());
                    final String string = this.owner.getString(R.string.comparator_slide_selection_error);
                    builder.setMessage(string);
                    // The alert's OK button uses DismissDialogListener, and the selection dialog
                    // behind it stays open so the choice can be adjusted.
                    builder.setPositiveButton(R.string.ok, new DismissDialogListener(2));
                    builder.create().show();
                }
                break;
            default:
                this.owner.dismiss();
                break;
        }
    }
}
