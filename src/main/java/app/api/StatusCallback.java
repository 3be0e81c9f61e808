/*
 * Handles the JSON reply to a download-counter request and reports per-book status flags. A
 * failure goes through ApiClient.notifyError; a success passes the listener a map from requested
 * id to status.
 */
package app.api;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class StatusCallback implements Callback<JsonObject> {

    public final int mode;

    public final ApiClient api;

    public final ArrayList<String> ids;

    public final ResultListener listener;

    public StatusCallback(ApiClient apiClient, ArrayList<String> ids, ResultListener listener, int mode) {
        this.mode = mode;
        api = apiClient;
        this.ids = ids;
        this.listener = listener;
    }

    @Override
    public void failure(RetrofitError error) {
        ApiClient.notifyError(api, error, this.listener);
    }

    @Override
    public void success(JsonObject result, Response arg1) {
        // Only requested ids that appear as keys in the reply are mapped: ids ["a","b"] with reply
        // {"a":{"status":true}} give {a=true}.
        HashMap<String, Boolean> list = new HashMap<>();
        Iterator i = this.ids.iterator();
        while (i.hasNext()) {
            String id = (String) i.next();
            if (result.has(id) == true) {
                list.put(id, result.get(id).getAsJsonObject().get("status").getAsBoolean());
            }
        }
        this.listener.onSuccess(list);
    }
}
