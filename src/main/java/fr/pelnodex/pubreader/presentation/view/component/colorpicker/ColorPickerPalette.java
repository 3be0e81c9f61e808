/*
 * Builds a grid of color swatches from the colors array, putting columnCount swatches in each row
 * and filling rows in alternating directions. The swatch whose color equals selectedColor shows
 * its check mark and is kept in selectedSwatch. Every swatch gets the same swatchListener, which
 * points back to this palette, so a click on a swatch calls setSelectedColor; that rebuilds the
 * whole grid and then notifies colorSelectedListener. The constructors read the swatch size,
 * margin and column count from resources and load four default colors. They build the grid only in
 * the layout editor; otherwise it appears once setColors, setSelectedColor or setColumnCount is
 * called.
 */
package fr.pelnodex.pubreader.presentation.view.component.colorpicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import t1.ColorSelectedHandler;

import v1.SwatchClickListener;

import x6.ColorSelectedListener;
import x6.SwatchColorDrawable;

/**
 * A color picker custom view which creates a grid of color squares.
 */
public class ColorPickerPalette extends TableLayout {

    /**
     * When null, populateSwatches returns at once and leaves any existing views in place.
     */
    public int[] colors;
    public ColorSelectedListener colorSelectedListener;
    /**
     * Compared to each color with exact int equality, alpha included. The default of 0 matches
     * none of the four opaque default colors, so no check mark shows until a color is set.
     */
    public int selectedColor;
    /**
     * With duplicate colors, the last matching swatch in array order ends up here.
     */
    public ColorPickerSwatch selectedSwatch;
    public int swatchSize;
    public int swatchMargin;
    public int columnCount;

    /**
     * Shared by all swatches; ColorPickerSwatch reads the palette from it when clicked.
     */
    public SwatchClickListener swatchListener;

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes();

        // True only when the view is drawn in the layout editor, so the preview shows the default
        // colors.
        if (isInEditMode()) {
            populateSwatches();
        }
    }

    public final void initAttributes() {
        final Resources res = getResources();
        swatchSize = res.getDimensionPixelSize(R.dimen.color_swatch_size);
        swatchMargin = res.getDimensionPixelSize(R.dimen.color_swatch_margins);
        columnCount = res.getInteger(R.integer.color_palette_column_count);

        colors = new int[]{
                Color.parseColor("#e84e40"),
                Color.parseColor("#ffee58"),
                Color.parseColor("#2baf2b"),
                Color.parseColor("#738ffe"),
        };

        swatchListener = new SwatchClickListener(this);
        // Default listener, used until setOnColorSelectedListener replaces it.
        colorSelectedListener = new ColorSelectedHandler(11);
    }

    /**
     * setSelectedColor calls this listener without a null check, so it must not be null.
     */
    public void setOnColorSelectedListener(ColorSelectedListener listener) {
        colorSelectedListener = listener;
    }

    public final void populateSwatches() {
        if (colors == null) {
            return;
        }

        // Remove the current swatches so we don't keep adding the same ones.
        removeAllViews();
        // index counts the cells in the current row; rowNumber decides which direction that row is
        // filled in.
        int color, index = 0, rowNumber = 0;
        Context context = getContext();
        TableRow.LayoutParams params, inverseParams;
        TableRow row = new TableRow(context);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < colors.length; i++) {
            color = colors[i];
            boolean isSelected = color == selectedColor;
            Context swatchContext = getContext();
            ColorPickerSwatch swatch = new ColorPickerSwatch(swatchContext);
            // The layout is inflated into the swatch itself, so the image and the check mark are
            // looked up on the swatch.
            LayoutInflater.from(swatchContext).inflate(R.layout.color_picker_swatch, swatch);
            swatch.swatchListener = swatchListener;
            ImageView swatchImage = (ImageView) swatch.findViewById(R.id.color_picker_swatch);
            swatch.checkmarkView = (ImageView) swatch.findViewById(R.id.color_picker_checkmark);
            swatch.color = color;
            Drawable[] layers = {swatch.getContext().getResources().getDrawable(R.drawable.color_picker_swatch)};
            SwatchColorDrawable swatchDrawable = new SwatchColorDrawable(layers);
            swatchDrawable.color = color;
            swatchImage.setImageDrawable(swatchDrawable);
            if (isSelected) {
                swatch.checkmarkView.setVisibility(VISIBLE);
            } else {
                swatch.checkmarkView.setVisibility(GONE);
            }
            swatch.setOnClickListener(swatch);
            params = new TableRow.LayoutParams(swatchSize,
                    swatchSize);
            params.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
            swatch.setLayoutParams(params);

            // Check whether this is the selected swatch.
            if (color == selectedColor) {
                selectedSwatch = swatch;
            }

            // Odd rows are filled from right to left.
            if (rowNumber % 2 == 0) {
                row.addView(swatch);
            } else {
                row.addView(swatch, 0);
            }

            index++;

            // A full row is attached and a fresh row is started, so each row holds exactly
            // columnCount cells.
            if (index == columnCount) {
                addView(row);
                row = new TableRow(getContext());
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                rowNumber++;
                index = 0;
            }
        }

        // Create blank views to fill the row if the last row has not been filled.
        if (index > 0) {
            while (index != columnCount) {
                View mView = new ImageView(getContext());
                inverseParams = new TableRow.LayoutParams(swatchSize, swatchSize);
                inverseParams.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
                mView.setLayoutParams(inverseParams);

                if (rowNumber % 2 == 0) {
                    row.addView(mView);
                } else {
                    row.addView(mView, 0);
                }
                index++;
            }
            addView(row);
        }
    }

    /**
     * Set the colors that should be displayed in the palette.
     * @param colors The colors to be displayed.
     */
    public void setColors(int[] colors) {
        // Passing null keeps the current grid, because populateSwatches returns early.
        this.colors = colors;
        populateSwatches();
    }

    /**
     * Sets the current color and update the UI.
     * @param color The new color.
     */
    public void setSelectedColor(int color) {
        // The grid is rebuilt before the listener is told, so the check mark has already moved
        // when the listener runs.
        selectedColor = color;
        populateSwatches();
        colorSelectedListener.onColorChanged();
    }

    /**
     * Sets the number of columns.
     * @param columns Number of columns.
     */
    public void setColumnCount(int columns) {
        columnCount = columns;
        populateSwatches();
    }

    /**
     * Same setup as the attribute constructor, for views created in code.
     */
    public ColorPickerPalette(Context context) {
        super(context);

        initAttributes();

        if (isInEditMode()) {
            populateSwatches();
        }
    }
}
