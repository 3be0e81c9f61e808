// Stand-in replacement for the Readium SDK's Java API, written for this project (no native engine).
package org.readium.sdk.android.components.navigation;

/**
 * The root of a navigation tree, such as the table of contents ("toc") or the page list
 * ("page-list"). The source href is the navigation document's href relative to the package's
 * base path, empty when the book has no such table.
 */
public class NavigationTable extends NavigationElement {
    private final String type;
    private final String sourceHref;

    public NavigationTable(String type, String title, String sourceHref) {
        super(title);
        this.type = type;
        this.sourceHref = sourceHref;
    }

    public String getType() {
        return type;
    }

    public String getSourceHref() {
        return sourceHref;
    }
}
