package androidx.appcompat.widget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form value the reader page sends when the reader fills a widget (onSaveWidgetForm):
 * a layer (spine index), b annotation id, c idref, d field type name, e field identifier,
 * f value.
 */
public final class v_2 {
    public int a;
    public Object b;
    public Object c;
    public Object d;
    public Object e;
    public Object f;

    /** Reads {"layer", "id", "idref", "type", "identifier", "value"}. */
    public static v_2 j(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        v_2 form = new v_2();
        // optInt gives 0 for a missing layer and optString gives "". A missing id or identifier
        // throws JSONException.
        form.a = json.optInt("layer");
        form.b = json.getString("id");
        form.c = json.optString("idref");
        form.d = json.optString("type");
        form.e = json.getString("identifier");
        form.f = json.optString("value");
        return form;
    }
}
