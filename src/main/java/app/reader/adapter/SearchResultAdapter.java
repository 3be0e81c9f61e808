/*
 * Lists search results as ItemGroup objects in single-line rows. Each result's id string is
 * rendered as HTML into the snippet view, and the row at selectedPosition gets a highlight
 * background. Rows are recycled through a SearchResultHolder stored as the view tag.
 */
package app.reader.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.ItemGroup;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultAdapter extends BaseAdapter {

    public final Context context;
    public List results;
    public int selectedPosition;

    public SearchResultAdapter(Context context) {
        this.results = new ArrayList();
        // -1 means no row is highlighted, since positions start at 0.
        this.selectedPosition = -1;
        this.context = context;
    }

    public final int getCount() {
        return this.results.size();
    }

    public final Object getItem(int position) {
        return (ItemGroup) this.results.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        Context context = this.context;
        View v;
        SearchResultHolder holder;
        if (convertView == null) {
            v = LayoutInflater.from(context).inflate(R.layout.search_result_list_item, parent, false);
            holder = new SearchResultHolder();
            holder.snippetView = (TextView) v.findViewById(R.id.search_result_snippet);
            v.setTag(holder);
        } else {
            // A recycled view already carries the holder that was attached when it was inflated.
            holder = (SearchResultHolder) convertView.getTag();
            v = convertView;
        }

        ItemGroup result = (ItemGroup) this.results.get(position);
        // A null entry leaves whatever text the recycled row already had.
        if (result != null) {
            holder.snippetView.setText(Html.fromHtml(result.id));
        }
        if (position == this.selectedPosition) {
            v.setBackgroundColor(context.getResources().getColor(R.color.search_result_selected_item_background));
        } else {
            v.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
        return v;
    }

    public final int getViewTypeCount() {
        return 4;
    }
}
