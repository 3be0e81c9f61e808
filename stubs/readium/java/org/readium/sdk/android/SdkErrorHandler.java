// Stand-in replacement for the Readium SDK's Java API, written for this project (no native engine).
package org.readium.sdk.android;

/**
 * Receives the problems found while a book is opened.
 */
public interface SdkErrorHandler {
    /**
     * Called once per problem. A severe problem always stops the opening; for the others,
     * returning false stops it too and returning true goes on.
     */
    boolean handleSdkError(String message, boolean isSevereEpubError);
}
