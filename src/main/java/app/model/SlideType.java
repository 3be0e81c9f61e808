/*
 * Lists the kinds of slide, each with a lowercase wire name, and converts between the two through
 * fromName and toString.
 */
package app.model;

import android.text.TextUtils;

public enum SlideType {

    UNKNOWN("unknown"),
    FILE("file"),
    PAGE("page"),
    ARTICLE("article"),
    BLANK("blank"),
    URL("url"),
    RESOURCE("resource"),
    ZOOM("zoom"),
    ZOOM_CORRECTED("zoom_corrected");

    private String name;
    private SlideType(String name) {
        this.name = name;
    }

    /**
     * Requires an exact lowercase match: "zoom_corrected" gives ZOOM_CORRECTED, but
     * "zoom-corrected", "ZOOM" or null give UNKNOWN.
     */
    public static SlideType fromName(String name) {
        if (TextUtils.equals(name,FILE.name))                   return FILE;
        if (TextUtils.equals(name,PAGE.name))                   return PAGE;
        if (TextUtils.equals(name,ARTICLE.name))                return ARTICLE;
        if (TextUtils.equals(name,BLANK.name))                  return BLANK;
        if (TextUtils.equals(name,URL.name))                    return URL;
        if (TextUtils.equals(name,RESOURCE.name))               return RESOURCE;
        if (TextUtils.equals(name,ZOOM.name))                   return ZOOM;
        if (TextUtils.equals(name,ZOOM_CORRECTED.name))         return ZOOM_CORRECTED;
        else                        return UNKNOWN;
    }

    @Override
    public final String toString() {
        return name;
    }
}
