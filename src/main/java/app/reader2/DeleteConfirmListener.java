/*
 * Click handler for the two buttons in the drawing action mode's custom bar. Kind 0 asks for
 * confirmation in an AlertDialog and passes the positive answer to a ShelfDialogConfirmListener
 * built with this listener. Any other kind deletes the drawing tool's current selection at once.
 */
package app.reader2;

import android.app.AlertDialog;
import android.view.View;

import app.shelf.ShelfDialogConfirmListener;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public final class DeleteConfirmListener implements View.OnClickListener {
    public final int kind;
    public final DrawingActionCallback host;

    public DeleteConfirmListener(DrawingActionCallback callback, int kind) {
        this.kind = kind;
        this.host = callback;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                new AlertDialog.Builder(host.activity)
                        .setMessage(R.string.reader_annotation_dialog_confirm_delete_graphic_annotation)
                        .setPositiveButton(android.R.string.yes, new ShelfDialogConfirmListener(4, this))
                        .setNegativeButton(android.R.string.no, null)
                        .create()
                        .show();
                break;

            default:
                host.drawingTool.deleteSelection();
                break;
        }
    }
}
