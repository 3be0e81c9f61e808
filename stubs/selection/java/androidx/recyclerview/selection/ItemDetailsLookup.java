// A stand-in for androidx recyclerview-selection written for this project: only the members the
// app calls, doing the same work.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

/**
 * Finds the item under a touch: its position and its selection key.
 */
public abstract class ItemDetailsLookup<K> {

    /** The item under the event, or null when the event is not over an item. */
    public abstract ItemDetails<K> getItemDetails(MotionEvent event);

    /** Position and selection key of one item. */
    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        public abstract K getSelectionKey();
    }
}
