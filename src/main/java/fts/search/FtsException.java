/*
 * Checked exception for full-text search failures, built from either a message or a wrapped cause.
 */
package fts.search;

/**
 * Fts exception
 */
public final class FtsException extends Exception {

    public FtsException(String reason) {
        super(reason);
    }

    public FtsException(Throwable cause) {
        super(cause);
    }

}
