/*
 * Ends a sync step: mode 0 forwards refresh() to the shared ReaderPrefs, and any other mode moves
 * the SlideshowSync walk to its next lower index.
 */
package app.sync;

import app.annotation.ReaderPrefs;
import app.callbacks2.ClickCallback;

public final class SyncCompletion implements ClickCallback {

    public final int decode;
    public final ReaderPrefs synchronization;

    public SyncCompletion(ReaderPrefs synchronization, int decode) {
        this.decode = decode;
        this.synchronization = synchronization;
    }

    @Override
    public void refresh() {

        switch (decode) {
            case 0:

                synchronization.refresh();
                break;

            default:

                // The walk ends with refresh() on the primary callback once cancelled or when
                // index drops below 0, e.g. from 0 to -1.
                final SlideshowSync sync = (SlideshowSync) synchronization.secondary;
                sync.index--;
                final ClickCallback callback = (ClickCallback) synchronization.primary;

                if (!sync.cancelled && (sync.index >= 0))
                    sync.syncSlideshow(callback);
                else
                    callback.refresh();
                break;
        }
    }
}
