/*
 * Walks its annotation lists from the current index down to zero, one network request at a time,
 * to push a slide's annotations to the server or to delete them. Each step either sends a request
 * whose callback later calls advanceUpdate or advanceDelete, or skips straight to that method. It
 * skips when the entry is for another slide, is already deleted, or the list is empty. Callbacks
 * read index to find the entry they answered for, so index must stay unchanged while a request is
 * pending.
 */
package app.sync;

import app.api.ApiClient;
import app.download.AppContainer;
import app.download.ReaderTask;
import app.model.Annotation;
import app.model.Slide;
import app.shelf.view.BookRepository;

import com.google.gson.Gson;

import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;
import fr.pelnodex.pubreader.data.entity.mapper.data.AnnotationEntityDataMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.mime.TypedString;

public final class AnnotationSync2 {
    public ArrayList annotations;
    public ArrayList annotationEntities;
    public List remoteAnnotations;
    /**
     * Shared cursor for every walk; CrossBookCallback reads it to find which annotation a response
     * belongs to.
     */
    public int index;
    public String token;
    public final String epubId;
    public final String userId;
    /**
     * Set by uploadAnnotation from the matched remote slide's slideShowTitle; if no slide matches,
     * the value from an earlier call is sent again.
     */
    public String remoteId;

    /**
     * Sends the annotation at index only when its slideId equals slideId ignoring case and it is
     * not flagged deleted; CrossBookCallback in mode 0 then stores the returned server id and
     * advances. Every other case advances at once, so skipped entries recurse synchronously into
     * the next index.
     */
    public final void updateAnnotation(String slideshowId, String slideId, String remoteSlideshowId,
                                       com.google.gson.internal.f_2 callback) {
        if (annotations != null && annotations.size() > 0) {
            if (((Annotation) annotations.get(index)).slideId.equalsIgnoreCase(slideId)) {
                if (!((Annotation) annotations.get(index)).deleted) {
                    if (annotations.get(index) != null) {
                        ApiClient apiClient = AppContainer.imageLoader;
                        Annotation anno = (Annotation) annotations.get(index);
                        CrossBookCallback callbackObj = new CrossBookCallback(
                                this, slideshowId, slideId, remoteSlideshowId, callback, 0);
                        String account = anno.book;
                        String json = apiClient.gson.toJson(
                                ((AnnotationEntityDataMapper) AppContainer.cacheIndex.secondary)
                                        .transformToEntityWeb(anno));
                        TypedString body = new TypedString(json);
                        apiClient.restApi.sendSlideshowSlideAnnotation(
                                account, slideshowId, remoteSlideshowId, body, callbackObj);
                    } else {
                        advanceUpdate(slideshowId, slideId, remoteSlideshowId, callback);
                    }
                } else {
                    advanceUpdate(slideshowId, slideId, remoteSlideshowId, callback);
                }
            } else {
                advanceUpdate(slideshowId, slideId, remoteSlideshowId, callback);
            }
        } else {
            advanceUpdate(slideshowId, slideId, remoteSlideshowId, callback);
        }
    }

    /**
     * Decrements first, then tests: starting at index 2, the walk handles entries 1 and 0 after
     * the current one, and the decrement from 0 to -1 fires callback.u() instead of another step.
     */
    public final void advanceUpdate(String slideshowId, String slideId, String remoteSlideshowId,
                                    com.google.gson.internal.f_2 callback) {
        if (--index >= 0) {
            updateAnnotation(slideshowId, slideId, remoteSlideshowId, callback);
        } else {
            callback.u();
        }
    }

    /**
     * Same countdown as advanceUpdate, but ends the delete walk with callback.refresh().
     */
    public final void advanceDelete(String slideshowId, String slideId, BookRepository callback) {
        if (--index >= 0) {
            deleteAnnotation(slideshowId, slideId, callback);
        } else {
            callback.refresh();
        }
    }

    /**
     * Deletes the entity at index when it belongs to slideId and is not yet deleted. It sends
     * DELETE with the entity's JSON body to a path built from the converted annotation's book and
     * serverId, and SlideDeleteCallback advances whether or not the request succeeds.
     */
    public final void deleteAnnotation(String slideshowId, String slideId, BookRepository callback) {
        if (annotationEntities != null && annotationEntities.size() > 0) {
            if (((AnnotationEntityWeb) annotationEntities.get(index)).getSlideId().equalsIgnoreCase(slideId)) {
                if (!((AnnotationEntityWeb) annotationEntities.get(index)).isDeleted()) {
                    AnnotationEntityWeb entityWeb = (AnnotationEntityWeb) annotationEntities.get(index);
                    if (entityWeb != null) {
                        // The flag is set on the listed entity before it is converted and
                        // serialized, and a later pass over the same list skips it at the deleted
                        // check.
                        entityWeb.setDeleted(true);
                        ApiClient apiClient = AppContainer.imageLoader;
                        Annotation converted = ((AnnotationEntityDataMapper)
                                AppContainer.cacheIndex.secondary).transformFromEntityWeb(
                                entityWeb, epubId, userId, null);
                        SlideDeleteCallback callbackObj =
                                new SlideDeleteCallback(this, slideshowId, slideId, callback);
                        String endpoint = "/epubs/" + converted.book
                                + "/slideshows/" + slideshowId
                                + "/slides/" + slideId
                                + "/annotations/" + converted.serverId;
                        String json = apiClient.gson.toJson(
                                ((AnnotationEntityDataMapper) AppContainer.cacheIndex.secondary)
                                        .transformToEntityWeb(converted));
                        new ReaderTask(apiClient, json, callbackObj)
                                .execute(endpoint, "DELETE", json);
                    } else {
                        advanceDelete(slideshowId, slideId, callback);
                    }
                } else {
                    advanceDelete(slideshowId, slideId, callback);
                }
            } else {
                advanceDelete(slideshowId, slideId, callback);
            }
        } else {
            advanceDelete(slideshowId, slideId, callback);
        }
    }

    /**
     * Both lists are reordered in place, which changes what each index position refers to, so this
     * belongs before a walk starts.
     */
    public final void sortAnnotations() {
        if (annotations != null && annotations.size() > 0) {
            Collections.sort(annotations,
                    new com.google.gson.internal.i_2(11));
        }
        if (annotationEntities != null && annotationEntities.size() > 0) {
            Collections.sort(annotationEntities,
                    new com.google.gson.internal.i_2(10));
        }
    }

    /**
     * Looks up remoteId from the first remote slide whose slideId matches, then uploads the
     * annotation at index with token and remoteId as the second and third request arguments;
     * SyncCallback mode 4 handles the reply. A null or empty list skips the request and calls
     * callback.u() directly.
     */
    public final void uploadAnnotation(com.google.gson.internal.f_2 callback) {
        if (annotations != null && annotations.size() > 0) {
            for (var remote : (List<Slide>) remoteAnnotations) {
                String slideId = ((Annotation) annotations.get(index)).slideId;
                if (remote.slideId.equalsIgnoreCase(slideId)) {
                    String slideshowTitle = remote.slideShowTitle;
                    remoteId = slideshowTitle;
                    break;
                }
            }
            ApiClient apiClient = AppContainer.imageLoader;
            var accessToken = token;
            var remoteSlideId = remoteId;
            Annotation anno = (Annotation) annotations.get(index);
            SyncCallback callbackObj = new SyncCallback(this, 4, callback);
            String bookId = anno.book;
            String json = apiClient.gson.toJson(
                    ((AnnotationEntityDataMapper) AppContainer.cacheIndex.secondary)
                            .transformToEntityWeb(anno));
            TypedString body = new TypedString(json);
            apiClient.restApi.sendSlideshowSlideAnnotation(
                    bookId, accessToken, remoteSlideId, body, callbackObj);
        } else {
            callback.u();
        }
    }

    /**
     * index starts at 0, so a walk run without resetting it handles only the first entry before
     * the countdown ends.
     */
    public AnnotationSync2(String epubId, String userId) {
        new Gson();
        index = 0;
        this.epubId = epubId;
        this.userId = userId;
    }
}
