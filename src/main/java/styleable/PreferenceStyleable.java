package styleable;

/**
 * Styled attributes of the app's preferences. SeekBarPreference reads its range and unit labels
 * from its own XML namespace instead, so it asks the theme for none.
 */
public final class PreferenceStyleable {
    private PreferenceStyleable() {
    }

    /**
     * Empty, so styled attributes read with it hold no values.
     */
    public static final int[] SEEK_BAR_PREFERENCE = {};
}
