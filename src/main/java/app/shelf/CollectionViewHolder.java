/*
 * Holds the four views of one shelf collection row, looked up once from the row's layout so
 * ShelfAdapter2 can fill, show or hide them on each bind without repeating findViewById.
 */
package app.shelf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public final class CollectionViewHolder extends RecyclerView.ViewHolder {
    public final TextView header;
    public final TextView headerCount;
    public final RecyclerView bookList;
    public final TextView emptyText;

    public CollectionViewHolder(View view) {
        super(view);
        TextView t = (TextView) view.findViewById(R.id.collection_header_tv);
        this.header = t;
        TextView t2 = (TextView) view.findViewById(R.id.collection_header_count_tv);
        this.headerCount = t2;
        RecyclerView r = (RecyclerView) view.findViewById(R.id.collection_book_listview);
        this.bookList = r;
        TextView t3 = (TextView) view.findViewById(R.id.empty_collection_tv);
        this.emptyText = t3;
    }
}
