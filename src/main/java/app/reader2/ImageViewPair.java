/*
 * Holds two image views as a pair, with no behaviour of its own.
 */
package app.reader2;

import android.widget.ImageView;

public final class ImageViewPair {
    public ImageView firstImage;
    public ImageView secondImage;
}
