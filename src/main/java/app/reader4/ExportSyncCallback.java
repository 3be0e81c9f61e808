package app.reader4;

import app.dialog.ImportExportCallback;
import app.shelf2.PersonalSpaceCallback;

import fr.pelnodex.pubreader.presentation.view.activity.PersonalSpaceActivity;

/**
 * The buttons of the "synchronize before exporting" dialog of the personal space (the second
 * dialog of an export). Its positive button (onExport) synchronizes the open book, then the web
 * reader opens with the export of the slideshows (PersonalSpaceCallback); "later" (onImport) leaves
 * things as they are. listener is the first dialog's listener, whose target is the activity.
 */
public final class ExportSyncCallback implements ImportExportCallback {
    public final ImportExportDialogListener listener;

    public ExportSyncCallback(ImportExportDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onExport() {
        // The cast holds only when the first dialog was opened from PersonalSpaceActivity; any
        // other target throws here.
        PersonalSpaceActivity activity = (PersonalSpaceActivity) listener.target;
        // Synchronization runs first; the export follows in PersonalSpaceCallback, which is handed
        // this callback.
        activity.syncHelper.synchronize(new PersonalSpaceCallback(this, false));
    }

    @Override
    public void onImport() {
    }
}
