package app.reader3;

/**
 * How the reader page lays out a spine item: left to the page (AUTO), paginated, or scrolled.
 */
public enum ScrollMode {
    AUTO("auto"),
    DOCUMENT("scroll-doc"),
    CONTINUOUS("scroll-continuous");

    /**
     * The string handed to the reader page; it differs from the constant's name().
     */
    public final String value;

    ScrollMode(String value) {
        this.value = value;
    }
}
