package app.shelf;

import app.model.Book;
import app.model.BookShelf;

/**
 * Events of the shelf repository (app.shelf.view.BookRepository), sent by the repository and by
 * ShelfDispatcher while it rebuilds the shelf; the shelf fragment and the dispatcher's observer
 * listen to them.
 */
public interface ShelfListener {

    /** All collections were removed. */
    void onCollectionsCleared();

    /** All books were removed. */
    void onBooksCleared();

    /** A book was put in the repository. */
    void onBookAdded();

    /** A book was taken out of the repository. */
    void onBookRemoved();

    /** The repository now holds the shelf of another user. */
    void onUserChanged(String userId);

    /** The collection at this index was removed. */
    void onCollectionRemoved(int index);

    /** A collection was added at this index. */
    void onShelfAdded(int index);

    /** A book was inserted into a collection at this position. */
    void onBookInserted(BookShelf shelf, int position);

    /** A book was removed from a collection; position is its former place. */
    void onBookRemoved(BookShelf shelf, int position);

    /** A book's state (download status, storage) changed. */
    void onBookChanged(Book book);
}
