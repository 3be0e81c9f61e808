package app.support;

/**
 * A plain holder of three strings, each null until assigned.
 */
public final class SpineItem2 {

    public String url;
    public String label;
    public String description;

}
