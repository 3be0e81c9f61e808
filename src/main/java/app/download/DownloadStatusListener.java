/*
 * Mirrors download events onto one SyncedBook by setting its status and progress and saving it
 * through AppContainer.library.updateBook. Cancelled, failed, error, error-code and success events
 * are terminal: after saving, the listener removes itself from the registry for that book id.
 * Progress and pending events keep it registered. Removing itself inside a callback works because
 * ListenerDispatcher iterates over a copy of the listener list.
 */
package app.download;

import app.di.AppComponent;
import app.model.DownloadStatus;
import app.model.StorageType;
import app.model.SyncedBook;

public final class DownloadStatusListener implements DownloadListener {
    public final AppComponent registry;
    public final SyncedBook book;

    public DownloadStatusListener(AppComponent appComponent, SyncedBook syncedBook) {
        this.registry = appComponent;
        this.book = syncedBook;
    }

    @Override
    public final void onCancelled(String bookId) {
        SyncedBook syncedBook = this.book;
        syncedBook.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_CANCELED);
        // Cancelling resets progress to 0 before the book is saved; the failure callbacks below do
        // the same.
        syncedBook.setDownloadProgress(0.0f);
        AppContainer.library.updateBook(syncedBook);
        this.registry.removeListener(bookId, this);
    }

    @Override
    public final void onFailed(String bookId) {
        SyncedBook syncedBook = this.book;
        syncedBook.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_FAILED);
        syncedBook.setDownloadProgress(0.0f);
        AppContainer.library.updateBook(syncedBook);
        this.registry.removeListener(bookId, this);
    }

    @Override
    public final void onError(String bookId) {
        SyncedBook syncedBook = this.book;
        syncedBook.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_FAILED);
        syncedBook.setDownloadProgress(0.0f);
        AppContainer.library.updateBook(syncedBook);
        this.registry.removeListener(bookId, this);
    }

    @Override
    public final void onErrorCode(int errorCode, String bookId) {
        SyncedBook syncedBook = this.book;
        syncedBook.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_FAILED);
        syncedBook.setDownloadProgress(0.0f);
        AppContainer.library.updateBook(syncedBook);
        this.registry.removeListener(bookId, this);
    }

    @Override
    public final void onProgress(int progress, long length, String bookId) {
        SyncedBook syncedBook = this.book;
        syncedBook.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_RUNNING);
        // The int percentage is widened to float, so 42 becomes 42.0f; length is not used.
        syncedBook.setDownloadProgress(progress);
        AppContainer.library.updateBook(syncedBook);
    }

    @Override
    public final void onSuccess(String bookId) {
        SyncedBook syncedBook = this.book;
        syncedBook.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL);
        // Success pins progress at 100 whatever value was reported last.
        syncedBook.setDownloadProgress(100.0f);
        AppContainer.library.updateBook(syncedBook);
        this.registry.removeListener(bookId, this);
    }

    @Override
    public final void onPending(String bookId, boolean hidden, boolean onSdCard) {
        SyncedBook syncedBook = this.book;
        syncedBook.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_PENDING);
        syncedBook.setDownloadProgress(0.0f);
        // Pending also records visibility and storage: onSdCard true selects SDCARD and false
        // selects LOCAL.
        syncedBook.hidden = hidden;
        syncedBook.storageType = onSdCard ? StorageType.SDCARD : StorageType.LOCAL;
        AppContainer.library.updateBook(syncedBook);
    }
}
