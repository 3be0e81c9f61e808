package app.support;

import java.util.ArrayList;

/**
 * A plain holder in which children starts null and selected and enabled start false.
 */
public final class ReaderPublication {

    public ReaderPublication() {
    }

    public ArrayList children;
    public String title;
    public String subtitle;
    public String url;
    public boolean selected;
    public boolean enabled;
}
