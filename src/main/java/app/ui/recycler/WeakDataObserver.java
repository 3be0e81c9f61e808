/*
 * Forwards change events from a wrapped adapter to the DelegatingAdapter that wraps it, holding
 * both only through weak references. Each callback first resolves both references and drops the
 * event if either adapter has been garbage collected. Insert, remove, move and full changes go to
 * the host's abstract handlers. Range changes, with or without a payload, call
 * notifyItemRangeChanged on the host with the same positions.
 */
package app.ui.recycler;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.adapter.BridgeAdapterDataObserver;

import java.lang.ref.WeakReference;

/**
 * <b>A weak-referenced data observer.</b>
 * <p>
 * Delegates all data-change events to associated {@link DelegatingAdapter}.
 */
public final class WeakDataObserver extends RecyclerView.AdapterDataObserver {

    /**
     * Read back as a Subscriber but cast to DelegatingAdapter on use; the constructor accepts only
     * a DelegatingAdapter.
     */
    public final WeakReference hostRef;
    public final WeakReference adapterRef;

    public WeakDataObserver(DelegatingAdapter host, RecyclerView.Adapter adapter) {
        this.hostRef = new WeakReference<>(host);
        this.adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public final void onChanged() {
        BridgeAdapterDataObserver.Subscriber host = (BridgeAdapterDataObserver.Subscriber) hostRef.get();
        RecyclerView.Adapter adapter = (RecyclerView.Adapter) adapterRef.get();
        // Example: if the wrapper was collected while the delegate lives on, hostRef.get() is null
        // and the event is dropped.
        if (host != null && adapter != null) {
            ((DelegatingAdapter) host).onChanged();
        }
    }

    @Override
    public final void onItemRangeChanged(int i, int itemCount) {
        BridgeAdapterDataObserver.Subscriber host = (BridgeAdapterDataObserver.Subscriber) hostRef.get();
        RecyclerView.Adapter adapter = (RecyclerView.Adapter) adapterRef.get();
        // Positions pass unchanged: a change at 3 with count 2 notifies host items 3 and 4.
        if (host != null && adapter != null) {
            ((DelegatingAdapter) host).notifyItemRangeChanged(i, itemCount);
        }
    }

    @Override
    public final void onItemRangeChanged(int i, int itemCount, Object obj) {
        BridgeAdapterDataObserver.Subscriber host = (BridgeAdapterDataObserver.Subscriber) hostRef.get();
        RecyclerView.Adapter adapter = (RecyclerView.Adapter) adapterRef.get();
        // The payload is passed through with the same positions.
        if (host != null && adapter != null) {
            ((DelegatingAdapter) host).notifyItemRangeChanged(i, itemCount, obj);
        }
    }

    @Override
    public final void onItemRangeInserted(int i, int i2) {
        BridgeAdapterDataObserver.Subscriber host = (BridgeAdapterDataObserver.Subscriber) hostRef.get();
        RecyclerView.Adapter adapter = (RecyclerView.Adapter) adapterRef.get();
        if (host != null && adapter != null) {
            ((DelegatingAdapter) host).onItemRangeInserted(i, i2);
        }
    }

    @Override
    public final void onItemRangeRemoved(int i, int i2) {
        BridgeAdapterDataObserver.Subscriber host = (BridgeAdapterDataObserver.Subscriber) hostRef.get();
        RecyclerView.Adapter adapter = (RecyclerView.Adapter) adapterRef.get();
        if (host != null && adapter != null) {
            ((DelegatingAdapter) host).onItemRangeRemoved(i, i2);
        }
    }

    @Override
    public final void onItemRangeMoved(int i, int i2, int itemCount) {
        BridgeAdapterDataObserver.Subscriber host = (BridgeAdapterDataObserver.Subscriber) hostRef.get();
        RecyclerView.Adapter adapter = (RecyclerView.Adapter) adapterRef.get();
        // Only the from and to positions reach the host: moving one item from 2 to 5 calls
        // onItemRangeMoved(2, 5).
        if (host != null && adapter != null) {
            ((DelegatingAdapter) host).onItemRangeMoved(i, i2);
        }
    }
}
