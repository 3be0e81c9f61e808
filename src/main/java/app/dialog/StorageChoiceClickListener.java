/*
 * Click handler for the two storage rows: option 0 reports the SD choice, and any other option
 * reports the local choice. The dialog is dismissed first, then its listener is read and called;
 * with no listener set, the click only closes the dialog. The two branches differ only in the
 * listener method called.
 */
package app.dialog;

import android.view.View;

public final class StorageChoiceClickListener implements View.OnClickListener {

    public final int option;
    public final StorageChoiceDialogFragment dialog;

    public StorageChoiceClickListener(final StorageChoiceDialogFragment dialog, final int option) {
        this.option = option;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (option) {
            case 0: {
                final StorageChoiceDialogFragment dialog = this.dialog;
                dialog.dismiss();
                final StorageChoiceListener listener = dialog.listener;
                if (listener != null) {
                    listener.onSdStorageChosen();
                    return;
                }
                return;
            }
            default: {
                final StorageChoiceDialogFragment dialog2 = this.dialog;
                dialog2.dismiss();
                final StorageChoiceListener listener2 = dialog2.listener;
                if (listener2 != null) {
                    listener2.onLocalStorageChosen();
                }
            }
        }
    }
}
