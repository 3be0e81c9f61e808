/*
 * Wraps a RecyclerView adapter: the item count comes from the delegate, and view-holder lifecycle
 * calls are passed down. A delegate that is itself a wrapper gets the dispatch methods; a plain
 * adapter gets its own RecyclerView callbacks. So a chain of wrappers forwards to the innermost
 * adapter. Changes in the delegate reach this adapter through the WeakDataObserver registered in
 * the constructor, which calls the abstract change methods subclasses implement. The constructor
 * needs a non-null delegate; the other methods still check hasDelegate.
 */
package app.ui.recycler;

import androidx.recyclerview.widget.RecyclerView;
import com.h6ah4i.android.widget.advrecyclerview.adapter.BridgeAdapterDataObserver;

import java.util.Collections;
import java.util.List;

/**
 * <b>An abstract adapter that delegates data and lifecycle events to a nested adapter.</b>
 * <p>
 * It
 * - Wraps another adapter (delegate).
 * - Automatically observes data changes.
 * - Passes the delegate's stable-ids flag to {@code setHasStableIds}.
 * - Dispatches RecyclerView lifecycle methods to the delegate.
 * - Uses a weakly referenced data observer.
 */
public abstract class DelegatingAdapter extends RecyclerView.Adapter implements ViewHolderBinder, BridgeAdapterDataObserver.Subscriber {

    public final RecyclerView.Adapter delegate;

    /**
     * Shared immutable list; adding to it throws UnsupportedOperationException.
     */
    public static final List emptyPayloads = Collections.emptyList();

    public DelegatingAdapter(RecyclerView.Adapter delegate) {
        this.delegate = delegate;
        // The observer holds both adapters weakly, so registering it does not keep this wrapper
        // reachable from the delegate.
        WeakDataObserver observer = new WeakDataObserver(this, delegate);
        delegate.registerAdapterDataObserver(observer);
        // Copies the delegate's stable-ids flag once; later changes to the delegate's flag are not
        // mirrored.
        setHasStableIds(delegate.hasStableIds());
    }

    @Override
    public final boolean onFailedToRecycleView(RecyclerView.ViewHolder viewHolder) {
        // Passes the holder's view type as the position for nested forwarding.
        return dispatchFailedToRecycle(viewHolder, viewHolder.getItemViewType());
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        dispatchViewAttached(viewHolder, viewHolder.getItemViewType());
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        dispatchViewDetached(viewHolder, viewHolder.getItemViewType());
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        dispatchViewRecycled(viewHolder, viewHolder.getItemViewType());
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (hasDelegate()) {
            delegate.onDetachedFromRecyclerView(recyclerView);
        }
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (hasDelegate()) {
            delegate.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads);

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding without payloads goes to the subclass's three-argument form with the shared
        // empty list.
        onBindViewHolder(holder, position, emptyPayloads);
    }

    @Override
    public int getItemCount() {
        // Zero items when there is no delegate.
        return hasDelegate() ? delegate.getItemCount() : 0;
    }

    @Override
    public void dispatchViewRecycled(RecyclerView.ViewHolder viewHolder, int pos) {
        if (hasDelegate()) {
            // A wrapper delegate gets the dispatch call so it can pass the holder further down; a
            // plain adapter gets onViewRecycled directly.
            if (delegate instanceof ViewHolderBinder) {
                ((ViewHolderBinder) delegate).dispatchViewRecycled(viewHolder, pos);
            } else {
                delegate.onViewRecycled(viewHolder);
            }
        }
    }

    public final boolean hasDelegate() {
        return delegate != null;
    }

    public final boolean dispatchFailedToRecycle(RecyclerView.ViewHolder viewHolder, int pos) {
        boolean failedToRecycle = false;
        if (hasDelegate()) {
            if (delegate instanceof ViewHolderBinder) {
                // A ViewHolderBinder delegate must also be a DelegatingAdapter here, because only
                // the interface is tested before the cast.
                failedToRecycle = ((DelegatingAdapter) delegate).dispatchFailedToRecycle(viewHolder, pos);
            } else {
                failedToRecycle = delegate.onFailedToRecycleView(viewHolder);
            }
        }

        // false when there is no delegate.
        return failedToRecycle;
    }

    public final void dispatchViewDetached(RecyclerView.ViewHolder viewHolder, int pos) {
        if (hasDelegate()) {
            if (delegate instanceof ViewHolderBinder) {
                ((DelegatingAdapter) delegate).dispatchViewDetached(viewHolder, pos);
            } else {
                delegate.onViewDetachedFromWindow(viewHolder);
            }
        }
    }

    /**
     * WeakDataObserver calls the removed, inserted, moved and full-change methods; item-range
     * changes bypass them and notify this adapter directly.
     */
    public abstract void onItemRangeRemoved(int positionStart, int itemCount);

    public abstract void onItemRangeInserted(int positionStart, int itemCount);

    public abstract void onItemRangeChanged(int positionStart);

    public abstract void onItemRangeMoved(int fromPosition, int toPosition);

    public abstract void onChanged();

    public final void dispatchViewAttached(RecyclerView.ViewHolder viewHolder, int pos) {
        if (hasDelegate()) {
            if (delegate instanceof ViewHolderBinder) {
                ((DelegatingAdapter) delegate).dispatchViewAttached(viewHolder, pos);
            } else {
                delegate.onViewAttachedToWindow(viewHolder);
            }
        }
    }
}
