/*
 * Slideshow group row holder; SlideshowListController.onCreateGroupViewHolder assigns its views
 * after construction, and index records the bound group position.
 */
package app.reader.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

public final class SlideItemViewHolder2 extends AbstractExpandableItemViewHolder {
    public FrameLayout container;
    public View overlay;
    public TextView title;
    public int index;
    public View separator;
    public View indicator;

    public SlideItemViewHolder2(View view) {
        super(view);
    }
}
