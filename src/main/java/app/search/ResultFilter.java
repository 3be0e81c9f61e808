/*
 * Android Filter for SearchAutocompleteAdapter suggestions. Filter runs performFiltering on a
 * worker thread to build the matching items, and publishResults then installs them as the
 * adapter's items and notifies the views. On first use, the adapter's items are copied to
 * pendingItems under the adapter's lock, so every later filter searches that full copy and not an
 * earlier result. An item matches when its lowercase text, or that text after stripAccents, starts
 * with the query, or when any space-separated word of it does.
 */
package app.search;

import android.widget.BaseAdapter;
import android.widget.Filter;

import app.reader.adapter.SearchAutocompleteAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Index 1 filters SearchAutocompleteAdapter items. Index 0 was appcompat's cursor filter of the
 * search suggestions, which nothing in the app builds: left out (README).
 */
public final class ResultFilter extends Filter {


    @Override
    public CharSequence convertResultToString(Object obj) {
        CharSequence charsequence;

        charsequence = super.convertResultToString(obj);
        return charsequence;
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence charsequence) {
        switch (index) {
            default:
                Object item;
                int count;
                Filter.FilterResults filterresults = (new Filter.FilterResults());
                // pendingItems is filled only once, so every later pass searches this first full
                // copy.
                if (((SearchAutocompleteAdapter) adapter).pendingItems == null)
                        synchronized (((SearchAutocompleteAdapter) adapter).lock) {
                        ((SearchAutocompleteAdapter) adapter).pendingItems = new ArrayList(((SearchAutocompleteAdapter) adapter).items);
                    }
                // A null or empty query returns a copy of the whole list.
                if (charsequence != null && charsequence.length() != 0) {
                    // toLowerCase without a Locale uses the device's default locale for case
                    // mapping.
                    String query = charsequence.toString().toLowerCase();
                    ArrayList source = ((SearchAutocompleteAdapter) adapter).pendingItems;
                    int k;
                    count = source.size();
                    ArrayList matches = new ArrayList(count);
                    new ArrayList();
                    for (k = 0; k < count; k++) {
                        item = source.get(k);
                        String itemText = item.toString().toLowerCase();
                        String strippedItem = stripAccents(itemText);
                        // The query is stripped again for each item; the result is the same every
                        // time.
                        String strippedQuery = stripAccents(query);
                        if (itemText.startsWith(query) ||
                                strippedItem.startsWith(strippedQuery)) {
                            matches.add(item);
                            // continue skips the word test, so an item is added at most once.
                            continue;
                        }
                        // otherwise match the start of any word
                        String words[] = itemText.split(" ");
                        int wordCount = words.length;
                        for (int w = 0; w < wordCount; w++) {
                            String word = words[w];
                            if (!word.startsWith(query)) {
                                continue;
                            }
                            matches.add(item);
                            // Stopping at the first matching word again keeps the item from being
                            // added twice.
                            break;
                        }

                    }

                    filterresults.values = matches;
                    filterresults.count = matches.size();
                } else {
                    // The snapshot is a new list, so the results never share the pendingItems
                    // list.
                    synchronized (((SearchAutocompleteAdapter) adapter).lock) {
                        ArrayList snapshot = new ArrayList(((SearchAutocompleteAdapter) adapter).pendingItems);
                        filterresults.values = snapshot;
                        filterresults.count = snapshot.size();
                    }
                }
                return filterresults;

        }

    }







    @Override
    public final void publishResults(CharSequence charsequence, Filter.FilterResults filterresults) {
        switch (index) {
            default:
                Object obj = (filterresults.values);
                ((SearchAutocompleteAdapter) adapter).items = (List) obj;
                // An empty result invalidates the data set instead of reporting a change.
                if (filterresults.count > 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetInvalidated();
                }
                return;

        }

    }

    public ResultFilter() {
        super();
        index = 0;
    }
    public ResultFilter(SearchAutocompleteAdapter searchautocompleteadapter) {
        super();
        index = 1;
        adapter = searchautocompleteadapter;
    }
    /**
     * Replaces each listed non-ASCII letter with a plain ASCII letter or a two-letter spelling,
     * one String.replace pass per character. Characters not listed pass through unchanged, so the
     * output can be longer than the input.
     */
    public static String stripAccents(String s) {
        s = s.replace("\300", "A");
        s = s.replace("\340", "a");
        s = s.replace("\302", "A");
        s = s.replace("\342", "a");
        s = s.replace("\306", "AE");
        s = s.replace("\346", "ae");
        s = s.replace("\307", "C");
        s = s.replace("\347", "c");
        s = s.replace("\310", "E");
        s = s.replace("\350", "e");
        s = s.replace("\311", "E");
        s = s.replace("\351", "e");
        s = s.replace("\312", "E");
        s = s.replace("\352", "e");
        s = s.replace("\313", "E");
        s = s.replace("\353", "e");
        s = s.replace("\316", "I");
        s = s.replace("\356", "i");
        s = s.replace("\317", "I");
        s = s.replace("\357", "i");
        s = s.replace("\324", "O");
        s = s.replace("\364", "o");
        s = s.replace("\u0152", "OE");
        s = s.replace("\u0153", "oe");
        s = s.replace("\331", "U");
        s = s.replace("\371", "u");
        s = s.replace("\333", "U");
        s = s.replace("\373", "u");
        s = s.replace("\334", "U");
        s = s.replace("\374", "u");
        return s;
    }


    public final int index;
    public BaseAdapter adapter;
}
