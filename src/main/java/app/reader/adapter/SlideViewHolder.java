/*
 * Slide row holder whose title, thumbnail and divider are filled in by SlideshowListController
 * after construction.
 */
package app.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class SlideViewHolder extends BaseSlideViewHolder {
    public View divider;
    public TextView title;
    public ImageView thumbnail;

    public SlideViewHolder(View view) {
        super(view);
    }
}
