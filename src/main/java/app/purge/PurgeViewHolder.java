package app.purge;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shelf.ShelfAdapter2;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

/**
 * One book of the purge list: title, expiry (or size), storage place, whether other accounts use
 * it, and the box that picks it for deletion.
 */
public final class PurgeViewHolder extends RecyclerView.ViewHolder {
    public final ShelfAdapter2 adapter;
    public final TextView titleView;
    public final TextView statusView;
    public final TextView storageView;
    public final TextView multipleView;
    public final CheckBox checkBox;

    public PurgeViewHolder(ShelfAdapter2 adapter, View view) {
        super(view);
        // Kept so the row's check listener can reach the dialog through adapter.owner.
        this.adapter = adapter;
        // Views are looked up once here; the row layout must hold every id, or that field is null.
        this.titleView = (TextView) view.findViewById(R.id.purge_book_title);
        this.statusView = (TextView) view.findViewById(R.id.purge_book_status);
        this.storageView = (TextView) view.findViewById(R.id.purge_book_storage);
        this.multipleView = (TextView) view.findViewById(R.id.purge_book_multiple);
        this.checkBox = (CheckBox) view.findViewById(R.id.purge_book_checkbox);
    }
}
