// Stand-in replacement for the Readium SDK's Java API, written for this project (no native engine).
package org.readium.sdk.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One itemref of the spine. Values the itemref does not declare are empty strings.
 */
public final class SpineItem {
    private final String idRef;
    private final ManifestItem item;
    private final boolean linear;
    private final String pageSpread;
    private final String layout;
    private final String flow;
    private final String orientation;
    private final String spread;
    /** The title of the first table of contents entry that points at this item, set by Package. */
    String title = "";

    /**
     * properties is the itemref's properties attribute, e.g. "page-spread-left" or
     * "rendition:layout-pre-paginated rendition:page-spread-center".
     */
    SpineItem(String idRef, ManifestItem item, boolean linear, String properties) {
        this.idRef = idRef;
        this.item = item;
        this.linear = linear;
        String pageSpread = "";
        String layout = "";
        String flow = "";
        String orientation = "";
        String spread = "";
        for (String token : properties.trim().split("\\s+")) {
            String name = token.startsWith("rendition:") ? token.substring("rendition:".length()) : token;
            if (name.startsWith("page-spread-")) {
                pageSpread = name;
            } else if (name.startsWith("layout-")) {
                layout = name.substring("layout-".length());
            } else if (name.startsWith("flow-")) {
                flow = name.substring("flow-".length());
            } else if (name.startsWith("orientation-")) {
                orientation = name.substring("orientation-".length());
            } else if (name.startsWith("spread-")) {
                spread = name.substring("spread-".length());
            }
        }
        this.pageSpread = pageSpread;
        this.layout = layout;
        this.flow = flow;
        this.orientation = orientation;
        this.spread = spread;
    }

    public String getIdRef() {
        return idRef;
    }

    /** The href of the manifest item, relative to the package's base path. */
    public String getHref() {
        return item.getHref();
    }

    public String getTitle() {
        return title;
    }

    /** "page-spread-left", "page-spread-right", "page-spread-center" or "". */
    public String getPageSpread() {
        return pageSpread;
    }

    public boolean isLinear() {
        return linear;
    }

    /** The item's own layout decides; without one, the package's layout does. */
    public boolean isFixedLayout(Package pack) {
        String itemLayout = layout.isEmpty() ? pack.getRenditionLayout() : layout;
        return itemLayout.equals("pre-paginated");
    }

    JSONObject json() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("href", getHref());
        json.put("idref", idRef);
        json.put("media_type", item.getMediaType());
        json.put("page_spread", pageSpread);
        json.put("rendition_layout", layout);
        json.put("rendition_flow", flow);
        json.put("rendition_orientation", orientation);
        json.put("rendition_spread", spread);
        json.put("linear", linear ? "yes" : "no");
        return json;
    }
}
