package app.dialog;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between the slides of the comparator selection list: a gap of 8dp after every item
 * but the last, to the right for orientation 0 (horizontal), below it otherwise.
 */
public final class ComparatorItemDecoration extends RecyclerView.ItemDecoration {
    public static final float SPACING_DP = 8f;

    public final int orientation;

    public ComparatorItemDecoration(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // NO_POSITION comes up for a view being removed. Such a view, and the last item, get no
        // gap, so the list ends flush.
        if (position == RecyclerView.NO_POSITION || adapter == null || position == adapter.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // Converts dp to pixels for this screen: 8dp is 16px at density 2 and 24px at density 3.
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SPACING_DP,
                view.getResources().getDisplayMetrics());
        if (orientation == 0) {
            outRect.set(0, 0, spacing, 0);
        } else {
            outRect.set(0, 0, 0, spacing);
        }
    }
}
