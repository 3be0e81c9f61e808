/*
 * Parses a String result into a JSONObject and passes it to complete. Malformed text throws
 * JSONException out of convert.
 */
package app.io.callbacks;

import future.ConvertingCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonObjectCallback extends ConvertingCallback {
    @Override
    public final void convert(Object value) throws JSONException {
        String json = (String) value;
        complete(null, new JSONObject(json));
    }
}
