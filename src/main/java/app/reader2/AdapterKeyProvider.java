/*
 * Maps list positions to annotation ids and back for the RecyclerView selection library, reading
 * the items of whatever adapter is set in the adapter field; until one is set, there are no keys
 * and no positions.
 */
package app.reader2;

import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Annotation;
import app.reader.adapter.AnnotationListAdapter;

/**
 * Selection keys of the annotation list: the id of the annotation shown at each position.
 */
public final class AdapterKeyProvider extends ItemKeyProvider<String> {
    public AnnotationListAdapter adapter;

    public AdapterKeyProvider() {
        // The mapped scope lets the selection library ask for the key of any position, not only of
        // rows on screen.
        super(SCOPE_MAPPED);
    }

    @Override
    public String getKey(int position) {
        if (adapter == null || adapter.items == null || position < 0 || position >= adapter.items.size()) {
            return null;
        }
        return ((Annotation) adapter.items.get(position)).id;
    }

    @Override
    public int getPosition(String key) {
        if (adapter != null && adapter.items != null) {
            for (int i = 0; i < adapter.items.size(); i++) {
                // Linear scan, first match wins; an id no longer in the list gives NO_POSITION.
                if (key.equals(((Annotation) adapter.items.get(i)).id)) {
                    return i;
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
