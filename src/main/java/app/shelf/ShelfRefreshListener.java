package app.shelf;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Ties a refresh gesture to its shelf fragment; the fragment creates a new one at each resume.
 */
public final class ShelfRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final ShelfFragment shelf;

    public ShelfRefreshListener(final ShelfFragment shelf) {
        super();
        this.shelf = shelf;
    }


    /** A swipe on the shelf asks the host for an account sync. */
    @Override
    public final void onRefresh() {
        this.shelf.host.setBusy(true);
    }
}
