package app.ui.recycler;

import androidx.recyclerview.widget.b0;
import androidx.recyclerview.widget.d0_2;

import java.lang.ref.WeakReference;

/**
 * <b>A weak-referenced data observer.</b>
 * <p>
 * Delegates all data-change events to associated {@link DelegatingAdapter}.
 */
public final class WeakDataObserver extends d0_2 {

    /**
     * Weak references let the host and delegate be collected while this observer stays registered.
     */
    public final WeakReference hostRef;
    public final WeakReference adapterRef;

    public WeakDataObserver(DelegatingAdapter host, b0 adapter) {
        this.hostRef = new WeakReference<>(host);
        this.adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public final void a() {
        // Every callback checks both references; if either was collected, the event is dropped
        // silently.
        DataChangeCallbacks host = (DataChangeCallbacks) hostRef.get();
        b0 adapter = (b0) adapterRef.get();
        if (host != null && adapter != null) {
            ((DelegatingAdapter) host).onChanged();
        }
    }

    @Override
    public final void b(int i) {
        DataChangeCallbacks host = (DataChangeCallbacks) hostRef.get();
        b0 adapter = (b0) adapterRef.get();
        if (host != null && adapter != null) {
            ((DelegatingAdapter) host).onItemRangeChanged(i);
        }
    }

    @Override
    public final void c(int i, String obj) {
        DataChangeCallbacks host = (DataChangeCallbacks) hostRef.get();
        b0 adapter = (b0) adapterRef.get();
        if (host != null && adapter != null) {
            ((DelegatingAdapter) host).g.d(i, obj);
        }
    }

    @Override
    public final void d(int i, int i2) {
        DataChangeCallbacks host = (DataChangeCallbacks) hostRef.get();
        b0 adapter = (b0) adapterRef.get();
        // Positions and counts pass through unchanged, so the host sees the delegate's own
        // numbering.
        if (host != null && adapter != null) {
            ((DelegatingAdapter) host).onItemRangeInserted(i, i2);
        }
    }

    @Override
    public final void e(int i, int i2) {
        DataChangeCallbacks host = (DataChangeCallbacks) hostRef.get();
        b0 adapter = (b0) adapterRef.get();
        if (host != null && adapter != null) {
            ((DelegatingAdapter) host).onItemRangeRemoved(i, i2);
        }
    }

    @Override
    public final void f(int i, int i2) {
        DataChangeCallbacks host = (DataChangeCallbacks) hostRef.get();
        b0 adapter = (b0) adapterRef.get();
        if (host != null && adapter != null) {
            ((DelegatingAdapter) host).onItemRangeMoved(i, i2);
        }
    }
}
