// Stand-in replacement for the Readium SDK's Java API, written for this project (no native engine).
package org.readium.sdk.android.components.navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a navigation tree: a titled entry with child entries. An entry without a link (a
 * heading in the table of contents) is a plain NavigationElement; linked entries are
 * NavigationPoints.
 */
public class NavigationElement {
    private final String title;
    private final List<NavigationElement> children = new ArrayList<>();

    public NavigationElement(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** The child entries in document order; the list is the node's own and can be added to. */
    public List<NavigationElement> getChildren() {
        return children;
    }
}
