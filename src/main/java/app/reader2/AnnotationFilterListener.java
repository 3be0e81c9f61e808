/*
 * Filter toggle for AnnotationListFragment. Each instance is bound to one category by kind. When
 * its button becomes checked, it replaces the fragment's filtered list with that category and
 * pushes the list into the adapter. It also swaps in the matching empty-state message and shows
 * the empty view only when no rows remain. Unchecking does nothing, so the list changes only when
 * some toggle turns on. It writes the fragment's filteredAnnotations, adapter and empty view
 * directly, which is the same state the selection action mode reads.
 */
package app.reader2;

import android.view.View;
import android.widget.CompoundButton;

import app.model.AnnotationType;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public final class AnnotationFilterListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Category selector: 0 all, 1 text, 2 audio, 3 bookmark; any other value, negative ones
     * included, means highlights.
     */
    public final int kind;
    public final AnnotationListFragment owner;

    public AnnotationFilterListener(AnnotationListFragment listFragment, int kind) {
        this.kind = kind;
        this.owner = listFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AnnotationListFragment fragment = owner;
        switch (kind) {
            case 0:
                // Only a change to checked reloads the list; a false value leaves the current list
                // in place.
                if (isChecked) {
                    // listAllAnnotations ignores category. The result is kept on the fragment
                    // because select-all and delete in the action mode iterate this same list.
                    fragment.filteredAnnotations = fragment.annotations.listAllAnnotations();
                    fragment.adapter.setItems(fragment.filteredAnnotations);
                    // setItems alone does not redraw; notifyDataSetChanged makes the list show the
                    // new rows.
                    fragment.adapter.notifyDataSetChanged();
                    fragment.noAnnotationText.setText(R.string.reader_annotation_list_no_annotation_message);
                    // The count is read back from adapter.items after setItems, so a category with
                    // zero entries, e.g. no audio annotations, shows the empty view with the audio
                    // message.
                    fragment.emptyView.setVisibility(fragment.adapter.items.size() < 1 ?
                            View.VISIBLE : View.GONE);
                }
                break;
            case 1:
                if (isChecked) {
                    fragment.filteredAnnotations = fragment.annotations.filterByCategory(AnnotationType.TEXT);
                    fragment.adapter.setItems(fragment.filteredAnnotations);
                    fragment.adapter.notifyDataSetChanged();
                    fragment.noAnnotationText.setText(R.string.reader_annotation_list_no_text_annotation_message);
                    fragment.emptyView.setVisibility(fragment.adapter.items.size() < 1 ?
                            View.VISIBLE : View.GONE);
                }
                break;
            case 2:
                if (isChecked) {
                    fragment.filteredAnnotations = fragment.annotations.filterByCategory(AnnotationType.AUDIO);
                    fragment.adapter.setItems(fragment.filteredAnnotations);
                    fragment.adapter.notifyDataSetChanged();
                    fragment.noAnnotationText.setText(R.string.reader_annotation_list_no_audio_annotation_message);
                    fragment.emptyView.setVisibility(fragment.adapter.items.size() < 1 ?
                            View.VISIBLE : View.GONE);
                }
                break;
            case 3:
                if (isChecked) {
                    fragment.filteredAnnotations = fragment.annotations.filterByCategory(AnnotationType.BOOKMARK);
                    fragment.adapter.setItems(fragment.filteredAnnotations);
                    fragment.adapter.notifyDataSetChanged();
                    fragment.noAnnotationText.setText(R.string.reader_annotation_list_no_bookmark_message);
                    fragment.emptyView.setVisibility(fragment.adapter.items.size() < 1 ?
                            View.VISIBLE : View.GONE);
                }
                break;
            // Reached for kind 4 and for every other value outside 0 to 3.
            default:
                if (isChecked) {
                    fragment.filteredAnnotations = fragment.annotations.filterByCategory(AnnotationType.HIGHLIGHT);
                    fragment.adapter.setItems(fragment.filteredAnnotations);
                    fragment.adapter.notifyDataSetChanged();
                    fragment.noAnnotationText.setText(R.string.reader_annotation_list_no_highlight_message);
                    fragment.emptyView.setVisibility(fragment.adapter.items.size() < 1 ?
                            View.VISIBLE : View.GONE);
                }
                break;
        }
    }
}
