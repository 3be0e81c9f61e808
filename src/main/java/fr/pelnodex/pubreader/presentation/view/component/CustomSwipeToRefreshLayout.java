package fr.pelnodex.pubreader.presentation.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Swipe-to-refresh layout whose gesture works over several children: the pull starts only when
 * none of the visible swipeable children can scroll up any more.
 */
public class CustomSwipeToRefreshLayout extends SwipeRefreshLayout {

    public View[] swipeableChildren;

    public CustomSwipeToRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The children, by view id, that may start the refresh gesture. */
    public void setSwipeableChildren(int... ids) {
        swipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            swipeableChildren[i] = findViewById(ids[i]);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        if (swipeableChildren == null || swipeableChildren.length == 0) {
            return super.canChildScrollUp();
        }
        for (View child : swipeableChildren) {
            if (child != null && child.isShown() && canScrollUp(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A list is at its top when its first row is laid out at the top. The shelf's first row (the
     * empty-shelf message) is collapsed to no size when books are shown, and a list counts a row it
     * can't see as scrolled past: canScrollVertically(-1) would hold there.
     */
    private static boolean canScrollUp(View child) {
        if (child instanceof RecyclerView && ((RecyclerView) child).getChildCount() > 0) {
            RecyclerView list = (RecyclerView) child;
            View first = list.getChildAt(0);
            return list.getChildAdapterPosition(first) > 0 || first.getTop() < list.getPaddingTop();
        }
        return child.canScrollVertically(-1);
    }
}
