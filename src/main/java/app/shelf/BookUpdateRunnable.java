package app.shelf;

import java.util.ArrayList;

import app.model.Book;
import app.model.BookShelf;
import app.shelf.view.BookRepository;

/** Redraws the rows of one book, in every shelf that holds it, on the UI thread. */
public final class BookUpdateRunnable implements Runnable {
    public final ShelfFragment shelf;
    public final int mode;
    public final Book book;

    public BookUpdateRunnable(final ShelfFragment shelf, final int mode, final Book book) {
        this.shelf = shelf;
        this.mode = mode;
        this.book = book;
    }

    @Override
    public final void run() {
        // Only shelves with a cached books adapter are on screen; the others bind the new state
        // when they are shown.
        for (BookShelf bookShelf : (ArrayList<BookShelf>) ((BookRepository) this.shelf.downloadController.secondary).items) {
            ShelfAdapter adapter = (ShelfAdapter) this.shelf.activeDownloads.get(bookShelf.id);
            // indexOf relies on Book.equals and gives -1 where the shelf lacks the book. A book in
            // three shelves is redrawn three times.
            int position = bookShelf.books.indexOf(this.book);
            if (adapter != null && position >= 0) {
                // Only that row is rebound; the other rows are left as they are.
                adapter.notifyItemChanged(position);
            }
        }
    }
}
