/*
 * Adapts a ResultCallback into a future. A result that arrives after cancellation is dropped, and
 * an incoming exception completes the future as failed. Otherwise the result goes to the
 * subclass's onSuccess, and any exception it throws also completes the future as failed.
 */
package app.async2;

import org.json.JSONException;

public abstract class JsonResultHandler extends SettableFuture implements ResultCallback {
    public abstract void onSuccess(Object settings) throws JSONException;

    @Override
    public final void onResult(Exception exception, Object result) {
        if (isCancelled())
            return;
        if (exception != null) {
            complete(exception, null);
        } else {
            try {
                onSuccess(result);
            } catch (Exception e) {
                complete(e, null);
            }
        }
    }
}
