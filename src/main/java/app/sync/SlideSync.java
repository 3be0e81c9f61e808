/*
 * Synchronizes one slideshow's slides with the server in two walks over the shared `index`, both
 * reading from the caller's index down to 0. uploadSlide walks the local `slides` and sends each
 * one that has never been uploaded. syncSlide walks `remoteSlides`, matching each record to a
 * local slide by slideShowTitle, and inserts, updates, deletes or pushes that slide according to
 * the compared times. A step that needs the server hands an AnnotationSyncCallback the rest of the
 * walk; a local step ends in relinkAnnotations or proceedNext, which advance. The AnnotationSync2
 * built in the constructor is used for annotation work on each slide.
 */
package app.sync;

import androidx.fragment.app.FragmentActivity;

import app.annotation.ShelfDispatcher;
import app.api.ApiClient;
import app.callbacks2.ClickCallback;
import app.download.AppContainer;
import app.download.ReaderTask;
import app.model.Slide;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;
import fr.pelnodex.pubreader.data.entity.SlideEntityWeb;
import fr.pelnodex.pubreader.data.entity.mapper.data.AnnotationEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.SlideEntityDataMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.mime.TypedString;

public final class SlideSync {

    ///////////////////////////////////////////////////////////////////////////////////////
    // PROPERTIES
    ///////////////////////////////////////////////////////////////////////////////////////

    public final FragmentActivity activity;

    public final String epubId;
    /**
     * The local slideshow id, used to list and convert slides; remoteSlideshowId is the server's
     * id used in request paths.
     */
    public String slideshowId;
    public String remoteSlideshowId;

    /**
     * Server slide records walked by syncSlide at `index`.
     */
    public List<SlideEntityWeb> remoteSlides;
    /**
     * Server annotation records that relinkAnnotations rewrites onto local slide ids.
     */
    public ArrayList<AnnotationEntityWeb> annotations;
    public List<Slide> slides;
    /**
     * The local slide matched to the current remote slide, or null when there is none.
     */
    public Slide currentSlide = null;

    /**
     * Shared by uploadSlide, syncSlide and the callbacks that advance them, so it must be set
     * before each walk starts.
     */
    public int index = 0;
    public final AnnotationSync2 state;

    ///////////////////////////////////////////////////////////////////////////////////////
    // INITIALIZATION
    ///////////////////////////////////////////////////////////////////////////////////////

    public SlideSync(final FragmentActivity activity, final String epubId, final String userId) {

        new Gson();

        this.activity = activity;
        this.epubId = epubId;

        // state.userId is later passed as the third argument of transformFromEntityWeb in
        // relinkAnnotations.
        state = new AnnotationSync2(epubId, userId);
    }

    public static void decrementIndex(final SlideSync sync) {
        sync.index--;
    }

    // (UPLOAD AND DELETE) SLIDE

    public final void proceedNext(final ClickCallback callback) {
        // Unlike the annotation walks there is no cancellation check: index 0 becomes -1 and ends
        // with refresh().
        index--;

        if (index >= 0) syncSlide(callback);
        else callback.refresh();
    }

    /**
     * Matches the remote slide at `index` to a slide listed again from the store, so a slide
     * inserted just before by syncSlide is found, then rebuilds its local annotations from the
     * server records.
     */
    public final void relinkAnnotations(final ClickCallback callback) {

        currentSlide = null;

        for (final Slide slide : (List<Slide>) AppContainer.syncState.listSlidesOfSlideshow(slideshowId))
            if (remoteSlides.get(index).getId().equalsIgnoreCase(slide.slideShowTitle)) {
                currentSlide = slide;
                break;
            }

        // Relier les annotations à leur nouveau slide !
        final ArrayList<AnnotationEntityWeb> annotations = this.annotations;
        // With no local match slideId stays null: no local annotations are deleted, and matching
        // records are inserted with a null slide id.
        final String slideId = currentSlide != null ? currentSlide.slideId : null;
        final String remoteSlideId = remoteSlides.get(index).getId();

        if (annotations != null) {

            // The local slide's annotations are cleared before reinsertion so they are not stored
            // twice.
            if (slideId != null) AppContainer.cacheIndex.deleteAnnotationsForSlide(slideId);

            for (final AnnotationEntityWeb annotationEntityWeb : annotations) {

                if (!annotationEntityWeb.isDeleted() && annotationEntityWeb.getSlideId().equalsIgnoreCase(remoteSlideId)) {
                    // The shared record is changed in place, e.g. slide id "r1" becomes local id
                    // "L7", so a later step comparing against "r1" no longer sees it.
                    annotationEntityWeb.setSlideId(slideId);

                    final ShelfDispatcher cacheIndex = AppContainer.cacheIndex;
                    cacheIndex.insertAnnotation(((AnnotationEntityDataMapper) cacheIndex.secondary).transformFromEntityWeb(annotationEntityWeb, state.epubId, state.userId, null));
                }
            }
        }

        // Advances exactly as proceedNext does.
        decrementIndex(this);

        if (index >= 0) syncSlide(callback);
        else callback.refresh();
    }

    /**
     * Walks the local slides and sends each one whose slideShowTitle is null, empty or the text
     * "null"; AnnotationSyncCallback mode 0 continues the walk after the send.
     */
    public final void uploadSlide(final ClickCallback callback) {

        if (slides != null && slides.size() > 0) {

            if (slides.get(index).slideShowTitle == null || slides.get(index).slideShowTitle.isEmpty() || slides.get(index).slideShowTitle.equalsIgnoreCase("null")) {

                final ApiClient apiClient = AppContainer.imageLoader;
                final Slide slide = slides.get(index);
                final AnnotationSyncCallback uploadCallback = new AnnotationSyncCallback(this, callback, 0);
                final SlideEntityWeb slideEntityWeb = ((SlideEntityDataMapper) AppContainer.syncState.delegate).transformToEntityWeb(slide, apiClient.context);
                apiClient.restApi.sendSlideshowSlide(epubId, remoteSlideshowId, new TypedString(apiClient.gson.toJson(slideEntityWeb)), uploadCallback);

            } else {
                // Uploaded slides are skipped by recursion, one stack frame per consecutive
                // uploaded slide.
                index--;

                if (index >= 0) uploadSlide(callback);
                else callback.refresh();
            }

        } else callback.refresh();
    }

    public final void sortSlides() {

        // Both lists are sorted in place; null or empty lists are left as they are.
        if (slides != null && slides.size() > 0)
            Collections.sort(slides, new com.google.gson.internal.i_2(4));

        if (remoteSlides != null && remoteSlides.size() > 0)
            Collections.sort(remoteSlides, new com.google.gson.internal.i_2(5));
    }

    /**
     * Reconciles the remote slide at `index` with its local match: a new remote slide is inserted
     * and its annotations relinked, a newer remote slide is applied locally, a newer local slide
     * is deleted or updated on the server, and equal times just advance.
     */
    public final void syncSlide(final ClickCallback callback) {

        if (remoteSlides != null && remoteSlides.size() > 0) {

            currentSlide = null;

            // A null `slides` list means no local match, so the remote slide is treated as new.
            if (slides != null) {
                for (final Slide slideElement : slides)
                    if (remoteSlides.get(index).getId().equalsIgnoreCase(slideElement.slideShowTitle)) {
                        currentSlide = slideElement;
                        break;
                    }
            }

            if (currentSlide == null) {

                if (!remoteSlides.get(index).isDeleted()) {

                    AppContainer.syncState.insertSlide(((SlideEntityDataMapper) AppContainer.syncState.delegate).transformFromEntityWeb(remoteSlides.get(index), slideshowId, null, activity));
                    final List<Slide> lst = AppContainer.syncState.listSlidesOfSlideshow(slideshowId);

                    if (lst != null) {

                        // After the insert every slide of the slideshow is renumbered in sorted
                        // order, e.g. three slides get positions 0, 1 and 2, and each is saved.
                        Collections.sort(lst, new com.google.gson.internal.i_2(3));

                        for (int i = 0; i < lst.size(); i++) {
                            final Slide slide = lst.get(i);
                            slide.position = i;
                            AppContainer.syncState.updateSlide(slide);
                        }
                    }

                    relinkAnnotations(callback);

                } else proceedNext(callback);

            } else {

                // The local slide's duration field is the value compared with the server
                // modification date.
                if (currentSlide.duration < remoteSlides.get(index).getModificationDate()) {

                    // Doit être synchronisé maj de la slide locale !

                    if (remoteSlides.get(index).isDeleted()) {

                        // A slide deleted on the server is overwritten from the server record
                        // rather than removed, and only its annotations are deleted.
                        AppContainer.syncState.updateSlide(((SlideEntityDataMapper) AppContainer.syncState.delegate).transformFromEntityWeb(remoteSlides.get(index), slideshowId, currentSlide.slideId, activity));
                        AppContainer.cacheIndex.deleteAnnotationsForSlide(currentSlide.slideId);

                        proceedNext(callback);

                    } else {

                        AppContainer.syncState.updateSlide(((SlideEntityDataMapper) AppContainer.syncState.delegate).transformFromEntityWeb(remoteSlides.get(index), slideshowId, currentSlide.slideId, activity));
                        relinkAnnotations(callback);
                    }

                } else if (currentSlide.duration > remoteSlides.get(index).getModificationDate()) {

                    // An active local slide sends DELETE. The body is serialized with a separate
                    // Gson that writes only @Expose fields, not with apiClient.gson.
                    if (currentSlide.active) {

                        final String[] request = new String[3];
                        final ApiClient apiClient = AppContainer.imageLoader;
                        final AnnotationSyncCallback remoteCallback = new AnnotationSyncCallback(this, callback, 1);

                        final GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                        final Gson gson = gsonBuilder.create();

                        // E.g. epub "e1", slideshow "s2" and remote slide "r5" give
                        // "/epubs/e1/slideshows/s2/slides/r5".
                        request[0] = "/epubs/" + epubId + "/slideshows/" + remoteSlideshowId + "/slides/" + currentSlide.slideShowTitle;
                        request[1] = "DELETE";
                        final String body = request[2] = gson.toJson(((SlideEntityDataMapper) AppContainer.syncState.delegate).transformToEntityWeb(currentSlide, apiClient.context));
                        new ReaderTask(apiClient, body, remoteCallback).execute(request);

                    } else {

                        final ApiClient apiClient = AppContainer.imageLoader;
                        // An inactive local slide that is newer is sent as an update in mode 2 and
                        // addressed by its remote id.
                        final AnnotationSyncCallback remoteCallback = new AnnotationSyncCallback(this, callback, 2);
                        final String remoteSlideId = currentSlide.slideShowTitle;
                        final SlideEntityWeb slideEntityWeb = ((SlideEntityDataMapper) AppContainer.syncState.delegate).transformToEntityWeb(currentSlide, apiClient.context);
                        apiClient.restApi.updateSlideshowSlide(epubId, remoteSlideshowId, remoteSlideId, new TypedString(apiClient.gson.toJson(slideEntityWeb)), remoteCallback);
                    }

                } else proceedNext(callback);
            }

        } else callback.refresh();
    }
}
