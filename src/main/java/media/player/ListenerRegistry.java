/*
 * Holds a shared listener list together with a window index and period id. It dispatches a chunk
 * event to each listener through that listener's own handler.
 */
package media.player;

import androidx.appcompat.app.r_2;

import playback.AudioChannelMapper;
import playback.ChunkSink;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import source.ComparatorItem;
import source.ListenerEntry;

public final class ListenerRegistry {

    public final CopyOnWriteArrayList listeners;

    public final int windowIndex;

    public final ComparatorItem mediaPeriodId;

    public ListenerRegistry(CopyOnWriteArrayList listeners, int windowIndex, ComparatorItem mediaPeriodId) {
        this.listeners = listeners;
        this.windowIndex = windowIndex;
        this.mediaPeriodId = mediaPeriodId;
    }

    public void notifyListeners(ChunkSink chunkSink) {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed during
        // dispatch do not disturb this loop.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ListenerEntry entry = (ListenerEntry) it.next();
            r_2 runnable = new r_2(chunkSink, 10, entry.listener);
            AudioChannelMapper.post(entry.handler, runnable);
        }
    }
}
