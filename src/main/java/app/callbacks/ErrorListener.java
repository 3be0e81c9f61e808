/*
 * Callback that receives a single Exception through its onError method.
 */
package app.callbacks;

public interface ErrorListener {
    void onError(Exception e);
}
