/*
 * Runs on the UI thread to report one book inserted into or removed from a shelf. Mode 0 signals a
 * one-item insert at position on that shelf's own adapter, and any other mode signals a one-item
 * removal. That adapter is looked up in the fragment's activeDownloads map by shelf id and skipped
 * when absent. Either way, the shelf's row in the main adapter is then redrawn.
 */
package app.shelf;

import java.util.ArrayList;

import app.model.BookShelf;
import app.shelf.view.BookRepository;

/** Applies a change inside one shelf to its books adapter and refreshes that shelf's row. */
public final class BookStatusRunnable implements Runnable {
    public final int mode;
    public final ShelfFragment shelf;
    public final BookShelf item;
    public final int position;

    public BookStatusRunnable(final ShelfFragment shelf, final BookShelf item, final int position, final int mode) {
        this.mode = mode;
        this.shelf = shelf;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (mode){
            case 0:
                if(this.shelf.activeDownloads.containsKey(this.item.id)) {
                    ((ShelfAdapter) this.shelf.activeDownloads.get(this.item.id)).notifyItemRangeInserted(this.position, 1);
                }
                // The row index is the shelf's place in the repository's item list, found by
                // equals; indexOf returns -1 if the shelf is not there.
                this.shelf.shelfAdapter.notifyItemChanged(((ArrayList) ((BookRepository) this.shelf.downloadController.secondary).items).indexOf(this.item), null);
                return;
            default:
                if(this.shelf.activeDownloads.containsKey(this.item.id)) {
                    ((ShelfAdapter) this.shelf.activeDownloads.get(this.item.id)).notifyItemRangeRemoved(this.position, 1);
                }
                this.shelf.shelfAdapter.notifyItemChanged(((ArrayList) ((BookRepository) this.shelf.downloadController.secondary).items).indexOf(this.item), null);
                return;
        }
    }
}
