/*
 * Receives the outcome of an asynchronous operation as an exception and a result value.
 */
package app.async2;

public interface ResultCallback {
    void onResult(Exception e, Object result);
}
