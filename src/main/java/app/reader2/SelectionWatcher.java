package app.reader2;

import app.model.Annotation;

import app.reader.adapter.AnnotationListAdapter;
import app.reader.http.ReaderHolder;

import java.util.Objects;

import selection.SelectionState;

/**
 * Selection listener; kind 0 comes from the list constructor and ignores changes, kind 1 redraws
 * the changed row.
 */
public final class SelectionWatcher {
    public final Object adapter;
    public final Object reader;
    public final int kind;

    public SelectionWatcher(AnnotationListFragment listFragment, AnnotationSelectionCallback callback) {
        kind = 0;
        this.adapter = listFragment;
        this.reader = callback;
    }

    public void onSelectionChanged(Object o) {

        switch (kind) {
            case 1:
                ReaderHolder holder = (ReaderHolder) reader;
                holder.getClass();
                String annotationId = (String) o;
                // Stays -1 when the id is not in the list, and then no row is notified.
                int itemIndex = -1;

                for (int i = 0; i < ((AnnotationListAdapter) holder.listAdapter).items.size(); i++) {
                    if (annotationId.equals(((Annotation) ((AnnotationListAdapter) holder.listAdapter).items.get(i)).id)) {
                        itemIndex = i;
                        break;
                    }
                }

                if (itemIndex < 0) {
                    Objects.toString(o);
                } else {
                    ((androidx.recyclerview.widget.b0) adapter).g.d(itemIndex, "Selection-Changed");
                }

                break;
            default:
                break;
        }
    }

    public final void onSelectionCleared(Object o) {
    }

    public final void onReset() {
    }

    public SelectionWatcher(SelectionState state, ReaderHolder holder, androidx.recyclerview.widget.b0 recyclerAdapter) {
        kind = 1;

        // Registers itself before the null checks, so a failed check still leaves it in the
        // listener list.
        state.listeners.add(this);
        androidx.appcompat.app.a_2.g(holder != null);
        androidx.appcompat.app.a_2.g(recyclerAdapter != null);

        reader = holder;
        adapter = recyclerAdapter;
    }
}
