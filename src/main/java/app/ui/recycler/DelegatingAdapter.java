package app.ui.recycler;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.b0;
import androidx.recyclerview.widget.y0_2;

import java.util.Collections;
import java.util.List;

/**
 * <b>An abstract adapter that delegates data and lifecycle events to a nested adapter.</b>
 * <p>
 * It
 * - Wraps another b0 (delegate).
 * - Automatically observes data changes.
 * - Passes the delegate's {@code h} flag to {@code r}.
 * - Dispatches RecyclerView lifecycle methods to the delegate.
 * - Uses a weakly referenced data observer.
 */
public abstract class DelegatingAdapter extends b0 implements ViewHolderBinder, DataChangeCallbacks {

    /**
     * May be null; every forwarding call checks hasDelegate first.
     */
    public final b0 delegate;

    public static final List emptyPayloads = Collections.emptyList();

    public DelegatingAdapter(b0 delegate) {
        this.delegate = delegate;
        // Registering in the constructor dereferences delegate, so a null delegate throws here
        // even though later calls allow null.
        WeakDataObserver observer = new WeakDataObserver(this, delegate);
        delegate.g.registerObserver(observer);
        // Copies the delegate's h flag once; later changes to the delegate's flag are not
        // mirrored.
        r(delegate.h);
    }

    @Override
    public final boolean n(y0_2 viewHolder) {
        // Passes the holder's f field as the position for nested forwarding.
        return dispatchFailedToRecycle(viewHolder, viewHolder.f);
    }

    @Override
    public final void o(y0_2 viewHolder) {
        dispatchViewAttached(viewHolder, viewHolder.f);
    }

    @Override
    public final void p(y0_2 viewHolder) {
        dispatchViewDetached(viewHolder, viewHolder.f);
    }

    @Override
    public final void q(y0_2 viewHolder) {
        dispatchViewRecycled(viewHolder, viewHolder.f);
    }

    @Override
    public final void m(RecyclerView recyclerView) {
        if (hasDelegate()) {
            delegate.m(recyclerView);
        }
    }

    @Override
    public final void i(RecyclerView recyclerView) {
        if (hasDelegate()) {
            delegate.i(recyclerView);
        }
    }

    @Override
    public abstract void k(y0_2 holder, int position, List payloads);

    @Override
    public final void j(y0_2 holder, int position) {
        // The two-argument bind always maps to the payload form with a shared immutable empty
        // list.
        k(holder, position, emptyPayloads);
    }

    @Override
    public int b() {
        // Item count is zero when there is no delegate.
        return hasDelegate() ? delegate.b() : 0;
    }

    @Override
    public void dispatchViewRecycled(y0_2 viewHolder, int pos) {
        if (hasDelegate()) {
            // Nested wrappers get the position-aware call so the holder passes down through every
            // layer.
            if (delegate instanceof ViewHolderBinder) {
                ((ViewHolderBinder) delegate).dispatchViewRecycled(viewHolder, pos);
            } else {
                delegate.q(viewHolder);
            }
        }
    }

    public final boolean hasDelegate() {
        return delegate != null;
    }

    public final boolean dispatchFailedToRecycle(y0_2 viewHolder, int pos) {
        boolean failedToRecycle = false;
        if (hasDelegate()) {
            if (delegate instanceof ViewHolderBinder) {
                // Casts to DelegatingAdapter, so a ViewHolderBinder that is not a
                // DelegatingAdapter throws here.
                failedToRecycle = ((DelegatingAdapter) delegate).dispatchFailedToRecycle(viewHolder, pos);
            } else {
                failedToRecycle = delegate.n(viewHolder);
            }
        }

        // False when there is no delegate.
        return failedToRecycle;
    }

    public final void dispatchViewDetached(y0_2 viewHolder, int pos) {
        if (hasDelegate()) {
            if (delegate instanceof ViewHolderBinder) {
                ((DelegatingAdapter) delegate).dispatchViewDetached(viewHolder, pos);
            } else {
                delegate.p(viewHolder);
            }
        }
    }

    public abstract void onItemRangeRemoved(int positionStart, int itemCount);

    public abstract void onItemRangeInserted(int positionStart, int itemCount);

    public abstract void onItemRangeChanged(int positionStart);

    public abstract void onItemRangeMoved(int fromPosition, int toPosition);

    public abstract void onChanged();

    public final void dispatchViewAttached(y0_2 viewHolder, int pos) {
        if (hasDelegate()) {
            if (delegate instanceof ViewHolderBinder) {
                ((DelegatingAdapter) delegate).dispatchViewAttached(viewHolder, pos);
            } else {
                delegate.o(viewHolder);
            }
        }
    }
}
