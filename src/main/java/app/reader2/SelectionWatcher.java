package app.reader2;

import android.view.MenuItem;
import android.widget.TextView;

import androidx.recyclerview.selection.SelectionTracker;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

/**
 * Selection observer of the annotation list: the first selected row opens the action mode, each
 * change shows the number of selected rows on its delete item, and an empty selection closes it.
 */
public final class SelectionWatcher extends SelectionTracker.SelectionObserver<String> {
    public final Object adapter;
    public final Object reader;
    public final int kind;

    public SelectionWatcher(AnnotationListFragment listFragment, AnnotationSelectionCallback callback) {
        kind = 0;
        this.adapter = listFragment;
        this.reader = callback;
    }

    @Override
    public void onSelectionChanged() {
        switch (kind) {
            default:
                AnnotationListFragment fragment = (AnnotationListFragment) adapter;
                SelectionTracker<String> tracker = fragment.selectionTracker;
                if (tracker.hasSelection()) {
                    // pendingSelection is set when the last action mode was closed.
                    if (fragment.actionMode == null || fragment.pendingSelection) {
                        fragment.requireActivity().startActionMode((AnnotationSelectionCallback) reader);
                    }
                    MenuItem deleteItem = fragment.actionMode != null
                            ? fragment.actionMode.getMenu().findItem(R.id.menu_delete_selected_annotation) : null;
                    if (deleteItem != null && deleteItem.getActionView() != null) {
                        ((TextView) deleteItem.getActionView().findViewById(R.id.badge_value))
                                .setText(String.valueOf(tracker.getSelection().size()));
                    }
                } else if (fragment.actionMode != null && !fragment.pendingSelection) {
                    fragment.actionMode.finish();
                }
                break;
        }
    }

    @Override
    public final void onSelectionRefresh() {
    }

    @Override
    public final void onSelectionRestored() {
    }
}
