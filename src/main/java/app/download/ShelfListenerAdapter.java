/*
 * Listens to shelf changes but acts on only one: when the user changes to a non-empty shelf id, it
 * asks the dispatcher to refresh that shelf. Every other callback does nothing.
 */
package app.download;

import android.text.TextUtils;

import app.annotation.ShelfDispatcher;
import app.shelf.ShelfListener;
import app.model.Book;
import app.model.BookShelf;

public final class ShelfListenerAdapter implements ShelfListener {

    /**
     * Receives the refresh request; set once at construction.
     */
    public final ShelfDispatcher dispatcher;

    public ShelfListenerAdapter(ShelfDispatcher shelfDispatcher) {
        this.dispatcher = shelfDispatcher;
    }

    @Override // app.shelf.ShelfListener
    public final void onCollectionsCleared() {
    }

    @Override // app.shelf.ShelfListener
    public final void onBooksCleared() {
    }

    @Override // app.shelf.ShelfListener
    public final void onBookInserted(BookShelf bookShelf, int i) {
    }

    @Override // app.shelf.ShelfListener
    public final void onCollectionRemoved(int i) {
    }

    @Override // app.shelf.ShelfListener
    public final void onUserChanged(String shelfId) {
        // TextUtils.isEmpty is true for both null and an empty string, so neither triggers a
        // refresh.
        if (!TextUtils.isEmpty(shelfId)) {
            this.dispatcher.refreshShelf(shelfId, false);
        }
    }

    @Override // app.shelf.ShelfListener
    public final void onShelfAdded(int i) {
    }

    @Override // app.shelf.ShelfListener
    public final void onBookAdded() {
    }

    @Override // app.shelf.ShelfListener
    public final void onBookChanged(Book book) {
    }

    @Override // app.shelf.ShelfListener
    public final void onBookRemoved(BookShelf bookShelf, int i) {
    }

    @Override // app.shelf.ShelfListener
    public final void onBookRemoved() {
    }
}
