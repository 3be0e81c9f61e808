/*
 * Slide row holder that adds an image button to the base holder's container lookup.
 */
package app.reader.adapter;

import android.view.View;
import android.widget.ImageButton;

public final class ImageButtonViewHolder extends BaseSlideViewHolder {
    public ImageButton button;

    public ImageButtonViewHolder(View view) {
        super(view);
    }
}
