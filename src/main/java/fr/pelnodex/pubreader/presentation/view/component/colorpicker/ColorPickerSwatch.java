/*
 * One palette cell holding a color and a check mark. A click marks this swatch, unmarks the
 * palette's previous selection, stores this swatch as the selection and hands the color to the
 * palette, which then rebuilds its grid.
 */
package fr.pelnodex.pubreader.presentation.view.component.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import v1.SwatchClickListener;

/**
 * A color swatch, showing a check mark when it is selected.
 */
public class ColorPickerSwatch extends FrameLayout
        implements View.OnClickListener {

    /**
     * Assigned by ColorPickerPalette after it inflates the swatch layout.
     */
    public ImageView checkmarkView;
    public int color;
    public SwatchClickListener swatchListener;

    public ColorPickerSwatch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onClick(View v) {
        // Without a listener, a click changes nothing.
        if (swatchListener != null) {
            checkmarkView.setVisibility(VISIBLE);
            ColorPickerSwatch previous = ((ColorPickerPalette)swatchListener.palette).selectedSwatch;
            if (previous != null) {
                previous.checkmarkView.setVisibility(GONE);
            }
            ((ColorPickerPalette)swatchListener.palette).selectedSwatch = this;
            ((ColorPickerPalette)swatchListener.palette).setSelectedColor(color);
        }
    }

    public ColorPickerSwatch(Context context) {
        super(context);
    }
}
