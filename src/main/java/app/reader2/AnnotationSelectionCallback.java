/*
 * Action mode for multi-selecting rows in AnnotationListFragment. It can select every filtered
 * annotation or handle the delete action on the selected ones. It keeps the fragment's actionMode
 * and pendingSelection flags in step with the mode's lifecycle, so the selection observer knows
 * whether a new mode must be started.
 */
package app.reader2;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.model.Annotation;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AnnotationSelectionCallback implements ActionMode.Callback {
    public final AnnotationListFragment fragment;

    public AnnotationSelectionCallback(AnnotationListFragment listFragment) {
        this.fragment = listFragment;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        AnnotationListFragment a = fragment;

        switch (item.getItemId()) {
            case R.id.menu_select_all_annotation:
                // Only rows in the current filter are selected, so annotations hidden by a
                // category toggle stay unselected.
                for (Annotation annotation : a.filteredAnnotations) {
                    a.selectionTracker.select(annotation.id);
                }
                break;

            case R.id.menu_delete_selected_annotation:
                a.selectionTracker.getClass();
                List<Annotation> removed = new ArrayList<>();

                // Each selected row gets a fresh modifiedAt stamp before persistAnnotation and is
                // then deselected, so the tracker's count falls as the loop goes.
                for (Annotation annotation : a.filteredAnnotations) {
                    if (a.selectionTracker.isSelected(annotation.id)) {
                        removed.add(annotation);
                        annotation.modifiedAt = (new Date()).getTime();
                        a.annotations.persistAnnotation(annotation);
                        a.selectionTracker.deselect(annotation.id);
                    }
                }

                // Removal waits until after the loop, because removing from filteredAnnotations
                // inside its own for-each would break the iteration.
                a.filteredAnnotations.removeAll(removed);

                a.adapter.setItems(a.filteredAnnotations);
                // adapter.items is read after setItems, so removing every visible row shows the
                // empty view.
                a.emptyView.setVisibility(a.adapter.items.size() < 1 ? View.VISIBLE : View.GONE);
                // Ending the mode runs onDestroyActionMode, which clears any selection still left.
                mode.finish();
                break;
        }

        return false;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        AnnotationListFragment e = fragment;
        e.actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.action_mode_annotation_selection_menu, menu);
        MenuItem deleteItem = menu.findItem(R.id.menu_delete_selected_annotation);

        // The badge starts at 0; the selection observer writes the real count as rows are picked.
        if (deleteItem != null && deleteItem.getActionView() != null) {
            ((TextView) deleteItem.getActionView().findViewById(R.id.badge_value)).setText("0");
        }

        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        AnnotationListFragment a = fragment;
        a.selectionTracker.clearSelection();
        // True marks the mode as closed even though actionMode still points at it, so the next
        // selection starts a fresh mode instead of reusing this one.
        a.pendingSelection = true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Cleared each time the mode is prepared, so the observer treats the current mode as open.
        fragment.pendingSelection = false;
        return false;
    }

}
