/*
 * Receives the choice made in ImportExportDialog before it is dismissed.
 */
package app.dialog;

public interface ImportExportCallback {

    void onExport();

    void onImport();
}
