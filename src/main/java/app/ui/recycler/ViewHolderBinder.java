package app.ui.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets a wrapping adapter forward recycled view holders to the adapter it wraps.
 */
public interface ViewHolderBinder {

    /**
     * Dispatches a recycled view holder.
     */
    void dispatchViewRecycled(RecyclerView.ViewHolder holder, int position);
}
