/*
 * Continues a SlideSync walk when a slide request returns, with `mode` naming the request: 0 for
 * an upload, 1 for a DELETE, and any other value for an update. A successful upload stores the
 * server's id on the slide, then starts uploading that slide's annotations through the shared
 * AnnotationSync2 state. A successful DELETE saves the slide, drops its local annotations and
 * advances. A successful update finds the local slide for the current remote slide and starts
 * reconciling its annotations, or ends through a dispatcher's refresh() when an id or list is
 * missing. A failure skips to the next slide of the walk that made the request.
 */
package app.sync;

import app.annotation.AnnotationSyncTask;
import app.annotation.ShelfDispatcher;
import app.callbacks2.ClickCallback;
import app.download.AppContainer;
import app.model.Annotation;
import app.model.Slide;
import app.shelf.view.BookRepository;

import com.google.gson.JsonObject;

import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class AnnotationSyncCallback implements Callback {

    public final SlideSync slideSync;
    public final ClickCallback callback;
    /**
     * SlideSync passes 0 from uploadSlide, 1 for an active slide's DELETE and 2 for an update; the
     * default branches handle 2 and any other value.
     */
    public final int mode;

//////////////////////////////////////////////////////
// INITIALIZATION
//////////////////////////////////////////////////////

    public AnnotationSyncCallback(SlideSync slideSync, ClickCallback callback, int mode) {
        this.mode = mode;
        this.slideSync = slideSync;
        this.callback = callback;
    }

//////////////////////////////////////////////////////
// REMOTE CALLBACK METHODS
//////////////////////////////////////////////////////

    @Override
    public void success(Object object, Response response) {

        switch(mode) {

            case 0: {
                final JsonObject jsonObject = (JsonObject) object;
                // The returned "id" goes into slideShowTitle, the field uploadSlide reads to tell
                // uploaded slides apart and syncSlide matches against remote ids.
                slideSync.slides.get(slideSync.index).slideShowTitle = jsonObject.get("id").getAsString();

                AppContainer.syncState.updateSlide(slideSync.slides.get(slideSync.index));

                final List<Slide> slides = slideSync.slides;
                final String remoteSlideshowId = slideSync.remoteSlideshowId;
                final String slideId = slides.get(slideSync.index).slideId;
                final AnnotationSyncTask task = new AnnotationSyncTask(slideSync, callback, 6, false);

                final AnnotationSync2 state = slideSync.state;
                // The state is refilled for the new slide: its local annotations sorted, index set
                // to size - 1 so they are walked from last to first, and the remote slideshow id
                // kept as token.
                state.annotations = AppContainer.downloadQueue.settingsStore.listSlideAnnotations(slideId);
                state.sortAnnotations();
                state.remoteAnnotations = slides;
                state.index = state.annotations.size() - 1;
                state.token = remoteSlideshowId;

                final com.google.gson.internal.f_2 uploadCallback = new com.google.gson.internal.f_2(13, task);
                state.uploadAnnotation(uploadCallback);
                break;
            }

            case 1: {

                String value = (String) object;

                AppContainer.syncState.updateSlide(slideSync.currentSlide);
                // After the server accepts the DELETE, the slide's local annotations are removed
                // and the syncSlide walk advances.
                AppContainer.cacheIndex.deleteAnnotationsForSlide(slideSync.currentSlide.slideId);
                slideSync.proceedNext(callback);
                break;
            }

            default: {

                final JsonObject openJsonObject = (JsonObject) object;
                String remoteSlideId = null;
                slideSync.currentSlide = null;

                // The local slide is found by matching the remote slide at slideSync.index against
                // slideShowTitle, ignoring case; the first match wins.
                for (Slide item : slideSync.slides)
                    if (slideSync.remoteSlides.get(slideSync.index).getId().equalsIgnoreCase(item.slideShowTitle)) {
                        slideSync.currentSlide = item;
                        break;
                    }

                // A remote slide with no local match gets an empty annotation list and falls
                // through to refresh() below.
                final ArrayList<Annotation> localAnnotations = slideSync.currentSlide != null ? AppContainer.downloadQueue.settingsStore.listSlideAnnotations(slideSync.currentSlide.slideId) : new ArrayList<Annotation>();
                final ArrayList<AnnotationEntityWeb> annotationEntityWebs = slideSync.annotations;
                final String remoteSlideshowId = slideSync.remoteSlideshowId;
                final Slide current = slideSync.currentSlide;
                final String localSlideId = current != null ? current.slideId : null;

                if (current != null) {
                    remoteSlideId = current.slideShowTitle;
                }

                // This dispatcher's refresh() ends the slide whenever the server records, the
                // remote slideshow id or the remote slide id is missing.
                final ShelfDispatcher slideCallback = new ShelfDispatcher(slideSync, callback, 6, false);
                final AnnotationSync2 state = slideSync.state;
                state.annotations = localAnnotations;

                // Any missing id or list ends this slide with the dispatcher's refresh() and loads
                // no remote annotations.
                if (annotationEntityWebs != null) {
                    state.annotationEntities = annotationEntityWebs;

                    if (remoteSlideshowId != null) {

                        if (remoteSlideId != null) {
                            state.sortAnnotations();
                            // The server annotation records are walked from the last index down,
                            // using the remote slideshow and slide ids and the local slide id held
                            // in the BookRepository.
                            state.index = state.annotationEntities.size() - 1;
                            state.deleteAnnotation(remoteSlideshowId, remoteSlideId, new BookRepository(state, remoteSlideshowId, localSlideId, remoteSlideId, slideCallback));

                        } else slideCallback.refresh();

                    } else slideCallback.refresh();

                } else slideCallback.refresh();
                break;
            }
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {

        switch (mode) {
            case 0:
                // An upload failure leaves the slide without a server id and moves on to the next
                // lower index; past 0 it ends with refresh().
                slideSync.index--;

                if (slideSync.index >= 0) slideSync.uploadSlide(callback);
                else callback.refresh();
                break;
            // DELETE and update failures leave local data unchanged and advance the syncSlide
            // walk.
            case 1: slideSync.proceedNext(callback); break;
            default: slideSync.proceedNext(callback); break;
        }
    }
}
