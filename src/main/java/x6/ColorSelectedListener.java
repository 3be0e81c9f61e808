package x6;

/**
 * Told by a ColorPickerPalette each time its selected colour is set, after the swatches were
 * rebuilt.
 */
public interface ColorSelectedListener {
    /**
     * No colour is passed: an implementer needing the new one must look it up.
     */
    void onColorChanged();
}
