/*
 * Receives download-service events for one book and mirrors them onto the shelf, updating the
 * book's download status in the BookRepository held by the dispatcher. The handlers for a finished
 * download unregister this listener from AppComponent by book id, except onFailed under kind 1.
 * kind chooses the extra work: kind 0 holds a SyncedBook in source and only locks and saves it,
 * while kind 1 holds the BookDownloadController that started the download and passes outcomes to
 * its optional DownloadEventListener and AccountPrefs. Error-code events, and errors under kind 1,
 * also send a counter request whose DownloadResultCallback can reset the book later.
 */
package app.download;

import java.util.Date;

import app.annotation.ShelfDispatcher;
import app.shelf.view.BookRepository;
import app.di.AppComponent;
import app.model.Book;
import app.model.DownloadStatus;
import app.model.StorageType;
import app.model.SyncedBook;
import app.util3.AccountPrefs;

public final class BookDownloadListener implements DownloadListener {

    /**
     * Set to 0 or 1 by the two outer constructors; the two-argument constructor alone leaves it 0.
     */
    public int kind;
    public final Book book;
    /**
     * A SyncedBook under kind 0, the starting BookDownloadController under kind 1.
     */
    public Object source;
    /**
     * Its secondary object is the BookRepository that every status update goes to.
     */
    public final ShelfDispatcher dispatcher;

    @Override // app.download.DownloadListener
    public void onFailed(String bookId) {
        // Under kind 1 a failure reaches both optional listeners as insufficient storage; the
        // listener stays registered and the shelf status is left as it was.
        switch (this.kind) {
            case 1:
                BookDownloadController failedController = (BookDownloadController) this.source;
                DownloadEventListener failedListener = (DownloadEventListener) failedController.listener;
                Book failedBook = (Book) failedController.holder;
                if (failedListener != null) {
                    failedListener.onStorageInsufficient(failedBook);
                }
                AccountPrefs failedPrefs = (AccountPrefs) failedController.prefsListener;
                if (failedPrefs != null) {
                    failedPrefs.onStorageInsufficient(failedBook);
                    return;
                }
                return;
            default:
                // Otherwise the listener is removed and the shelf shows the book as failed with
                // zero progress.
                AppComponent.getInstance().removeListener(bookId, this);
                ((BookRepository) this.dispatcher.secondary).updateDownloadStatus(this.book, DownloadStatus.DOWNLOAD_STATUS_FAILED, 0, new Date(0L));
                return;
        }
    }

    @Override // app.download.DownloadListener
    public void onSuccess(String bookId) {
        switch (this.kind) {
            case 1:
                // Shelf bookkeeping runs before the callers are told, so they find the final
                // status already written.
                handleSuccess(bookId);
                BookDownloadController controller = (BookDownloadController) this.source;
                DownloadEventListener downloadEventListener = (DownloadEventListener) controller.listener;
                Book downloadedBook = (Book) controller.holder;
                if (downloadEventListener != null) {
                    downloadEventListener.onDownloadSucceeded(downloadedBook);
                }
                AccountPrefs prefs = (AccountPrefs) controller.prefsListener;
                if (prefs != null) {
                    prefs.onDownloadSucceeded(downloadedBook);
                    return;
                }
                return;
            default:
                handleSuccess(bookId);
                return;
        }
    }

    @Override // app.download.DownloadListener
    public final void onProgress(int progress, long size, String bookId) {
        ((BookRepository) this.dispatcher.secondary).updateDownloadStatus(this.book, DownloadStatus.DOWNLOAD_STATUS_RUNNING, progress, new Date(0L));
    }

    @Override // app.download.DownloadListener
    public final void onPending(String bookId, boolean remote, boolean sdCard) {
        // handleDownloaded unlocks and saves this.book first, then the source book is locked and
        // saved; when both are the same object the stored state ends locked.
        switch (this.kind) {
            case 0:
                handleDownloaded(bookId, remote, sdCard);
                ((SyncedBook) this.source).locked = true;
                AppContainer.readerPrefs.saveUserBook((SyncedBook) this.source);
                return;
            default:
                handleDownloaded(bookId, remote, sdCard);
                // Under kind 1 the controller's book is locked, and it must be a SyncedBook or the
                // cast fails.
                SyncedBook syncedBook = (SyncedBook) ((Book) ((BookDownloadController) this.source).holder);
                syncedBook.locked = true;
                AppContainer.readerPrefs.saveUserBook(syncedBook);
                return;
        }
    }

    @Override // app.download.DownloadListener
    public final void onErrorCode(int i, String bookId) {
        switch (this.kind) {
            case 0:
                handleFailure(i, bookId);
                // Kind 0's counter callback is kind 2, which resets the SyncedBook held in source.
                AppContainer.imageLoader.requestCounter(((SyncedBook) this.source).id, new DownloadResultCallback(this, 2));
                return;
            default:
                handleFailure(i, bookId);
                // The counter request is sent for every error code, even when a retry follows; its
                // kind-0 callback resets the controller's book if the server answers true.
                AppContainer.imageLoader.requestCounter(((Book) ((BookDownloadController) this.source).holder).id, new DownloadResultCallback(this, 0));
                // A download that failed without the remote link is started again through the
                // dispatcher with true as its third argument, keeping the SD choice and
                // AccountPrefs; the failure reaches the listeners only from a controller whose
                // remoteLink is already true.
                if (!((BookDownloadController) this.source).remoteLink) {
                    BookDownloadController controller = (BookDownloadController) this.source;
                    AccountPrefs prefs = (AccountPrefs) controller.prefsListener;
                    ((ShelfDispatcher) controller.dispatcher).downloadBook((Book) controller.holder, (DownloadEventListener) controller.listener, true, ((BookDownloadController) this.source).storageSd, prefs);
                    return;
                }
                BookDownloadController failedController = (BookDownloadController) this.source;
                DownloadEventListener downloadEventListener = (DownloadEventListener) failedController.listener;
                Book failedBook = (Book) failedController.holder;
                if (downloadEventListener != null) {
                    downloadEventListener.onDownloadFailed(failedBook, i);
                }
                AccountPrefs failedPrefs = (AccountPrefs) failedController.prefsListener;
                if (failedPrefs != null) {
                    failedPrefs.onDownloadFailed(failedBook, i);
                    return;
                }
                return;
        }
    }

    @Override // app.download.DownloadListener
    public void onCancelled(String uid) {
        // Cancellation is handled the same way under both kinds, and no caller is notified.
        switch (this.kind) {
            case 1:
                handleCancel(uid);
                Object prefs = ((BookDownloadController) this.source).prefsListener;
                return;
            default:
                handleCancel(uid);
                return;
        }
    }

    @Override // app.download.DownloadListener
    public void onError(String bookId) {
        switch (this.kind) {
            // Under kind 1 an error is reported to the callers as removed storage, after the book
            // is marked failed and a kind-1 counter request is sent.
            case 1:
                handleError(bookId);
                AppContainer.imageLoader.requestCounter(((Book) ((BookDownloadController) this.source).holder).id, new DownloadResultCallback(this, 1));
                BookDownloadController controller = (BookDownloadController) this.source;
                DownloadEventListener downloadEventListener = (DownloadEventListener) controller.listener;
                Book erroredBook = (Book) controller.holder;
                if (downloadEventListener != null) {
                    downloadEventListener.onStorageRemoved(erroredBook);
                }
                AccountPrefs prefs = (AccountPrefs) controller.prefsListener;
                if (prefs != null) {
                    prefs.onStorageRemoved(erroredBook);
                    return;
                }
                return;
            default:
                handleError(bookId);
                return;
        }
    }

    /**
     * Ends the download as cancelled, with zero progress and the epoch date.
     */
    public final void handleCancel(String bookId) {
        AppComponent.getInstance().removeListener(bookId, this);
        // The service stored the cancelled book as not stored; the shelf's copy saved here follows.
        this.book.storageType = StorageType.NONE;
        ((BookRepository) this.dispatcher.secondary).updateDownloadStatus(this.book, DownloadStatus.DOWNLOAD_STATUS_CANCELED, 0, new Date(0L));
    }

    /**
     * Used by error-code events; the code itself is not written to the shelf.
     */
    public final void handleFailure(int i, String bookId) {
        AppComponent.getInstance().removeListener(bookId, this);
        ((BookRepository) this.dispatcher.secondary).updateDownloadStatus(this.book, DownloadStatus.DOWNLOAD_STATUS_FAILED, 0, new Date(0L));
    }

    /**
     * The file is in place but the download has not finished: the book is unlocked, hidden when
     * remote is true, stored as SDCARD or LOCAL, saved, and kept at RUNNING with progress 0 until
     * onSuccess; remote false and sdCard true give hidden false and SDCARD.
     */
    public final void handleDownloaded(String bookId, boolean remote, boolean sdCard) {
        Book book2 = this.book;
        ((SyncedBook) book2).locked = false;
        ((SyncedBook) book2).hidden = remote;
        book2.storageType = sdCard ? StorageType.SDCARD : StorageType.LOCAL;
        AppContainer.readerPrefs.saveUserBook((SyncedBook) book2);
        ((BookRepository) this.dispatcher.secondary).updateDownloadStatus(book2, DownloadStatus.DOWNLOAD_STATUS_RUNNING, 0, new Date(0L));
    }

    public final void handleSuccess(String bookId) {
        AppComponent.getInstance().removeListener(bookId, this);
        // The service stored the new storage format with the success; the shelf's copy saved here
        // must not put the old one back.
        this.book.storageFormatVersion = 1;
        ((BookRepository) this.dispatcher.secondary).updateDownloadStatus(this.book, DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL, 100, new Date());
        // A book waiting in the to_update_collection section leaves it once the new copy is
        // downloaded.
        if (((BookRepository) this.dispatcher.secondary).findSectionById("to_update_collection").containsBook(this.book.id)) {
            ((BookRepository) this.dispatcher.secondary).removeItem(this.book, ((BookRepository) this.dispatcher.secondary).findSectionById("to_update_collection"));
        }
    }

    /**
     * Same bookkeeping as handleFailure, used for error events.
     */
    public final void handleError(String bookId) {
        AppComponent.getInstance().removeListener(bookId, this);
        ((BookRepository) this.dispatcher.secondary).updateDownloadStatus(this.book, DownloadStatus.DOWNLOAD_STATUS_FAILED, 0, new Date(0L));
    }

    /**
     * Kind 0: book2 receives the status updates, while syncedBook is locked on pending events and
     * reset by kind-2 counter callbacks.
     */
    public BookDownloadListener(ShelfDispatcher shelfDispatcher, SyncedBook book2, SyncedBook syncedBook) {
        this(shelfDispatcher, book2);
        this.kind = 0;
        this.source = syncedBook;
    }

    /**
     * Kind 1: the dispatcher is taken from the controller, which therefore has to be in download
     * mode.
     */
    public BookDownloadListener(BookDownloadController bookDownloadController, Book book2) {
        this((ShelfDispatcher) bookDownloadController.dispatcher, book2);
        this.kind = 1;
        this.source = bookDownloadController;
    }

    /**
     * Both other constructors start here before setting kind and source.
     */
    public BookDownloadListener(ShelfDispatcher shelfDispatcher, Book book2) {
        this.dispatcher = shelfDispatcher;
        this.book = book2;
    }
}
