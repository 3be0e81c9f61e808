/*
 * Click handler for the four filter buttons of a ResourceTableFragment. Mode 0 opens the chapter
 * spinner, mode 1 clears the chapter selection, mode 2 opens the type spinner, and any other mode
 * clears the type selection.
 */
package app.reader2;

import android.view.View;

public final class FilterClickListener implements View.OnClickListener {

    public final int size;
    public final ResourceTableFragment fragment;

    public FilterClickListener(ResourceTableFragment fragment, int size) {
        this.size = size;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        var resourceTableFragment = this.fragment;

        switch(size)
        {
            case 0:
                resourceTableFragment.chapterSpinner.performClick();
                return;

            case 1:
                resourceTableFragment.chapterSpinner.clearSelection();
                return;

            case 2:
                resourceTableFragment.typeSpinner.performClick();
                return;

            default:
                // Reached for mode 3, the clear-type button, and for any mode not listed above.
                resourceTableFragment.typeSpinner.clearSelection();
        }
    }
}
