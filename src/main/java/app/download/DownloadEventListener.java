/*
 * Callbacks through which whoever started a download learns how it ended or why it was refused.
 */
package app.download;

import app.model.Book;

public interface DownloadEventListener {
    void onStorageRemoved(Book book);

    void onDownloadFailed(Book book, int i);

    void onDownloadSucceeded(Book book);

    void onStorageInsufficient(Book book);

    void onUnauthorized();
}
