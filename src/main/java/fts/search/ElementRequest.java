/*
 * A HashMap that serves either as request parameters or as a search result set. The mode field
 * chooses how toString renders it.
 */
package fts.search;

import java.util.HashMap;

import app.util.MediaUtils;

public final class ElementRequest extends HashMap<Object, Object> {
    public final int mode;

    public ElementRequest(int i) {
        this.mode = i;
    }

    /**
     * Builds a mode-2 request with a fixed click entry, and sanitizes both arguments before
     * storing them.
     */
    public ElementRequest(String idref, String resource) {
        this(2);
        put("click", "ajouter_element");
        put("idref", MediaUtils.sanitizeName(idref));
        put("ressource", MediaUtils.sanitizeName(resource));
    }

    @Override
    public String toString() {
        switch (this.mode) {
            // Mode 0 treats every value as a MatchResult and prints each one on its own
            // tab-indented line; any other value type throws ClassCastException. All other modes
            // fall back to the HashMap format.
            case 0:
                StringBuilder sb = new StringBuilder("resultset{\n");

                for (Object value : values()) {
                    MatchResult result = (MatchResult) value;
                    sb.append("\t");
                    sb.append(result.toString());
                    sb.append("\n");
                }

                sb.append("}\n");

                return sb.toString();
            default:
                return super.toString();
        }
    }
}
