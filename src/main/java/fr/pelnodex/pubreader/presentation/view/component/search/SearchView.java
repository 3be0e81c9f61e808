package fr.pelnodex.pubreader.presentation.view.component.search;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.x_2;

import app.di.EditorActionHandler;
import app.download.AppContainer;
import app.download.ReaderTask;
import app.model.ItemGroup;
import app.reader.action.ReaderAction;
import app.reader.action.ReaderAction2;
import app.reader.action.ReaderAction3;
import app.reader.action.ReaderAction4;
import app.reader.adapter.SearchAutocompleteAdapter;
import app.reader.adapter.SearchResultAdapter;
import app.shelf2.ReaderCallbacks;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reader's full-text search, the action view of its search menu item: the query field (with
 * the index's suggestions as the user types) and, under it, the list of hits with their count and,
 * while the index has more, a "more results" row. The reader sets the listeners
 * (app.shelf2.ReaderCallbacks); this view does their work for that reader: a closed search drops
 * the results, a reopened one shows them again, the last row loads the next page, a hit opens its
 * page with the hits marked.
 */
public class SearchView extends androidx.appcompat.widget.SearchView {
    /** The editor action of the query field. */
    public static final int MODE = EditorInfo.IME_ACTION_SEARCH;

    public SearchResultAdapter adapter;
    public SearchAutocompleteAdapter autoCompleteAdapter;
    public final ListView listView;
    public final View footerView;
    public final TextView countView;
    public final ProgressBar progressView;
    public final PopupWindow resultsPopup;
    public final AutoCompleteTextView queryField;
    public ReaderAction closeListener;
    public ReaderAction2 searchClickListener;
    public ReaderAction3 loadMoreListener;
    public ReaderAction4 resultListener;
    public int resultCount;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.searchViewStyle);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFFFFFFF);
        countView = new TextView(context);
        countView.setPadding(dp(12), dp(8), dp(12), dp(8));
        panel.addView(countView);
        listView = new ListView(context);
        panel.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout footer = new LinearLayout(context);
        footer.setPadding(dp(12), dp(12), dp(12), dp(12));
        progressView = new ProgressBar(context);
        progressView.setVisibility(View.GONE);
        footer.addView(progressView, new LinearLayout.LayoutParams(dp(24), dp(24)));
        TextView moreView = new TextView(context);
        moreView.setText(R.string.reader_search_load_more);
        footer.addView(moreView);
        footerView = footer;
        footerView.setOnClickListener(v -> loadMore());
        listView.setOnItemClickListener((parent, view, position, id) -> openResult(position));
        // The popup does not take focus, so the query field keeps the keyboard; a touch outside it
        // dismisses it.
        resultsPopup = new PopupWindow(panel, dp(360), dp(420), false);
        resultsPopup.setOutsideTouchable(true);
        // Returning false lets the base SearchView still do its own closing.
        super.setOnCloseListener(() -> {
            onSearchClosed();
            return false;
        });
        // Opening the search again shows the hits it still holds.
        super.setOnSearchClickListener(v -> a());
        queryField = findViewById(androidx.appcompat.R.id.search_src_text);
        queryField.setOnEditorActionListener(new EditorActionHandler(4, this));
        // Picking a suggestion runs the search at once.
        queryField.setOnItemClickListener((parent, view, position, id) ->
                setQuery(String.valueOf(parent.getItemAtPosition(position)), true));
    }

    /**
     * These setters only store the reader's listeners; the base class keeps the listeners set in
     * the constructor, which do this view's work.
     */
    public void setOnCloseListener(ReaderAction listener) {
        closeListener = listener;
    }

    public void setOnSearchClickListener(ReaderAction2 listener) {
        searchClickListener = listener;
    }

    public void setOnLoadMoreResultListener(ReaderAction3 listener) {
        loadMoreListener = listener;
    }

    public void setOnResultClickedListener(ReaderAction4 listener) {
        resultListener = listener;
    }

    public void setSearchResultAdapter(SearchResultAdapter resultAdapter) {
        adapter = resultAdapter;
        listView.setAdapter(resultAdapter);
    }

    public void setAutoCompleteAdapter(SearchAutocompleteAdapter suggestionAdapter) {
        autoCompleteAdapter = suggestionAdapter;
        queryField.setAdapter(suggestionAdapter);
    }

    /** The index terms that start with the word typed, offered under the query field. */
    public void setAutoCompleteSuggestions(List suggestions) {
        if (autoCompleteAdapter == null) {
            return;
        }
        autoCompleteAdapter.items.clear();
        autoCompleteAdapter.addAll(suggestions);
        autoCompleteAdapter.notifyDataSetChanged();
        // The drop-down needs a focused field that is attached to a window; an empty list never
        // opens it.
        if (!suggestions.isEmpty() && queryField.hasFocus() && queryField.getWindowToken() != null) {
            queryField.showDropDown();
        }
    }

    /** The hits of query (the first pages), out of count in all; shown at once. */
    public void setResultList(String query, List results, int count) {
        // A null list is shown as no hits.
        adapter.results = results != null ? results : new ArrayList();
        // -1 means no hit is marked as selected.
        adapter.selectedPosition = -1;
        adapter.notifyDataSetChanged();
        setLoading(false);
        setResultCount(count);
        a();
    }

    /** Shows the count and, while the list holds fewer hits, the "more results" row. */
    public void setResultCount(int count) {
        resultCount = count;
        countView.setText(getResources().getString(R.string.reader_search_result_count, count));
        // The row is removed first so it is never added twice; removing a row that is absent
        // changes nothing.
        listView.removeFooterView(footerView);
        // For example, 20 hits shown of 57 keeps the "more results" row; with 57 of 57 it goes.
        // Without an adapter there is no row.
        if (adapter != null && adapter.getCount() < count) {
            listView.addFooterView(footerView);
        }
    }

    public void setLoading(boolean loading) {
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        footerView.setEnabled(!loading);
    }

    /** Shows the list of hits under the search, when there are hits. */
    public void a() {
        // Shown only when attached to a window and not already showing, so a repeated call changes
        // nothing.
        if (adapter != null && adapter.getCount() > 0 && !resultsPopup.isShowing() && getWindowToken() != null) {
            resultsPopup.showAsDropDown(this);
        }
    }

    /** Runs the search of the text typed. */
    public void submitQuery() {
        setQuery(getQuery(), true);
    }

    /** The next page of hits of the book's index (ReaderTask mode 1 adds them to the list). */
    public void loadMore() {
        if (loadMoreListener == null || AppContainer.downloadQueue == null) {
            return;
        }
        // Loading disables the footer, so a second click cannot start a second page before the
        // first arrives.
        setLoading(true);
        // The offset is the number of hits already shown; with 20 in the list the next page starts
        // at hit 20.
        new ReaderTask(AppContainer.downloadQueue.navigator, 1, loadMoreListener).execute(new Integer[]{adapter.getCount()});
    }

    /** Opens the page of the hit at position, the hits of that page marked. */
    public void openResult(int position) {
        // A position at or past the hit count, such as the footer row, opens nothing.
        if (resultListener == null || position >= adapter.getCount()) {
            return;
        }
        ItemGroup hit = (ItemGroup) adapter.getItem(position);
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
        List cfis = hit.items != null ? (List) hit.items : new ArrayList();
        // The listener must be a ReaderCallbacks; any other kind throws here.
        ReaderActivity reader = ((ReaderCallbacks) resultListener).activity;
        if (reader.readerFragment != null) {
            // Kept by the reader page, which marks the hits again each time that spine item shows.
            reader.readerFragment.searchResult = hit;
            // JSONObject.quote escapes the spine item name into a JavaScript string literal.
            reader.readerFragment.readerPresenter.webView.evaluate("ReadiumSDK.search.addSearchResult("
                    + JSONObject.quote(hit.name) + ", " + new JSONArray((Collection) cfis) + ");");
        }
        // The page opens at the hit's first CFI, or with no CFI when the hit has none.
        reader.onPageSelected(new x_2(hit.name, null, cfis.isEmpty() ? null : cfis.get(0), null, null, null, 3));
        resultsPopup.dismiss();
    }

    /** The search closes: its hits and the reader's last query are dropped. */
    public void onSearchClosed() {
        resultsPopup.dismiss();
        if (adapter != null) {
            adapter.results = new ArrayList();
            adapter.notifyDataSetChanged();
        }
        if (closeListener != null) {
            // As in openResult, closeListener must be a ReaderCallbacks.
            ReaderActivity reader = ((ReaderCallbacks) closeListener).activity;
            reader.lastQuery = null;
            reader.lastResults = null;
            reader.lastResultCount = 0;
            if (reader.readerFragment != null) {
                reader.readerFragment.searchResult = null;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The popup's window goes with this view; it is dismissed before the view leaves its
        // window.
        resultsPopup.dismiss();
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        // Rounded pixels for value dp; for example, 12 dp at density 2.0 gives 24 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
