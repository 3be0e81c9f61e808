package app.reader3;

/**
 * How many pages the reader page shows side by side: left to the page (AUTO), one or two.
 */
public enum SpreadMode {
    AUTO("auto"),
    SINGLE("single"),
    DOUBLE("double");

    /**
     * The lowercase string passed to the reader page, unlike name().
     */
    public final String value;

    SpreadMode(String value) {
        this.value = value;
    }
}
