/*
 * Handles a reader response through a listener and reports whether handling is cancelled.
 */
package app.callback;

import app.reader.http.ResponseListener;
import net.ReaderTouchListener;

public interface ResponseHandler {
    void handleResponse(ReaderTouchListener reader, ResponseListener listener);

    boolean isCancelled();
}
