/*
 * Marks whether a login succeeded from stored local data or the online path.
 */
package app.di;

public enum AuthSource {
    LOCAL,
    REMOTE
}
