/*
 * Continues slideshow and annotation sync steps after a Retrofit request, with kind choosing the
 * type target is cast to and the method called next. Only kinds 1 and 2 do extra work on success:
 * kind 1 rebuilds the annotation list of a SlideshowSync, and kind 2 starts prepareSync. Kind 0
 * serves the update request sent by AnnotationCallback and returns to processNext whatever the
 * outcome.
 */
package app.sync;

import app.annotation.AnnotationSyncTask;
import app.annotation.ReaderPrefs;
import app.callbacks2.ClickCallback;

import com.google.gson.JsonObject;

import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;
import fr.pelnodex.pubreader.data.entity.SlideshowAnnotationsEntityWeb;
import fr.pelnodex.pubreader.data.entity.SlideshowAnnotationsEntityWebResponse;

import java.util.ArrayList;
import java.util.Iterator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

// Shared Retrofit callback; kind selects which step of the sync it continues.
public final class SlideshowCallback implements Callback {
    public final int kind;
    /**
     * Holds an AnnotationCallback for kind 0, a SlideshowAnnotationLoader for kind 1, an
     * AnnotationSyncTask for kind 2, a ReaderPrefs for kind 3 and an n_2 otherwise. A mismatch
     * throws ClassCastException at the cast.
     */
    public final Object target;

    public SlideshowCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void failure(RetrofitError e) {
        // Kinds 0 and 3 react to failure exactly as they do to success. Kinds 1, 2 and the default
        // call advanceAndSyncSlideshow instead of loading annotations or preparing a sync.
        switch (kind) {
            case 0:
                {
                    AnnotationCallback callback = (AnnotationCallback) target;
                    callback.owner.processNext(callback.listener);
                    return;
                }
            case 1:
                {
                    SlideshowAnnotationLoader loader = (SlideshowAnnotationLoader) target;
                    // loader.done is handed over as the ClickCallback, so it is not refreshed here
                    // the way the success path refreshes it.
                    loader.sync.advanceAndSyncSlideshow(loader.done);
                    return;
                }
            case 2:
                {
                    AnnotationSyncTask task = (AnnotationSyncTask) target;
                    ((SlideshowSync) task.second).advanceAndSyncSlideshow((ClickCallback) task.first);
                    return;
                }
            case 3:
                {
                    ReaderPrefs readerPrefs = (ReaderPrefs) target;
                    ((SlideshowSync) readerPrefs.secondary)
                            .advanceAndUploadSlideshow((com.google.gson.internal.f_2) readerPrefs.primary);
                    return;
                }
            default:
                {
                    androidx.activity.n_2 holder = (androidx.activity.n_2) target;
                    ((SlideshowSync) holder.i).advanceAndSyncSlideshow((ClickCallback) holder.h);
                    return;
                }
        }
    }

    @Override
    public final void success(Object o, Response response) {
        switch (kind) {
            case 0:
                {
                    JsonObject json = (JsonObject) o;
                    AnnotationCallback callback = (AnnotationCallback) target;
                    callback.owner.processNext(callback.listener);
                    return;
                }
            case 1:
                {
                    JsonObject json = (JsonObject) o;
                    SlideshowAnnotationLoader loader = (SlideshowAnnotationLoader) target;
                    SlideshowSync sync = loader.sync;
                    // The annotation list is created on first use and cleared on each response. It
                    // therefore holds only the annotations of the latest load, never entries left
                    // over from an earlier one.
                    if (sync.annotations == null) {
                        sync.annotations = new ArrayList<>();
                    }
                    SlideshowSync slideshowSync = loader.sync;
                    slideshowSync.annotations.clear();
                    // Each slideshow entry in the response carries its own annotation list, and
                    // the loop flattens them in response order. For example, two slideshows with 2
                    // and 3 annotations give one list of 5.
                    Iterator<SlideshowAnnotationsEntityWeb> iterator = ((SlideshowAnnotationsEntityWebResponse) slideshowSync.gson
                            .fromJson(json, SlideshowAnnotationsEntityWebResponse.class))
                            .getSlideshowAnnotationsEntityWebList().iterator();
                    while (iterator.hasNext()) {
                        for (AnnotationEntityWeb web : iterator.next().getAnnotationList()) {
                            slideshowSync.annotations.add(web);
                        }
                    }
                    // The loader's done callback is refreshed only after the flattened list is
                    // complete.
                    loader.done.refresh();
                    return;
                }
            case 2:
                {
                    JsonObject json = (JsonObject) o;
                    AnnotationSyncTask task = (AnnotationSyncTask) target;
                    ((SlideshowSync) task.second).prepareSync(true, (ClickCallback) task.first);
                    return;
                }
            case 3:
                {
                    JsonObject json = (JsonObject) o;
                    ReaderPrefs readerPrefs = (ReaderPrefs) target;
                    ((SlideshowSync) readerPrefs.secondary)
                            .advanceAndUploadSlideshow((com.google.gson.internal.f_2) readerPrefs.primary);
                    return;
                }
            default:
                {
                    JsonObject json = (JsonObject) o;
                    androidx.activity.n_2 holder = (androidx.activity.n_2) target;
                    ((SlideshowSync) holder.i).advanceAndSyncSlideshow((ClickCallback) holder.h);
                    return;
                }
        }
    }
}
