/*
 * Fans each download event out to every listener registered for the book id in
 * registry.listenersByBook. A null map, or a book with no entry, makes the call a no-op. Each
 * method iterates over a fresh ArrayList copy, so a listener such as DownloadStatusListener can
 * remove itself during the callback without a ConcurrentModificationException, and listeners added
 * during dispatch wait for the next event. onCancelled, onProgress, onErrorCode, onSuccess and
 * onPending are synchronized on this dispatcher; onFailed and onError are not.
 */
package app.download;

import app.di.AppComponent;

import java.util.ArrayList;
import java.util.Collection;

public final class ListenerDispatcher implements DownloadListener {
    public final AppComponent registry;

    public ListenerDispatcher(AppComponent appComponent) {
        this.registry = appComponent;
    }

    @Override
    public final synchronized void onCancelled(String bookId) {
        AppComponent appComponent = this.registry;
        // Both checks are needed: the map may be unset, and get returns null for a book with no
        // listeners.
        if (!(appComponent.listenersByBook == null || appComponent.listenersByBook.get(bookId) == null)) {
            // The copy is a snapshot; with listeners A and B, A removing itself does not stop B
            // from being called.
            for (DownloadListener downloadListener : new ArrayList<DownloadListener>((Collection) appComponent.listenersByBook.get(bookId))) {
                downloadListener.onCancelled(bookId);
            }
        }
    }

    @Override
    public final void onFailed(String bookId) {
        AppComponent appComponent = this.registry;
        if (!(appComponent.listenersByBook == null || appComponent.listenersByBook.get(bookId) == null)) {
            for (DownloadListener downloadListener : new ArrayList<DownloadListener>((Collection) appComponent.listenersByBook.get(bookId))) {
                downloadListener.onFailed(bookId);
            }
        }
    }

    @Override
    public final void onError(String bookId) {
        AppComponent appComponent = this.registry;
        if (!(appComponent.listenersByBook == null || appComponent.listenersByBook.get(bookId) == null)) {
            for (DownloadListener downloadListener : new ArrayList<DownloadListener>((Collection) appComponent.listenersByBook.get(bookId))) {
                downloadListener.onError(bookId);
            }
        }
    }

    @Override
    public final synchronized void onProgress(int progress, long length, String bookId) {
        AppComponent appComponent = this.registry;
        if (!(appComponent.listenersByBook == null || appComponent.listenersByBook.get(bookId) == null)) {
            for (DownloadListener downloadListener : new ArrayList<DownloadListener>((Collection) appComponent.listenersByBook.get(bookId))) {
                // Progress and length pass through unchanged, and each listener interprets them
                // itself.
                downloadListener.onProgress(progress, length, bookId);
            }
        }
    }

    @Override
    public final synchronized void onErrorCode(int errorCode, String bookId) {
        AppComponent appComponent = this.registry;
        if (!(appComponent.listenersByBook == null || appComponent.listenersByBook.get(bookId) == null)) {
            for (DownloadListener downloadListener : new ArrayList<DownloadListener>((Collection) appComponent.listenersByBook.get(bookId))) {
                downloadListener.onErrorCode(errorCode, bookId);
            }
        }
    }

    @Override
    public final synchronized void onSuccess(String bookId) {
        AppComponent appComponent = this.registry;
        if (!(appComponent.listenersByBook == null || appComponent.listenersByBook.get(bookId) == null)) {
            for (DownloadListener downloadListener : new ArrayList<DownloadListener>((Collection) appComponent.listenersByBook.get(bookId))) {
                downloadListener.onSuccess(bookId);
            }
        }
    }

    @Override
    public final synchronized void onPending(String bookId, boolean hidden, boolean onSdCard) {
        AppComponent appComponent = this.registry;
        if (!(appComponent.listenersByBook == null || appComponent.listenersByBook.get(bookId) == null)) {
            for (DownloadListener downloadListener : new ArrayList<DownloadListener>((Collection) appComponent.listenersByBook.get(bookId))) {
                // hidden and onSdCard are forwarded unchanged to each listener.
                downloadListener.onPending(bookId, hidden, onSdCard);
            }
        }
    }
}
