/*
 * Deferred action on a BackgroundLoader's owner. Mode 0 asks the owner to load annotations, and
 * any other mode reveals its loading indicator.
 */
package app.reader2;

public final class DelayedActionRunnable implements Runnable {
    public final int size;
    public final BackgroundLoader loader;

    public DelayedActionRunnable(BackgroundLoader loader, int size) {
        this.size = size;
        this.loader = loader;
    }

    @Override
    public final void run() {
        BackgroundLoader backgroundLoader = this.loader;

        if (size != 0) {
            // 0 is View.VISIBLE.
            backgroundLoader.owner.loadingIndicator.setVisibility(0);
            return;
        }
        backgroundLoader.owner.loadAnnotations();
    }
}
