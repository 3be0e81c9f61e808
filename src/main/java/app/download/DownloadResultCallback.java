/*
 * Finishes handling a failed download: when the counter request answers true, the book is
 * unlocked, set to storage NONE, and written to both the library and the reader preferences.
 */
package app.download;

import app.api.ResultListener;
import app.model.Book;
import app.model.StorageType;
import app.model.SyncedBook;

/**
 * Handles the server's answer to a counter request. A true result marks the controller's book as
 * not downloaded and not started. Kinds 0 and 1 behave the same; kind 2 does it for a listener of
 * kind 0, whose source is the SyncedBook itself. Errors are ignored.
 */
public final class DownloadResultCallback implements ResultListener {

    /**
     * Its source supplies the book: a BookDownloadController for kinds 0 and 1, a SyncedBook for
     * kind 2.
     */
    public final BookDownloadListener listener;
    public final int kind;

    @Override // app.api.ResultListener
    public final void onSuccess(Object result) {
        switch (this.kind) {
            case 0:
                // Only a true answer changes anything; false leaves the book as the failed
                // download left it.
                if (((Boolean) result).booleanValue()) {
                    Book book = (Book) ((BookDownloadController) this.listener.source).holder;
                    ((SyncedBook) book).locked = false;
                    book.storageType = StorageType.NONE;
                    // The library is updated first, then the same book read again from the
                    // controller is saved to the preferences.
                    AppContainer.library.updateBook(book);
                    AppContainer.readerPrefs.saveUserBook((SyncedBook) ((Book) ((BookDownloadController) this.listener.source).holder));
                    return;
                }
                return;
            case 2:
                if (((Boolean) result).booleanValue()) {
                    SyncedBook syncedBook = (SyncedBook) this.listener.source;
                    syncedBook.locked = false;
                    syncedBook.storageType = StorageType.NONE;
                    AppContainer.library.updateBook(syncedBook);
                    AppContainer.readerPrefs.saveUserBook(syncedBook);
                }
                return;
            default:
                if (((Boolean) result).booleanValue()) {
                    Book book2 = (Book) ((BookDownloadController) this.listener.source).holder;
                    ((SyncedBook) book2).locked = false;
                    book2.storageType = StorageType.NONE;
                    AppContainer.library.updateBook(book2);
                    AppContainer.readerPrefs.saveUserBook((SyncedBook) ((Book) ((BookDownloadController) this.listener.source).holder));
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

    /**
     * The kind must suit the listener: 0 or 1 need a kind-1 listener, and 2 needs a kind-0 one.
     */
    public DownloadResultCallback(BookDownloadListener bookDownloadListener, int i) {
        this.kind = i;
        this.listener = bookDownloadListener;
    }
}
