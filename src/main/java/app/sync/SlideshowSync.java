/*
 * Reconciles local slideshow entities with the remote slideshow list, one entity per step,
 * counting index down to zero. Each step pairs the entity at index with the remote slideshow whose
 * subject equals its id. It then compares times and the deleted and read flags to fetch slides,
 * delete, send a DELETE request, or skip. A separate walk over remoteSlideshows uploads entries
 * without a subject, and prepareSync hands slide-level work to the SlideSync writer. Both walks
 * share index, and cancelled is checked only when advancing.
 */
package app.sync;

import androidx.fragment.app.FragmentActivity;

import app.annotation.AnnotationRepository;
import app.annotation.AnnotationSyncTask;
import app.annotation.ConfigStore;
import app.annotation.ShelfDispatcher;
import app.api.ApiClient;
import app.download.AppContainer;
import app.download.ReaderTask;
import app.callbacks2.ClickCallback;
import app.dispatch.ImageLoader;
import app.model.Message2;

import com.google.gson.Gson;

import fr.pelnodex.pubreader.data.entity.SlideshowEntityWeb;
import fr.pelnodex.pubreader.data.entity.mapper.data.SlideshowEntityDataMapper;

import java.util.ArrayList;
import java.util.List;

import retrofit.mime.TypedString;

public final class SlideshowSync {

    public static final int NONE = 0;
    public Message2 currentSlideshow;
    public SlideSync writer;
    public int index;
    public FragmentActivity activity;
    public List slideshowEntities;
    public List remoteSlideshows;
    public Gson gson;
    public String epubId;
    public String userId;
    public List slides;
    public ArrayList annotations;
    public boolean cancelled;

    /**
     * Example: index 1 becomes 0 and entity 0 is synced next; index 0 becomes -1 and
     * callback.refresh() ends the walk.
     */
    public final void advanceAndSyncSlideshow(ClickCallback callback) {
        // the index is always decremented, even when the sync was cancelled
        if(--index < NONE || cancelled)
            callback.refresh();
        else
            syncSlideshow(callback);
    }

    /**
     * Same countdown for the upload walk over remoteSlideshows, finishing with callback.u().
     */
    public final void advanceAndUploadSlideshow(com.google.gson.internal.f_2 callback) {
        if(--index < NONE || cancelled)
            callback.u();
        else
            uploadSlideshow(callback);
    }

    public final void syncSlideshow(ClickCallback callback) {
        if(slideshowEntities != null && slideshowEntities.size() > NONE) {
            // Cleared first so a match from the previous entity cannot be reused when this one has
            // none.
            currentSlideshow = null;
            for(var slideshow : (List<Message2>) remoteSlideshows) {
                if(((SlideshowEntityWeb) slideshowEntities.get(index)).getId().equalsIgnoreCase(slideshow.subject)) {
                    currentSlideshow = slideshow;
                    break;
                }
            }
            // With no remote counterpart, a live entity has its slides fetched and a deleted one
            // is skipped.
            if(currentSlideshow == null) {
                if(!((SlideshowEntityWeb) slideshowEntities.get(index)).isDeleted())
                    fetchSlides(new ConfigStore(this, callback, 6, false));
                else
                    advanceAndSyncSlideshow(callback);
            }else {
                // Here the entity's modification date is later than the remote sentAt, for example
                // sentAt 1000 against 2000. A deleted entity is converted with the remote id and
                // passed to ShelfDispatcher.deleteSlideshow, and the walk advances without
                // waiting; otherwise its slides are fetched.
                if (currentSlideshow.sentAt.getTime() < ((SlideshowEntityWeb) slideshowEntities.get(index)).getModificationDate()) {
                    if(((SlideshowEntityWeb) slideshowEntities.get(index)).isDeleted()) {
                        AnnotationRepository repository = AppContainer.syncState;
                        ShelfDispatcher.deleteSlideshow(
                                ((SlideshowEntityDataMapper) repository.second).transformFromEntityWeb((SlideshowEntityWeb) slideshowEntities.get(index), epubId,
                                        userId, currentSlideshow.id));
                        advanceAndSyncSlideshow(callback);
                    }else
                        fetchSlides(new ShelfDispatcher(this, callback, 7, false));
                }else {
                    // The remote copy is newer and marked read, so a DELETE for its subject is
                    // sent with the slideshow's JSON as body, and the loader in mode 2 receives
                    // the result.
                    if (currentSlideshow.sentAt.getTime() > ((SlideshowEntityWeb) slideshowEntities.get(index)).getModificationDate() &&
                            currentSlideshow.read) {
                        // request parts: path, HTTP method, JSON body
                        Message2 slideshow = currentSlideshow;
                        String[] request = new String[3];
                        ApiClient annotationSyncService = AppContainer.imageLoader;
                        SlideshowAnnotationLoader loader = new SlideshowAnnotationLoader(this, callback, 2);
                        request[0] = "/epubs/" + epubId + "/slideshows/" + slideshow.subject;
                        request[1] = "DELETE";
                        SlideshowEntityWeb web = ((SlideshowEntityDataMapper) AppContainer.syncState.second).transformToEntityWeb(slideshow);
                        String json = request[2] = annotationSyncService.gson.toJson(web);
                        new ReaderTask(annotationSyncService, json, loader).execute(request);
                    }else {
                        // Newer but unread remote copies have their slides fetched; equal times
                        // fall through to a skip.
                        if (currentSlideshow.sentAt.getTime() > ((SlideshowEntityWeb) slideshowEntities.get(index)).getModificationDate() &&
                                !currentSlideshow.read)
                            fetchSlides(new AnnotationSyncTask(this, callback, 7, false));
                        else
                            advanceAndSyncSlideshow(callback);
                    }
                }
            }
        }else
            callback.refresh();
    }

    /**
     * Requests the slides of the entity at index for epubId and wraps callback in a loader in mode
     * 1; with no entities it calls callback.refresh() without a request.
     */
    public final void fetchSlides(ClickCallback callback) {
        if(slideshowEntities != null && slideshowEntities.size() > NONE) {
            ApiClient annotationSyncService = AppContainer.imageLoader;
            annotationSyncService.restApi.loadSlideshowsSlides(epubId, ((SlideshowEntityWeb) slideshowEntities.get(index)).getId(), new SlideshowAnnotationLoader(this, callback, 1));
        }else
            callback.refresh();
    }

    /**
     * Uploads the remote slideshow at index only when its subject is null, empty, or the text
     * null, using recipient as the first argument. All others are skipped through
     * advanceAndUploadSlideshow, and a null or empty list ends with callback.u().
     */
    public final void uploadSlideshow(com.google.gson.internal.f_2 callback) {
        if(remoteSlideshows != null && remoteSlideshows.size() > NONE) {
            if(((Message2) remoteSlideshows.get(index)).subject == null ||
                    ((Message2) remoteSlideshows.get(index)).subject.isEmpty() ||
                    ((Message2) remoteSlideshows.get(index)).subject.equalsIgnoreCase("null")) {
                ApiClient annotationSyncService = AppContainer.imageLoader;
                Message2 slideshow = (Message2) remoteSlideshows.get(index);
                SyncCallback syncCallback = new SyncCallback(this, 3, callback);
                SlideshowEntityWeb web = ((SlideshowEntityDataMapper) AppContainer.syncState.second).transformToEntityWeb(slideshow);
                String json = annotationSyncService.gson.toJson(web);
                TypedString body = new TypedString(json);
                annotationSyncService.restApi.sendSlideshow(slideshow.recipient, body, syncCallback);
            }else
                advanceAndUploadSlideshow(callback);
        } else
            callback.u();
    }

    /**
     * Loads remoteSlideshows once when absent and matches the entity at index as syncSlideshow
     * does. It then fills the writer and starts its slide walk; the cancelled argument and
     * callback travel in nextStep rather than in the cancelled field.
     */
    public final void prepareSync(boolean cancelled, ClickCallback callback) {
        if(remoteSlideshows == null)
            remoteSlideshows = AppContainer.downloadQueue.annotations.loadSlideshows();
        currentSlideshow = null;
        for(var slideshow : (List<Message2>) remoteSlideshows) {
            if(((SlideshowEntityWeb) slideshowEntities.get(index)).getId().equalsIgnoreCase(slideshow.subject)) {
                currentSlideshow = slideshow;
                break;
            }
        }
        // this.slides becomes the writer's remoteSlides, while the matched remote slideshow's
        // attachments become its slides, or null when nothing matched.
        var s = slides;
        List newSlides = null;
        if(currentSlideshow != null)
            newSlides = currentSlideshow.attachments;
        ArrayList annotationList = annotations;
        androidx.activity.n_2 nextStep = new androidx.activity.n_2();
        nextStep.i = this;
        nextStep.g = cancelled;
        nextStep.h = callback;
        SlideSync slideSync = writer;
        slideSync.remoteSlideshowId = currentSlideshow != null ? currentSlideshow.subject : null;
        slideSync.slideshowId = currentSlideshow != null ? currentSlideshow.id : null;
        slideSync.annotations = annotationList;
        slideSync.remoteSlides = s;
        slideSync.slides = newSlides;
        slideSync.sortSlides();
        // the slide sync walks the server's slides from the last one down
        slideSync.index = s.size() - 1;
        slideSync.syncSlide(new ImageLoader(slideSync, s, nextStep, 11));
    }

    public SlideshowSync() {
    }
}
