/*
 * Full-refresh runnable posted by ShelfFragment's listener callbacks. Modes 0, 1 and 2 (books
 * cleared, book added, book removed) only call notifyDataSetChanged. Mode 3 (user changed), mode 4
 * (collections cleared) and any other value take the same refresh and also clear activeDownloads.
 */
package app.shelf;

/** Refreshes the whole shelf adapter on the UI thread; modes 3 and above also drop the per-shelf adapters. */
public final class ShelfActionRunnable implements Runnable {
    public final int mode;
    public final ShelfFragment shelf;

    public ShelfActionRunnable(final ShelfFragment shelf, final int mode) {
        this.mode = mode;
        this.shelf = shelf;
    }

    @Override
    public final void run() {
        switch (mode){
            case 0:
                this.shelf.shelfAdapter.notifyDataSetChanged();
                return;
            case 1:
                this.shelf.shelfAdapter.notifyDataSetChanged();
                return;
            case 2:
                this.shelf.shelfAdapter.notifyDataSetChanged();
                return;
            case 3:
                this.shelf.shelfAdapter.notifyDataSetChanged();
                this.shelf.activeDownloads.clear();
                return;
            default:
                this.shelf.shelfAdapter.notifyDataSetChanged();
                this.shelf.activeDownloads.clear();
                return;
        }
    }
}
