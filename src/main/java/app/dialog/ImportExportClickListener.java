/*
 * Forwards a button click in ImportExportDialog to its callback, then dismisses the dialog.
 */
package app.dialog;

import android.view.View;

public final class ImportExportClickListener implements View.OnClickListener {

    public final int type;

    public final ImportExportDialog dialog;

    public ImportExportClickListener(ImportExportDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Type 0, the positive button, calls onExport; every other type, including the negative
        // button's 1, calls onImport. The callback must be set before any click.
        switch (this.type) {
            case 0:
                this.dialog.callback.onExport();
                this.dialog.dismiss();
                return;
            default:
                this.dialog.callback.onImport();
                this.dialog.dismiss();
                return;
        }
    }
}
