/*
 * Checked exception carrying an optional message and cause.
 */
package app.http;

public final class QueryParseException extends Exception {
    public QueryParseException() {

    }

    public QueryParseException(final String s) {
        super(s);
    }

    public QueryParseException(final String s, final Throwable t) {
        super(s, t);
    }
}
