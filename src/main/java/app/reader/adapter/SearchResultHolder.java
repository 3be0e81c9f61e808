/*
 * Caches the snippet TextView of one search result row, stored as its tag.
 */
package app.reader.adapter;

import android.widget.TextView;

public final class SearchResultHolder {
    public TextView snippetView;

    public SearchResultHolder() {
    }
}
