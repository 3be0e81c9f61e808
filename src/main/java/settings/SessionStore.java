package settings;

import app.reader3.ScrollMode;
import app.reader3.SpreadMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reader page settings sent to ReadiumSDK.reader.openBook / updateSettings: spread, scroll
 * mode, font size (percent) and the gap that follows it. Immutable: a change builds a new one.
 */
public final class SessionStore {
    public final Object spread;
    public final Object scrollMode;
    public final int fontSize;
    public final int lineHeight;

    public SessionStore(SpreadMode spread, ScrollMode scrollMode, int fontSize, int lineHeight) {
        this.spread = spread;
        this.scrollMode = scrollMode;
        this.fontSize = fontSize;
        this.lineHeight = lineHeight;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // The fields are typed Object, but the constructor only accepts a SpreadMode and a
        // ScrollMode, so these casts hold.
        json.put("syntheticSpread", ((SpreadMode) spread).value);
        json.put("scroll", ((ScrollMode) scrollMode).value);
        json.put("fontSize", fontSize);
        // lineHeight is sent under the name columnGap.
        json.put("columnGap", lineHeight);
        return json;
    }
}
