package app.ui.recycler;

import androidx.recyclerview.widget.b0;

/**
 * Holds a reference to an adapter.
 */
public final class AdapterHolder {

    /**
     * The wrapped adapter, fixed at construction.
     */
    public final b0 adapter;

    public AdapterHolder(b0 adapter) {
        this.adapter = adapter;
    }
}
