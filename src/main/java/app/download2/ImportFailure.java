/*
 * Failure reasons stored in ImportTaskResult.errors by the book import task.
 */
package app.download2;

public enum ImportFailure {
    UNAVAILABLE_SPACE,

    UNKNOWN,
    NONE
}
