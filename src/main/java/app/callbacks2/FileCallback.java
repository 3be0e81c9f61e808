/*
 * Callback that reports either an error identified by a string id or a cancellation.
 */
package app.callbacks2;

public interface FileCallback {
    void onError(String id);

    void onCancel();
}
