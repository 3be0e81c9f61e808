/*
 * Callbacks for the storage dialog's SD and local choices.
 */
package app.dialog;

public interface StorageChoiceListener {

    void onSdStorageChosen();

    void onLocalStorageChosen();
}
