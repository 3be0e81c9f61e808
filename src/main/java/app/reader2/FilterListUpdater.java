/*
 * Reacts to a change in a ResourceTableFragment filter spinner. It copies the spinner's selected
 * strings into selectedChapters or selectedTypes and shows or hides the matching clear button. It
 * then rebuilds the list through initList. Both branches follow the same rules, so the chapter and
 * type filters behave alike.
 */
package app.reader2;

import android.view.View;

import app.filter.FilterListener;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.LinkedList;

public final class FilterListUpdater implements FilterListener {
    public final int size;
    public final ResourceTableFragment fragment;

    public FilterListUpdater(ResourceTableFragment fragment, int size) {
        this.size = size;
        this.fragment = fragment;
    }

    @Override
    public final void onFilterChanged() {
        ResourceTableFragment resourceTableFragment = this.fragment;

        // Any nonzero mode, as used by chapterFilterListener, updates the chapter filter. Mode 0,
        // used by typeFilterListener, updates the type filter.
        if(size != 0)
        {
            String s = resourceTableFragment.requireContext().getString(R.string.resource_list_all_chapters);
            LinkedList chapterAux = resourceTableFragment.chapterSpinner.getSelectedStrings();

            // An empty selection keeps the previous selectedChapters unchanged, but the list below
            // is still rebuilt.
            if(chapterAux.size() > 0)
            {
                resourceTableFragment.selectedChapters = chapterAux;
                // The clear button is offered only for a concrete choice, one that holds neither
                // the all-chapters label nor an empty string.
                if(!chapterAux.contains(s) && !resourceTableFragment.selectedChapters.contains(""))
                {
                    resourceTableFragment.clearChapterButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Any selection that includes the all-chapters label or "" collapses to the
                    // single entry "". For example, the label plus one chapter becomes [""], and
                    // the clear button is hidden.
                    resourceTableFragment.selectedChapters.clear();
                    resourceTableFragment.selectedChapters.add("");
                    resourceTableFragment.clearChapterButton.setVisibility(View.GONE);
                }
            }
            // Rebuilds the adapter from the updated selectedChapters and the current
            // selectedTypes.
            resourceTableFragment.initList();
        }
        else
        {
            String s = resourceTableFragment.requireContext().getString(R.string.resource_list_all_types);
            LinkedList typeAux = resourceTableFragment.typeSpinner.getSelectedStrings();
            // Same rules as the chapter branch, applied with the all-types label, selectedTypes
            // and clearTypeButton.
            if(typeAux.size() > 0)
            {
                resourceTableFragment.selectedTypes = typeAux;
                if(!typeAux.contains(s) && !resourceTableFragment.selectedTypes.contains(""))
                {
                    resourceTableFragment.clearTypeButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    resourceTableFragment.selectedTypes.clear();
                    resourceTableFragment.selectedTypes.add("");
                    resourceTableFragment.clearTypeButton.setVisibility(View.GONE);
                }
            }
            resourceTableFragment.initList();
        }
    }
}
