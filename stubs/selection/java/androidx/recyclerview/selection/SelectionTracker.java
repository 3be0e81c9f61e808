// A stand-in for androidx recyclerview-selection written for this project: only the members the
// app calls, doing the same work.
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-selection of the items of a RecyclerView, by key. A long press on an item selects it;
 * while anything is selected, a tap on an item adds it to or removes it from the selection
 * instead of activating it. Rows whose state changes are rebound with the payload
 * {@link #SELECTION_CHANGED_MARKER}.
 */
public abstract class SelectionTracker<K> {
    public static final String SELECTION_CHANGED_MARKER = "Selection-Changed";

    public abstract void addObserver(SelectionObserver<K> observer);

    public abstract boolean hasSelection();

    public abstract Selection<K> getSelection();

    /** Deselects everything; true when something was selected. */
    public abstract boolean clearSelection();

    public abstract boolean isSelected(K key);

    /** True when the key was not selected before and now is. */
    public abstract boolean select(K key);

    /** True when the key was selected before and now is not. */
    public abstract boolean deselect(K key);

    public abstract void onSaveInstanceState(Bundle state);

    public abstract void onRestoreInstanceState(Bundle state);

    /** Told about selection changes. */
    public abstract static class SelectionObserver<K> {
        public void onItemStateChanged(K key, boolean selected) {
        }

        public void onSelectionRefresh() {
        }

        public void onSelectionChanged() {
        }

        public void onSelectionRestored() {
        }
    }

    /** Decides which items may be selected. */
    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(K key, boolean nextState);

        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    /** Builds a tracker bound to one RecyclerView and its adapter. */
    public static final class Builder<K> {
        private final String selectionId;
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private final StorageStrategy<K> storage;
        private SelectionPredicate<K> predicate = SelectionPredicates.createSelectAnything();

        public Builder(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                       ItemDetailsLookup<K> detailsLookup, StorageStrategy<K> storage) {
            this.selectionId = selectionId;
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
            this.storage = storage;
        }

        public Builder<K> withSelectionPredicate(SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        public SelectionTracker<K> build() {
            final Tracker<K> tracker = new Tracker<>(selectionId, recyclerView, keyProvider, predicate, storage);
            // Only touch long presses and taps are wired here. The library's build() also sets up
            // mouse input and band (rubber-band) selection, which this stub lacks.
            recyclerView.addOnItemTouchListener(new TouchHandler<>(tracker, recyclerView, detailsLookup));
            return tracker;
        }
    }

    private static final class Tracker<K> extends SelectionTracker<K> {
        private final String selectionId;
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final SelectionPredicate<K> predicate;
        private final StorageStrategy<K> storage;
        private final Selection<K> selection = new Selection<>();
        private final List<SelectionObserver<K>> observers = new ArrayList<>();

        Tracker(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                SelectionPredicate<K> predicate, StorageStrategy<K> storage) {
            this.selectionId = selectionId;
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.predicate = predicate;
            this.storage = storage;
        }

        @Override
        public void addObserver(SelectionObserver<K> observer) {
            // The library rejects a null observer with an IllegalArgumentException. This stub adds
            // it as is, so the error only shows later, when itemChanged or selectionChanged
            // notifies the observers.
            observers.add(observer);
        }

        @Override
        public boolean hasSelection() {
            return !selection.isEmpty();
        }

        @Override
        public Selection<K> getSelection() {
            return selection;
        }

        @Override
        public boolean clearSelection() {
            if (selection.isEmpty()) {
                return false;
            }
            List<K> cleared = new ArrayList<>(selection.keys);
            selection.keys.clear();
            for (K key : cleared) {
                itemChanged(key, false);
            }
            selectionChanged();
            return true;
        }

        @Override
        public boolean isSelected(K key) {
            return selection.contains(key);
        }

        @Override
        public boolean select(K key) {
            if (selection.contains(key) || !predicate.canSetStateForKey(key, true)) {
                return false;
            }
            if (!predicate.canSelectMultiple() && !selection.isEmpty()) {
                clearSelection();
            }
            selection.keys.add(key);
            itemChanged(key, true);
            selectionChanged();
            return true;
        }

        @Override
        public boolean deselect(K key) {
            if (!selection.contains(key) || !predicate.canSetStateForKey(key, false)) {
                return false;
            }
            selection.keys.remove(key);
            itemChanged(key, false);
            selectionChanged();
            return true;
        }

        @Override
        public void onSaveInstanceState(Bundle state) {
            // Nothing is written for an empty selection.
            if (!selection.isEmpty()) {
                state.putBundle(stateKey(), storage.asBundle(selection.keys));
            }
        }

        @Override
        public void onRestoreInstanceState(Bundle state) {
            if (state == null) {
                return;
            }
            Bundle saved = state.getBundle(stateKey());
            if (saved == null) {
                return;
            }
            List<K> keys = storage.asKeys(saved);
            if (keys == null || keys.isEmpty()) {
                return;
            }
            for (K key : keys) {
                if (predicate.canSetStateForKey(key, true) && selection.keys.add(key)) {
                    itemChanged(key, true);
                }
            }
            for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
                observer.onSelectionRestored();
            }
            selectionChanged();
        }

        private String stateKey() {
            return "androidx.recyclerview.selection:" + selectionId;
        }

        private void itemChanged(K key, boolean selected) {
            for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
                observer.onItemStateChanged(key, selected);
            }
            // The row of the key, when it is in the adapter, is rebound to show its new state.
            int position = keyProvider.getPosition(key);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && position != RecyclerView.NO_POSITION && position < adapter.getItemCount()) {
                adapter.notifyItemChanged(position, SELECTION_CHANGED_MARKER);
            }
        }

        private void selectionChanged() {
            for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
                observer.onSelectionChanged();
            }
        }
    }

    /**
     * Long press selects the item under the finger; with a selection, a tap toggles the item
     * under it. The rest of a gesture that selected or toggled is kept from the rows, so the row
     * is not also clicked.
     */
    private static final class TouchHandler<K> extends GestureDetector.SimpleOnGestureListener
            implements RecyclerView.OnItemTouchListener {
        private final Tracker<K> tracker;
        private final ItemDetailsLookup<K> detailsLookup;
        private final GestureDetector detector;
        private boolean consumeGesture;

        TouchHandler(Tracker<K> tracker, RecyclerView recyclerView, ItemDetailsLookup<K> detailsLookup) {
            this.tracker = tracker;
            this.detailsLookup = detailsLookup;
            this.detector = new GestureDetector(recyclerView.getContext(), this);
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                consumeGesture = false;
            }
            detector.onTouchEvent(event);
            return consumeGesture;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            detector.onTouchEvent(event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                consumeGesture = false;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        /**
         * In the library, a drag that follows this long press extends the selection over the rows
         * the finger passes. This stub selects only the item that was pressed.
         */
        @Override
        public void onLongPress(MotionEvent event) {
            K key = keyAt(event);
            if (key != null) {
                tracker.select(key);
                consumeGesture = true;
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (!tracker.hasSelection()) {
                return false;
            }
            K key = keyAt(event);
            if (key == null) {
                return false;
            }
            if (tracker.isSelected(key)) {
                tracker.deselect(key);
            } else {
                tracker.select(key);
            }
            consumeGesture = true;
            return true;
        }

        private K keyAt(MotionEvent event) {
            ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(event);
            return details != null ? details.getSelectionKey() : null;
        }
    }
}
