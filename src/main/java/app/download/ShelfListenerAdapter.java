package app.download;

import android.text.TextUtils;

import app.annotation.ShelfDispatcher;
import app.events.ShelfListener;
import app.model.Book;
import app.model.BookShelf;

/**
 * Only shelf updates are acted on. Every other shelf event is ignored on purpose.
 */
public final class ShelfListenerAdapter implements ShelfListener {

    public final ShelfDispatcher dispatcher;

    public ShelfListenerAdapter(ShelfDispatcher shelfDispatcher) {
        this.dispatcher = shelfDispatcher;
    }

    @Override // app.events.ShelfListener
    public final void onStarted() {
    }

    @Override // app.events.ShelfListener
    public final void onFinished() {
    }

    @Override // app.events.ShelfListener
    public final void onShelfChanged(BookShelf bookShelf, int i) {
    }

    @Override // app.events.ShelfListener
    public final void onCountChanged(int i) {
    }

    @Override // app.events.ShelfListener
    public final void onShelfUpdated(String shelfId) {
        // A null or empty shelf id would name no shelf, so no refresh is requested.
        if (!TextUtils.isEmpty(shelfId)) {
            this.dispatcher.refreshShelf(shelfId, false);
        }
    }

    @Override // app.events.ShelfListener
    public final void onProgress(int i) {
    }

    @Override // app.events.ShelfListener
    public final void onCancelled() {
    }

    @Override // app.events.ShelfListener
    public final void onBookChanged(Book book) {
    }

    @Override // app.events.ShelfListener
    public final void onShelfRemoved(BookShelf bookShelf, int i) {
    }

    @Override // app.events.ShelfListener
    public final void onCompleted() {
    }
}
