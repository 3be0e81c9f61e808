/*
 * Continues an AnnotationSync after one annotation request, with the kind chosen at construction
 * deciding how the response is handled. The handler reads the owner's current annotation and
 * epubId. Every path reaches owner.processNext with the same listener, either directly or, for
 * kind 1, through a SlideshowCallback of kind 0 after a second request.
 */
package app.sync;

import android.text.TextUtils;

import app.api.ApiClient;
import app.callbacks2.ClickCallback;
import app.download.AppContainer;
import app.model.Annotation;
import app.model.AnnotationType;

import com.google.gson.JsonObject;

import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;
import fr.pelnodex.pubreader.data.entity.mapper.data.AnnotationEntityDataMapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public final class AnnotationCallback implements Callback {
    /**
     * 0 handles a response that may remove the current annotation locally, 1 handles a response
     * that triggers an update upload, and any other value handles a JSON response whose body is
     * ignored.
     */
    public final int kind;
    public final AnnotationSync owner;
    public final ClickCallback listener;

    public AnnotationCallback(AnnotationSync annotationSync, ClickCallback listener, int kind) {
        this.kind = kind;
        this.owner = annotationSync;
        this.listener = listener;
    }

    @Override
    public final void failure(RetrofitError e) {
        // On failure the outcome is not inspected: every kind continues with processNext, so one
        // failed request does not leave the sync waiting.
        switch (kind) {
            case 0:
                owner.processNext(listener);
                return;
            case 1:
                owner.processNext(listener);
                return;
            default:
                owner.processNext(listener);
                return;
        }
    }

    @Override
    public final void success(Object o, Response response) {
        switch (kind) {
            case 0:
                {
                    String s = (String) o;
                    AnnotationSync annotationSync = owner;
                    // Audio annotations are deleted locally only when they have tags; all other
                    // types are always deleted.
                    boolean audio = annotationSync.current.type.equals(AnnotationType.AUDIO);
                    ClickCallback callback = listener;
                    if (audio) {
                        if (!TextUtils.isEmpty(annotationSync.current.tags)) {
                            AppContainer.cacheIndex.deleteAnnotation(annotationSync.current);
                            annotationSync.processNext(callback);
                        } else {
                            annotationSync.processNext(callback);
                        }
                    } else {
                        AppContainer.cacheIndex.deleteAnnotation(annotationSync.current);
                        annotationSync.processNext(callback);
                    }
                    return;
                }
            case 1:
                {
                    String s = (String) o;
                    ApiClient apiClient = AppContainer.imageLoader;
                    AnnotationSync annotationSync = owner;
                    String epubId = annotationSync.epubId;
                    Annotation annotation = annotationSync.current;
                    // The continuation is a SlideshowCallback of kind 0 that wraps this callback,
                    // and it calls processNext on either outcome of the update.
                    SlideshowCallback slideshowCallback = new SlideshowCallback(0, this);
                    String serverId = annotation.serverId;
                    // The current annotation is turned into its web entity through the mapper held
                    // in cacheIndex.secondary. It is serialized with the ApiClient's Gson and sent
                    // as a plain-string body to updateAnnotation under the annotation's serverId
                    // and the sync's epubId.
                    AnnotationEntityWeb web = ((AnnotationEntityDataMapper) AppContainer.cacheIndex.secondary)
                            .transformToEntityWeb(annotation);
                    String json = apiClient.gson.toJson(web);
                    TypedString body = new TypedString(json);
                    apiClient.restApi.updateAnnotation(epubId, serverId, body, slideshowCallback);
                    return;
                }
            default:
                {
                    JsonObject json = (JsonObject) o;
                    owner.processNext(listener);
                    return;
                }
        }
    }
}
