/*
 * Posted by ShelfFragment when a shelf is added (mode 0) or removed (mode 1). An add inserts one
 * row at position. Any other mode removes one row there and also empties activeDownloads, so no
 * per-shelf adapter stays mapped after the shelf list shifts.
 */
package app.shelf;

/** Applies a change of one shelf position to the shelf adapter on the UI thread. */
public final class ShelfUpdateRunnable implements Runnable {
    public final int mode;
    public final ShelfFragment shelf;
    public final int position;

    public ShelfUpdateRunnable(final ShelfFragment shelf, final int position, final int mode) {
        this.mode = mode;
        this.shelf = shelf;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (mode){
            case 0:
                this.shelf.shelfAdapter.notifyItemRangeInserted(this.position, 1);
                return;
            default:
                this.shelf.shelfAdapter.notifyItemRangeRemoved(this.position, 1);
                this.shelf.activeDownloads.clear();
                return;
        }
    }
}
