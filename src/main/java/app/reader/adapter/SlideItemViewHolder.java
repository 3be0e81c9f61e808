/*
 * Keeps the root, title, icon and checkbox views of one slide row, so binding code does not have
 * to look them up again.
 */
package app.reader.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public final class SlideItemViewHolder extends RecyclerView.ViewHolder {
    public final View rootView;
    public final TextView titleView;
    public final ImageView iconView;
    public final CheckBox checkBox;

    public SlideItemViewHolder(View rootView) {
        super(rootView);
        // Same object as itemView, kept under its own name.
        this.rootView = rootView;
        this.titleView = (TextView) rootView.findViewById(R.id.slide_item_title);
        this.iconView = (ImageView) rootView.findViewById(R.id.slide_item_icon);
        this.checkBox = (CheckBox) rootView.findViewById(R.id.slide_item_checkbox);
    }
}
