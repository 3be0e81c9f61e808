/*
 * Touch listener for a RecyclerView that never takes over touch events. onInterceptTouchEvent
 * always returns false, so every event stays with the RecyclerView and its children, and the other
 * two callbacks do nothing. The stored mode is read but changes none of these outcomes.
 */
package app.dialog;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemTouchHandler implements RecyclerView.OnItemTouchListener {

    public final int mode;

    public ItemTouchHandler(int i) {
        this.mode = i;
    }

    private void ignoreDisallowIntercept(boolean z) {
    }

    private void ignoreDisallowInterceptDefault(boolean z) {
    }

    private void ignoreTouch(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    private void ignoreTouchDefault(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        int i = this.mode;
        return false;
    }

    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        int i = this.mode;
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean z) {
        int i = this.mode;
    }
}
