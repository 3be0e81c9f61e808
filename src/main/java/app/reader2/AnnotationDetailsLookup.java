/*
 * Turns a touch on the annotation list into the row position and annotation id that the selection
 * library works with. It asks the RecyclerView for the row under the touch point, and asks the
 * shared AdapterKeyProvider for that row's key.
 */
package app.reader2;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Finds the annotation row under a touch of the annotation list, with its position and key.
 */
public final class AnnotationDetailsLookup extends ItemDetailsLookup<String> {
    public final RecyclerView recyclerView;
    public final AdapterKeyProvider keyProvider;

    public AnnotationDetailsLookup(RecyclerView recyclerView, AdapterKeyProvider keyProvider) {
        this.recyclerView = recyclerView;
        this.keyProvider = keyProvider;
    }

    @Override
    public ItemDetails<String> getItemDetails(MotionEvent event) {
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (child == null) {
            return null;
        }
        final int position = recyclerView.getChildAdapterPosition(child);
        // A row not yet bound to an adapter position, as during layout changes, yields no details,
        // so that touch selects nothing.
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        // Read once, so the returned details keep the position and key seen at the moment of the
        // touch.
        final String key = keyProvider.getKey(position);
        return new ItemDetails<String>() {
            @Override
            public int getPosition() {
                return position;
            }

            @Override
            public String getSelectionKey() {
                return key;
            }
        };
    }
}
