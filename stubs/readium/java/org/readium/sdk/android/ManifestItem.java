// Stand-in replacement for the Readium SDK's Java API, written for this project (no native engine).
package org.readium.sdk.android;

/**
 * One item of the package manifest. The href is as written in the package document, relative
 * to the package's base path.
 */
public final class ManifestItem {
    final String id;
    final String properties;
    private final String href;
    private final String mediaType;

    ManifestItem(String id, String href, String mediaType, String properties) {
        this.id = id;
        this.href = href;
        this.mediaType = mediaType;
        this.properties = properties;
    }

    public String getHref() {
        return href;
    }

    public String getMediaType() {
        return mediaType;
    }

    public boolean isHtml() {
        return mediaType.equals("application/xhtml+xml") || mediaType.equals("text/html");
    }
}
