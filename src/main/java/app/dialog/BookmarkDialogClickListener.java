/*
 * Handles the three buttons of BookmarkAnnotationDialog, with the constructor index choosing the
 * action. Index 0 deletes, 1 cancels and any other value saves through onBackRequested. Deleting
 * or cancelling may open a confirmation whose positive button is a ConfirmDialogClickListener
 * carrying the matching index.
 */
package app.dialog;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

/**
 * Click listener for {@link BookmarkAnnotationDialog} buttons
 */
public final class BookmarkDialogClickListener implements View.OnClickListener {
    public final BookmarkAnnotationDialog dialog;
    /**
     * 0 is delete, 1 is cancel, 2 or any other value is save.
     */
    public final int index;

    public BookmarkDialogClickListener(BookmarkAnnotationDialog whichAnnot, int index) {
        this.index = index;
        dialog = whichAnnot;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {
            case 0:
                // A new bookmark is deleted without asking. An existing one needs confirmation,
                // handled by ConfirmDialogClickListener index 0.
                if (dialog.isNew) {
                    dialog.deleteAnnotation();
                    dialog.dismiss();
                } else {
                    new AlertDialog.Builder(dialog.requireContext())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(R.string.reader_annotation_dialog_confirm_delete_bookmark)
                            .setPositiveButton(R.string.delete, new ConfirmDialogClickListener(dialog, 0))
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
                break;

            case 1:
                // Set before any prompt, so the dialog's later saves are skipped even if the user
                // answers "no" and keeps editing.
                dialog.closing = true;

                if (dialog.isNew) {
                    // Checks the text loaded at resume, not the live field. A new bookmark that
                    // had no stored text is simply deleted.
                    if (TextUtils.isEmpty(dialog.content)) {
                        dialog.deleteAnnotation();
                        dialog.dismiss();
                    } else {
                        new AlertDialog.Builder(dialog.requireContext())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(R.string.reader_annotation_dialog_confirm_cancel_creation)
                                .setPositiveButton(R.string.yes, new ConfirmDialogClickListener(dialog, 2))
                                .setNegativeButton(R.string.no, null)
                                .show();
                    }
                } else {
                    // An existing bookmark with no edits closes directly. Edited ones ask before
                    // the original text is restored.
                    if (dialog.modified) {
                        new AlertDialog.Builder(dialog.requireContext())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(R.string.reader_annotation_dialog_confirm_cancel_modification)
                                .setPositiveButton(R.string.yes, new ConfirmDialogClickListener(dialog, 3))
                                .setNegativeButton(R.string.no, null)
                                .show();
                    } else {
                        dialog.dismiss();
                    }
                }
                break;

            case 2:
            default:
                // Saving goes through onBackRequested, so an empty field leads to the delete
                // confirmation instead of a save.
                dialog.onBackRequested();
                break;
        }
    }
}
