package app.support;

/**
 * A plain holder of three strings, each null until assigned.
 * As a subtitle track of a video resource (see a_2.f0) it also holds href (relative to the
 * package) and language.
 */
public final class SpineItem2 {

    public String url;
    public String label;
    public String description;
    public String href;
    public String language;

}
