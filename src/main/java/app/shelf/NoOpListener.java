package app.shelf;

/**
 * Implémentation par défaut qui ne fait rien.
 */
public final class NoOpListener
        implements ShelfActions {

    /**
     * Every method ignores its arguments and does nothing, so this can stand in wherever a
     * ShelfActions is required.
     */
    @Override
    public final void setRefreshListener(ShelfRefreshListener refreshListener) {
        /* nop */
    }

    @Override
    public final void onRefresh() {
        /* nop */
    }

    @Override
    public final void setBusy(boolean isBusy) {
        /* nop */
    }

}
