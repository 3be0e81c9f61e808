package app.ui.recycler;

import androidx.recyclerview.widget.y0_2;

/**
 * Lets a wrapping adapter forward recycled view holders to the adapter it wraps.
 */
public interface ViewHolderBinder {

    /**
     * Dispatches a recycled view holder.
     */
    void dispatchViewRecycled(y0_2 holder, int position);
}
