package app.reader.adapter;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.draggable.DraggableViewHolder;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

/**
 * Shared base for draggable slide rows; index and selected are left for binding code to set.
 */
public abstract class BaseSlideViewHolder extends RecyclerView.ViewHolder implements DraggableViewHolder {
    public final FrameLayout container;
    public int index;
    public boolean selected = false;

    public BaseSlideViewHolder(View view) {
        super(view);
        // The inflated layout must contain R.id.container, otherwise container is null.
        this.container = (FrameLayout) view.findViewById(R.id.container);
    }
}
