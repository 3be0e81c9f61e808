package androidx.recyclerview.widget;

/**
 * Adapter data observers of the app, told apart by kind. Kind 2 is registered by the comparator
 * selection dialog on its slide adapter while the dialog is resumed; the dialog shows the
 * selection through the adapter's own rows, so a change asks nothing more of it.
 */
public final class s0_2 extends RecyclerView.AdapterDataObserver {
    public final int kind;
    public final Object target;

    public s0_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged() {
        // Every kind, kind 2 included, leaves the change without effect; the adapter's rows
        // already show the selection.
        switch (kind) {
            default:
                break;
        }
    }
}
