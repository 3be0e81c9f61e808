package app.sync2;

import java.io.IOException;

/**
 * A sync failure the back office answered for: BookSyncAdapter sends it with error code 1, which
 * the shelf takes for an expired session.
 */
public final class CodedSyncException extends IOException {
    public CodedSyncException(String message) {
        // As an IOException it can be thrown where only I/O failures are declared.
        super(message);
    }
}
