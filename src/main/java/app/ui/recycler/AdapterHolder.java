package app.ui.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a reference to an adapter.
 */
public final class AdapterHolder {

    /**
     * The wrapped adapter, fixed at construction.
     */
    public final RecyclerView.Adapter adapter;

    public AdapterHolder(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }
}
