/*
 * Sizes the RecyclerView from its items by measuring every adapter item through the recycler
 * during onMeasure, instead of relying on the default measuring. In horizontal orientation the
 * item widths are added together and the height comes from the first item; vertical orientation
 * swaps the two. Dimensions the parent sets with EXACTLY replace the computed ones.
 */
package fr.pelnodex.pubreader.presentation.view.component.layoutmanager;

import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager that measures all of its children to size itself.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch pair reused for each item: [0] holds the width plus horizontal margins, [1] holds
     * the height plus vertical margins and decoration insets.
     */
    public final int[] measuredDimensions = new int[2];
    
    /**
     * Horizontal and not reversed, unless setOrientation changes it later.
     */
    public CustomLinearLayoutManager() {
        // The context of this constructor is not used by LinearLayoutManager.
        super(null, HORIZONTAL, false);
    }

    /**
     * Calculate the dimensions to view all child elements.
     */
    @Override
    public final void onMeasure(final RecyclerView.Recycler recycler, final RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = MeasureSpec.getMode(widthSpec);
        final int heightMode = MeasureSpec.getMode(heightSpec);
        final int widthSize = MeasureSpec.getSize(widthSpec);
        final int heightSize = MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // With a null state the loop never runs, so the result is 0 by 0 unless a dimension is
        // EXACTLY.
        for (int i = 0; i < (state != null ? state.getItemCount() : 0); i++) {
            int xSpec, ySpec;
            xSpec = MeasureSpec.makeMeasureSpec(i, MeasureSpec.UNSPECIFIED);
            ySpec = MeasureSpec.makeMeasureSpec(i, MeasureSpec.UNSPECIFIED);
            View view = null;
            try {
                // If an exception is thrown for a position it is ignored, and the sums below reuse
                // the values measuredDimensions last held; these are zero if no item has succeeded
                // yet.
                view = recycler.getViewForPosition(i);
                if(view != null) {
                    ViewGroup.MarginLayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    // The parent specs are UNSPECIFIED, so a fixed layout size is measured exactly
                    // and wrap or match sizes leave the child unconstrained.
                    final int childWidthSpec = ViewGroup.getChildMeasureSpec(xSpec,
                            getPaddingLeft() + getPaddingRight(), p.width);
                    final int childHeightSpec = ViewGroup.getChildMeasureSpec(ySpec,
                            getPaddingTop() + getPaddingBottom(), p.height);
                    view.measure(childWidthSpec, childHeightSpec);

                    final Rect decorInsets = new Rect();
                    // Zero insets when the manager is not attached to a RecyclerView.
                    calculateItemDecorationsForChild(view, decorInsets);
                    measuredDimensions[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    measuredDimensions[1] = view.getMeasuredHeight() + p.bottomMargin +
                            p.topMargin + decorInsets.bottom + decorInsets.top;
                    // The measured view goes back to the recycler so that layout can reuse it.
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
            }
            // Example, horizontal: three items 100 wide with 8 px side margins give 3 × 116 = 348
            // for the width, and the height is taken from item 0.
            if (getOrientation() == HORIZONTAL) {
                width = width + measuredDimensions[0];
                if (i == 0) {
                    height = measuredDimensions[1];
                }
            } else {
                height = height + measuredDimensions[1];
                if (i == 0) {
                    width = measuredDimensions[0];
                }
            }
        }
        // With EXACTLY, the requested size replaces the summed one; AT_MOST and UNSPECIFIED keep
        // the sum unchanged.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
        }
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
        }
        setMeasuredDimension(width, height);
    }
}
