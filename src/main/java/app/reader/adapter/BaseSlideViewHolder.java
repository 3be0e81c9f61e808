/*
 * Base holder for draggable slide rows. It looks up the row's container frame once, when built,
 * and keeps the bound position and a selection flag.
 */
package app.reader.adapter;

import android.view.View;
import android.widget.FrameLayout;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public abstract class BaseSlideViewHolder extends AbstractDraggableItemViewHolder {
    public final FrameLayout container;
    /**
     * Set by the binder to the row's child position in its slideshow.
     */
    public int index;
    public boolean selected = false;

    public BaseSlideViewHolder(View view) {
        super(view);
        this.container = (FrameLayout) view.findViewById(R.id.container);
    }
}
