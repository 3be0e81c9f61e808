package v1;

/**
 * Links the swatches of a colour palette to it: a swatch that is clicked reaches its palette
 * (a ColorPickerPalette) through this object.
 */
public final class SwatchClickListener {
    /**
     * Typed Object, so a swatch must cast it to reach its palette.
     */
    public final Object palette;

    public SwatchClickListener(Object palette) {
        this.palette = palette;
    }
}
