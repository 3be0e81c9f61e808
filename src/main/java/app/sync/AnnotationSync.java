/*
 * Uploads local annotations that have no server id, then reconciles the server's annotation
 * records with the local store, in two separate walks that share `index`. The first step of a walk
 * reads the element at the index the caller set. Each later step is reached through uploadNext or
 * processNext, which decrement `index` first, so each list is walked from that index down to 0. A
 * step that finishes locally advances at once. A step that starts a request or a download returns
 * without advancing and leaves the next step to the object it created. `cancelled` is read only
 * when advancing, and each walk ends through its terminating callback.
 */
package app.sync;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.annotation.ShelfDispatcher;
import app.api.ApiClient;
import app.callbacks2.ClickCallback;
import app.callbacks2.FileCallback;
import app.download.AppContainer;
import app.download.ReaderTask;
import app.download2.ImportSource;
import app.model.Annotation;
import app.model.AnnotationType;
import app.util3.AccountPrefs;

import com.google.gson.Gson;

import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;
import fr.pelnodex.pubreader.data.entity.mapper.data.AnnotationEntityDataMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public final class AnnotationSync {

    ///////////////////////////////////////////////////////////////////////////////////////
    // PROPERTIES
    ///////////////////////////////////////////////////////////////////////////////////////

    public static final int INITIAL_INDEX = 0;

    /**
     * Both ids are passed unchanged to transformFromEntityWeb when server records are written
     * locally, and epubId also forms the DELETE path and the updateAnnotation call.
     */
    public String epubId;
    public String pageId;
    public FragmentActivity activity;

    /**
     * Server records walked by syncAnnotation at `index`; uploadCurrent also scans them to match
     * graphical annotations before uploading.
     */
    public List<AnnotationEntityWeb> annotationWebs;
    /**
     * Local annotations walked by uploadCurrent at `index`; syncAnnotation searches all of them
     * for a serverId match, so it needs a non-null list.
     */
    public ArrayList<Annotation> annotations;

    /**
     * Both walks read and decrement this same field, so each pass must set it before its first
     * step.
     */
    public int index = INITIAL_INDEX;
    /**
     * The local annotation matched to the current server record; syncAnnotation resets it to null
     * on every step before searching.
     */
    public Annotation current;
    /**
     * Checked only when advancing, so a step already under way still completes and the following
     * advance ends the walk.
     */
    public boolean cancelled = false;

    public Gson gson;

    /**
     * Decrements before checking, so with index 2 the walk reads 2 (the caller's first step), then
     * 1 and 0, and at -1 calls the callback's u() instead of uploading.
     */
    public final void uploadNext(com.google.gson.internal.f_2 callback) {
        index--;

        if (!cancelled && (index >= 0)) {
            uploadCurrent(callback);
        } else callback.u();
    }

    /**
     * Does nothing at all when the file is null or missing, so neither onError (the copy's path)
     * nor onCancel fires in that case and the caller must not wait on it.
     */
    public static void copyAudioFile(final AnnotationSync self, final File file, final String id, final FileCallback callback) {

        // A missing source does nothing, and neither callback is invoked.
        if (file != null && file.exists()) {
            final File destinationFile = androidx.appcompat.app.a_2.E(self.activity, id);

            file.getPath();
            destinationFile.getPath();

            // The boolean result of the copy alone picks the callback: true reports the
            // destination's absolute path through onError, false calls onCancel.
            boolean success = AccountPrefs.copyFile(file, destinationFile);

            if (success) callback.onError(destinationFile.getAbsolutePath()); else callback.onCancel();
        }
    }

    /**
     * Handles the local annotation at `index`: one that already has a server id is skipped; a
     * graphical one may take the id of a matching server record; any other is sent as a multipart
     * request.
     */
    public final void uploadCurrent(final com.google.gson.internal.f_2 callback) {

        // A null or empty list ends the pass through u() at once, without reading `index`.
        if (annotations != null && annotations.size() > 0) {

            // Requires 0 <= index < annotations.size(); any other value makes get throw.
            final Annotation annotation = annotations.get(index);

            // A server id stored as the text "null" counts as missing, the same as null or empty.
            if (TextUtils.isEmpty(annotation.serverId) || annotation.serverId.equalsIgnoreCase("null")) {

                // Only graphical annotations are matched against server records, and only when
                // there are any.
                if ((annotation.type.equals(AnnotationType.GRAPHICAL)) && (annotationWebs != null && annotationWebs.size() > 0)) {

                    for (AnnotationEntityWeb annotationEntityWeb : annotationWebs) {

                        // A record matches when idRef and origin are equal ignoring case; the type
                        // and deletion checks below must also pass.
                        if (annotation.idRef.equalsIgnoreCase(annotationEntityWeb.getIdref()) && annotation.origin.toString().equalsIgnoreCase(annotationEntityWeb.getOrigin())) {

                            final AnnotationType annotationType = annotation.type;
                            final AnnotationEntityDataMapper annotationEntityDataMapper = ((AnnotationEntityDataMapper) AppContainer.cacheIndex.secondary);
                            // The server's type text is upper-cased and passed to valueOf, so a
                            // name with no matching enum constant throws IllegalArgumentException.
                            final AnnotationType annotationTypeFromWeb = annotationEntityDataMapper.convertTypeAnnotation(AnnotationEntityWeb.Type.valueOf(annotationEntityWeb.getType().toUpperCase()));

                            // Only a server record flagged deleted and of the same converted type
                            // has its id adopted.
                            if (annotationType.equals(annotationTypeFromWeb) && annotationEntityWeb.isDeleted()) {

                                // When either side has no slide id, slides are not compared; when
                                // both have one they must be equal ignoring case, otherwise the
                                // loop goes on to the next record.
                                if ((annotation.slideId != null) && (annotationEntityWeb.getSlideId() != null)) {

                                    if (annotation.slideId.equalsIgnoreCase(annotationEntityWeb.getSlideId())) {
                                        annotation.serverId = annotationEntityWeb.getId();
                                        AppContainer.cacheIndex.updateAnnotation(annotation);

                                        // Returning here means the adopted annotation is stored
                                        // with the server id and not uploaded again.
                                        uploadNext(callback);
                                        return;
                                    }

                                } else {
                                    annotation.serverId = annotationEntityWeb.getId();
                                    AppContainer.cacheIndex.updateAnnotation(annotation);

                                    uploadNext(callback);
                                    return;
                                }
                            }
                        }
                    }
                }

                final ApiClient apiClient = AppContainer.imageLoader;
                // Mode 0 is passed to the callback; this method does not advance after the send.
                final UserSyncCallback callback_ = new UserSyncCallback(this, annotation, callback, 0);

                final MultipartTypedOutput output = new MultipartTypedOutput();
                final AnnotationEntityWeb annotationEntityWeb = ((AnnotationEntityDataMapper) AppContainer.cacheIndex.secondary).transformToEntityWeb(annotation);
                // The annotation goes as JSON in the "annotation" part, serialized with the
                // client's Gson rather than the `gson` field.
                output.addPart("annotation", new TypedString(apiClient.gson.toJson(annotationEntityWeb)));

                // Audio annotations also send their recorded file
                if (annotation.type.equals(AnnotationType.AUDIO)) {
                    // The recording path is built from the external "annotations" directory and
                    // the annotation id, e.g. id "42" gives ".../annotations/42.m4a".
                    final Uri uri = Uri.parse(apiClient.context.getExternalFilesDir("annotations").getAbsolutePath() + "/" + annotation.id + ".m4a");

                    if (uri != null) {
                        // toString returns the string given to parse, so the File points at that
                        // same path.
                        final File file = new File(uri.toString());
                        output.addPart("file", new TypedFile("audio/mp4", file));
                    }
                }

                // The request is tied to annotation.book; the walk continues only through
                // callback_.
                apiClient.restApi.sendAnnotation(output, annotation.book, callback_);

            } else uploadNext(callback);

        } else callback.u();
    }

    /**
     * Same countdown as uploadNext, but for the download pass over annotationWebs, which ends
     * through ClickCallback.refresh().
     */
    public final void processNext(final ClickCallback callback) {

        index--;

        if (!cancelled && index >= 0) syncAnnotation(callback);
        else callback.refresh();
    }

    /**
     * Reconciles the server record at `index` with the local annotation holding its id: insert
     * when absent locally, update or delete locally when the server copy is newer, push to the
     * server when the local copy is newer, skip when both times are equal.
     */
    public final void syncAnnotation(final ClickCallback callback) {

        // A null or empty server list ends the pass with refresh() without touching `index`.
        if (annotationWebs != null && annotationWebs.size() > 0) {

            current = null;

            // The first local annotation whose serverId equals the record id, ignoring case, is
            // taken.
            for (final Annotation dbItem : annotations)
                if (annotationWebs.get(index).getId().equalsIgnoreCase(dbItem.serverId)) {
                    current = dbItem;
                    break;
                }

            final String pageId = this.pageId;
            final FragmentActivity activity = this.activity;
            final String epubId = this.epubId;

            if (current == null) {

                // N'exist pas coté local.

                if (!annotationWebs.get(index).isDeleted()) {

                    // N'est pas supprimé coté serveur.

                    if (annotationWebs.get(index).getType().equalsIgnoreCase(AnnotationEntityWeb.Type.AUDIO.name())) {

                        // An audio record with a URI is fetched instead of being inserted here;
                        // the method returns and leaves the next step to the task.
                        if (annotationWebs.get(index).getAudioUri() != null) {

                            // Mode 0 is used for a new local annotation, and mode 1 in the update
                            // branch below.
                            final FileDownloadTask task = new FileDownloadTask(this, activity, callback, 0);
                            // The server's "/api/" prefix is stripped before the server's API root
                            // is prepended, so "/api/" does not appear twice.
                            final ImportSource importSource = new ImportSource(Uri.parse(AppContainer.imageLoader.apiRoot() + annotationWebs.get(index).getAudioUri().replaceAll("/api/", "")), false);
                            task.useAuthHeader = true;
                            task.execute(importSource);
                            return;
                        }
                    }

                    final ShelfDispatcher cacheIndex = AppContainer.cacheIndex;
                    final AnnotationEntityWeb annotationEntityWeb = this.annotationWebs.get(index);
                    final AnnotationEntityDataMapper mapperWeb = (AnnotationEntityDataMapper) cacheIndex.secondary;
                    // A null last argument is passed for a new annotation; the update branch
                    // passes the matched local id instead.
                    final Annotation annotationFromWeb = mapperWeb.transformFromEntityWeb(annotationEntityWeb, epubId, pageId, null);

                    cacheIndex.insertAnnotation(annotationFromWeb);

                    // A record inserted here, or one deleted on the server with no local copy,
                    // just advances.
                    processNext(callback);

                } else processNext(callback);

            } else if (current.modifiedAt < annotationWebs.get(index).getModificationDate()) {

                // Doit être synchronisé maj de l'annotation locale !

                if (annotationWebs.get(index).isDeleted()) {

                    // For an audio annotation the local copy is deleted only when its tags are
                    // non-empty; either way the walk advances.
                    if (current.type.equals(AnnotationType.AUDIO)) {

                        if (!TextUtils.isEmpty(current.tags)) {
                            AppContainer.cacheIndex.deleteAnnotation(current);
                            processNext(callback);

                        } else processNext(callback);

                    } else {
                        AppContainer.cacheIndex.deleteAnnotation(current);
                        processNext(callback);
                    }

                } else {

                    if (annotationWebs.get(index).getType().equalsIgnoreCase(AnnotationEntityWeb.Type.AUDIO.name()) && annotationWebs.get(index).getAudioUri() != null) {

                        final FileDownloadTask task = new FileDownloadTask(this, activity, callback, 1);
                        // As in the insert branch, a remote audio record with no URI falls
                        // through and is updated without a file.
                        final ImportSource importSource = new ImportSource(Uri.parse(AppContainer.imageLoader.apiRoot() + annotationWebs.get(index).getAudioUri().replaceAll("/api/", "")), false);
                        task.useAuthHeader = true;
                        task.execute(importSource);
                        return;
                    }

                    final ShelfDispatcher cacheIndex = AppContainer.cacheIndex;
                    final AnnotationEntityWeb annotationEntityWeb = annotationWebs.get(index);
                    final AnnotationEntityDataMapper mapperWeb = (AnnotationEntityDataMapper) cacheIndex.secondary;
                    // Passing current.id makes the converted annotation replace the matched local
                    // row.
                    final Annotation annotationFromWeb = mapperWeb.transformFromEntityWeb(annotationEntityWeb, epubId, pageId, current.id);

                    cacheIndex.updateAnnotation(annotationFromWeb);

                    processNext(callback);
                }

            } else if (current.modifiedAt > annotationWebs.get(index).getModificationDate()) {

                if (current.deleted) {

                    // Request layout: [0] path, [1] method, [2] JSON body, e.g. epubId "e1" and
                    // serverId "s9" give "/epubs/e1/annotations/s9".
                    final String[] request = new String[3];
                    final ApiClient apiClient = AppContainer.imageLoader;
                    final AnnotationCallback remoteCallback = new AnnotationCallback(this, callback, 0);

                    request[0] = "/epubs/" + epubId + "/annotations/" + current.serverId;
                    request[1] = "DELETE";
                    final AnnotationEntityWeb annotationEntityWeb = ((AnnotationEntityDataMapper) AppContainer.cacheIndex.secondary).transformToEntityWeb(current);
                    final String body = request[2] = apiClient.gson.toJson(annotationEntityWeb);
                    new ReaderTask(apiClient, body, remoteCallback).execute(request);

                } else {

                    // A local audio change sends only the recorded file, keyed by the server id,
                    // with no JSON body.
                    if (current.type.equals(AnnotationType.AUDIO)) {

                        final ApiClient apiClient = AppContainer.imageLoader;
                        final String serverId = current.serverId;
                        final File file = androidx.appcompat.app.a_2.E(activity, current.id);
                        // AnnotationCallback modes 0, 1 and 2 mark the DELETE, audio and JSON
                        // update requests.
                        final AnnotationCallback remoteCallback = new AnnotationCallback(this, callback, 1);
                        apiClient.restApi.updateAudioAnnotation(serverId, new TypedFile("audio/mp4", file), remoteCallback);

                    } else {

                        final ApiClient apiClient = AppContainer.imageLoader;
                        final AnnotationCallback remoteCallback = new AnnotationCallback(this, callback, 2);
                        final String serverId = current.serverId;
                        final AnnotationEntityWeb annotationEntityWeb = ((AnnotationEntityDataMapper) AppContainer.cacheIndex.secondary).transformToEntityWeb(current);
                        // The JSON update is addressed by both the epub id and the server id.
                        apiClient.restApi.updateAnnotation(epubId, serverId, new TypedString(apiClient.gson.toJson(annotationEntityWeb)), remoteCallback);

                    }
                }

            } else processNext(callback);

        } else callback.refresh();
    }
}
