package app.shelf;

import refresh.RefreshListener;

/**
 * Ties a refresh gesture to its shelf fragment; the fragment creates a new one at each resume.
 */
public final class ShelfRefreshListener implements RefreshListener {
    public final ShelfFragment shelf;

    public ShelfRefreshListener(final ShelfFragment shelf) {
        super();
        this.shelf = shelf;
    }

}
