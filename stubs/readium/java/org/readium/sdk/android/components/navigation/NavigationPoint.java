// Stand-in replacement for the Readium SDK's Java API, written for this project (no native engine).
package org.readium.sdk.android.components.navigation;

/**
 * A linked navigation entry. The content is the link as written in the navigation document, so
 * it is relative to the table's source href.
 */
public class NavigationPoint extends NavigationElement {
    private final String content;

    public NavigationPoint(String title, String content) {
        super(title);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
