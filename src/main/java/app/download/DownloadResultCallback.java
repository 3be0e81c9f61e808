package app.download;

import app.api.ResultListener;
import app.model.Book;
import app.model.StorageType;
import app.model.SyncedBook;

/**
 * Handles the server's answer to a counter request. A true result marks the controller's book as
 * not downloaded and not started. Both kinds behave the same, and errors are ignored.
 */
public final class DownloadResultCallback implements ResultListener {

    public final BookDownloadListener listener;
    public final int kind;

    @Override // app.api.ResultListener
    public final void onSuccess(Object result) {
        switch (this.kind) {
            case 0:
                if (((Boolean) result).booleanValue()) {
                    // The source must be a BookDownloadController, so this is only valid for
                    // listeners of kind 1.
                    Book book = (Book) ((BookDownloadController) this.listener.source).holder;
                    ((SyncedBook) book).downloadStarted = false;
                    book.storage = StorageType.NONE;
                    Stores.books.update(book);
                    Stores.syncedBooks.save((SyncedBook) ((Book) ((BookDownloadController) this.listener.source).holder));
                    return;
                }
                return;
            default:
                if (((Boolean) result).booleanValue()) {
                    Book book2 = (Book) ((BookDownloadController) this.listener.source).holder;
                    ((SyncedBook) book2).downloadStarted = false;
                    book2.storage = StorageType.NONE;
                    Stores.books.update(book2);
                    Stores.syncedBooks.save((SyncedBook) ((Book) ((BookDownloadController) this.listener.source).holder));
                    return;
                }
                return;
        }
    }

    @Override // app.api.ResultListener
    public final void onError(int i, String message) {
        switch (this.kind) {
            default:
        }
    }

    public DownloadResultCallback(BookDownloadListener bookDownloadListener, int i) {
        this.kind = i;
        this.listener = bookDownloadListener;
    }
}
