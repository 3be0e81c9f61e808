/*
 * An ArrayList that also carries a free-form string tag.
 */
package app.tags;

import java.util.ArrayList;

public final class NamedList<T> extends ArrayList<T> {
    public String tag;

    public NamedList() {
        super();
    }

}
