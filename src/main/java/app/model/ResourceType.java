/*
 * Enumerates the resource kinds a slide can point to, each with a lowercase wire name, and
 * converts between the two through fromName and toString.
 */
package app.model;

import android.text.TextUtils;

public enum ResourceType {

    FILE("file"),
    AUDIO("audio"),
    VIDEO("video"),
    IMAGE("image"),
    PDF("pdf"),
    URL("url"),
    HTML("html"),
    UNKNOWN("unknown");

    private final String mName;
    private ResourceType(String name) {
        mName = name;
    }

    /**
     * Checks each known name in turn with case-sensitive TextUtils.equals; "pdf" gives PDF, while
     * "PDF", null or an unlisted value gives UNKNOWN.
     */
    public static ResourceType fromName(String name) {
        if (TextUtils.equals(name, AUDIO.mName))    return AUDIO;
        if (TextUtils.equals(name, VIDEO.mName))    return VIDEO;
        if (TextUtils.equals(name, FILE.mName))     return FILE;
        if (TextUtils.equals(name, IMAGE.mName))    return IMAGE;
        if (TextUtils.equals(name, PDF.mName))      return PDF;
        if (TextUtils.equals(name, HTML.mName))     return HTML;
        if (TextUtils.equals(name, URL.mName))      return URL;
        else return UNKNOWN;
    }

    @Override
    public final String toString() {
        return mName;
    }
}
