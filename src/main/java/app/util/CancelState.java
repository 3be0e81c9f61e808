/*
 * Holds an optional cancellation cause; the two shared instances exist only when
 * Task.generateCancellationCauses is false, otherwise both stay null and callers must create their
 * own.
 */
package app.util;

import java.util.concurrent.CancellationException;

public final class CancelState {
    public final CancellationException cause;

    public static CancelState cancelledNoTrace;
    public static CancelState cancelledWithTrace;

    static {
        if (!Task.generateCancellationCauses) {
            cancelledNoTrace = new CancelState(false, null);
            cancelledWithTrace = new CancelState(true, null);
        } else {
            cancelledNoTrace = null;
            cancelledWithTrace = null;
        }
    }

    public CancelState(boolean withStackTrace, CancellationException cause) {
        this.cause = cause;
    }
}
