/*
 * Answers three kinds of Retrofit request, with kind deciding what owner, argument and callback
 * hold. Kind 0 records the server id of an uploaded annotation and calls
 * AnnotationSync.uploadNext. Kind 1 reads a boolean status keyed by argument. Any other kind
 * builds a UserEntity, stores the encrypted argument as its password and may replace the
 * ApiClient's token. On failure, kind 0 still calls uploadNext, and the other kinds go to
 * ApiClient.notifyError.
 */
package app.sync;

import android.text.TextUtils;

import app.annotation.AnnotationRepository;
import app.api.ApiClient;
import app.api.ResultListener;
import app.download.AppContainer;
import app.model.Annotation;
import app.util3.AccountPrefs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.pelnodex.pubreader.data.entity.UserEntity;
import fr.pelnodex.pubreader.data.entity.mapper.json.UserEntityJsonMapper;

import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

// Shared Retrofit callback; kind selects which request it answers.
public final class UserSyncCallback implements Callback {
    public final int kind;
    public final Object owner;
    /**
     * The Annotation just sent for kind 0, the response key for kind 1, and otherwise the password
     * text that is encrypted onto the entity.
     */
    public final Object argument;
    public final Object callback;

    public UserSyncCallback(Object owner, Object argument, Object callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
        this.callback = callback;
    }

    @Override
    public final void failure(RetrofitError e) {
        switch (kind) {
            case 0:
                {
                    // A failed upload leaves the annotation's serverId untouched, but uploadNext
                    // is still called.
                    com.google.gson.internal.f_2 callback = (com.google.gson.internal.f_2) this.callback;
                    ((AnnotationSync) owner).uploadNext(callback);
                    return;
                }
            case 1:
                {
                    AnnotationRepository callback = (AnnotationRepository) this.callback;
                    ApiClient.notifyError((ApiClient) owner, e, callback);
                    return;
                }
            default:
                {
                    ResultListener callback = (ResultListener) this.callback;
                    ApiClient.notifyError((ApiClient) owner, e, callback);
                    return;
                }
        }
    }

    @Override
    public final void success(Object o, Response response) {
        switch (kind) {
            case 0:
                {
                    // The server id is set on the annotation and saved through
                    // cacheIndex.updateAnnotation before uploadNext is called.
                    String serverId = ((JsonObject) o).get("id").getAsString();
                    Annotation annotation = (Annotation) argument;
                    annotation.serverId = serverId;
                    AppContainer.cacheIndex.updateAnnotation(annotation);
                    com.google.gson.internal.f_2 callback = (com.google.gson.internal.f_2) this.callback;
                    ((AnnotationSync) owner).uploadNext(callback);
                    return;
                }
            case 1:
                {
                    // With argument "k1" and a body of {"k1":{"status":true}}, onLoadComplete
                    // receives true. A missing key or status field raises an exception instead.
                    Boolean status = ((JsonObject) o).get((String) argument).getAsJsonObject().get("status")
                            .getAsBoolean();
                    ((AnnotationRepository) callback).onLoadComplete(status);
                    return;
                }
            default:
                {
                    JsonElement json = (JsonObject) o;
                    UserEntity entity = new UserEntityJsonMapper().transform(json.toString());
                    try {
                        // encryptString is applied to the password before it is stored on the
                        // entity. A failure here or in the token step is printed, and the entity
                        // is still passed to onSuccess.
                        entity.setPassword(AccountPrefs.encryptString((String) argument));
                        if (!TextUtils.isEmpty(entity.getAccessToken())) {
                            ((ApiClient) owner).tokenOverride = entity.getAccessToken();
                        }
                        entity.setLastConnection(new Date());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((ResultListener) callback).onSuccess(entity);
                    return;
                }
        }
    }
}
