/*
 * Handles the delete button of a graphical-annotation action mode. Mode 0 shows a confirmation
 * dialog on the owner fragment's activity. Its Yes button is handled by a
 * ShelfDialogConfirmListener in mode 3 that holds this listener, and its No button just closes the
 * dialog. Any other mode calls readerBridge.deleteSelection directly.
 */
package app.reader2;

import android.app.AlertDialog;
import android.view.View;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.shelf.ShelfDialogConfirmListener;

public final class DeleteClickListener implements View.OnClickListener {

    public final GraphicalActionModeCallback owner;
    public final int mode;

    public DeleteClickListener(GraphicalActionModeCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                // getActivity returns null once the fragment is detached, so this path needs an
                // attached fragment.
                new AlertDialog.Builder(owner.fragment.getActivity())
                        .setMessage(R.string.reader_annotation_dialog_confirm_delete_graphic_annotation)
                        .setPositiveButton(android.R.string.yes, new ShelfDialogConfirmListener(3, this))
                        .setNegativeButton(android.R.string
                                        .no,
                                null)
                        .create().show();
                break;
            }

            default: {
                // Any mode other than 0 deletes the current selection at once.
                owner.fragment.readerBridge.deleteSelection();
            }
        }
    }
}
