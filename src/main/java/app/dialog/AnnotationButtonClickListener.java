/*
 * Handles clicks on the text annotation dialog's delete, cancel and save buttons, choosing the
 * behavior by the action code given at construction. Action 0 asks for confirmation and hands
 * deletion to AnnotationConfirmClickListener. Action 1 chooses between closing, deleting and
 * asking, based on the fragment's edited and isNew flags and the current text. Any other code,
 * including the 2 that the save button passes, calls onBackRequested.
 */
package app.dialog;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public final class AnnotationButtonClickListener implements View.OnClickListener {

    public final int action;
    public final TextAnnotationDialogFragment dialog;

    public AnnotationButtonClickListener(final TextAnnotationDialogFragment dialog, final int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                final TextAnnotationDialogFragment dialog = this.dialog;
                new AlertDialog.Builder(dialog.requireContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.reader_annotation_dialog_confirm_delete_annotation)
                    .setPositiveButton(R.string.delete, new AnnotationConfirmClickListener(dialog, 1))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return;
            }
            case 1: {
                final TextAnnotationDialogFragment annotationDialogFragment = this.dialog;
                // Set before any dismissal so onPause does not auto-save the edits being cancelled.
                annotationDialogFragment.saving = true;
                // Holds the raw text; only the emptiness test below trims it, so content made only
                // of spaces, e.g. "   ", counts as empty.
                final String trim = annotationDialogFragment.contentEdit.getText().toString();
                // An existing annotation that was never edited closes without writing anything.
                if (!annotationDialogFragment.edited && !annotationDialogFragment.isNew) {
                    annotationDialogFragment.dismiss();
                }
                else if (TextUtils.isEmpty(trim.trim())) {
                    // An empty new annotation is removed without a prompt; an empty existing one
                    // goes to the discard prompt, whose yes restores the saved text and color.
                    if (annotationDialogFragment.isNew) {
                        annotationDialogFragment.deleteAnnotation();
                        annotationDialogFragment.dismiss();
                    } else {
                        annotationDialogFragment.confirmDiscardChanges();
                    }
                }
                else if (annotationDialogFragment.isNew) {
                    // New annotation with text: yes deletes it through action 2; no only closes
                    // the prompt and leaves this dialog open.
                    new AlertDialog.Builder(annotationDialogFragment.requireContext())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(R.string.reader_annotation_dialog_confirm_cancel_creation)
                        .setPositiveButton(R.string.yes, new AnnotationConfirmClickListener(annotationDialogFragment, 2))
                            .setNegativeButton(R.string.no, null)
                            .show();
                }
                else {
                    annotationDialogFragment.confirmDiscardChanges();
                }
                return;
            }
            default:
                this.dialog.onBackRequested();
        }
    }
}
