/*
 * Handles the server's reply for one step of a SlideshowSync walk, with `decode` naming the step.
 * Step 0 replaces the slide list, copies each live slide's server order into the matching local
 * slide's position and ends with done.refresh(). Step 1 replaces the slide list, then asks for the
 * current slideshow's annotations through a SlideshowCallback. Any other step deletes the local
 * slideshow and advances the walk. On failure step 0 ends with refresh(), and the other steps
 * advance.
 */
package app.sync;

import app.annotation.ShelfDispatcher;
import app.callbacks2.ClickCallback;
import app.download.AppContainer;
import app.model.Slide;

import com.google.gson.JsonObject;

import fr.pelnodex.pubreader.data.entity.SlideEntityWeb;
import fr.pelnodex.pubreader.data.entity.SlideEntityWebResponse;
import fr.pelnodex.pubreader.data.entity.SlideshowEntityWeb;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class SlideshowAnnotationLoader implements Callback {

    public final int decode;
    public final SlideshowSync sync;
    public final ClickCallback done;

    public SlideshowAnnotationLoader(SlideshowSync sync, ClickCallback done, int decode) {
        this.decode = decode;
        this.sync = sync;
        this.done = done;
    }

    @Override
    public void success(Object object, Response response) {

        switch (decode) {

            case 0: {

                final JsonObject jsonObject = (JsonObject) object;

                // The previous list is cleared before it is replaced by the parsed one.
                if (sync.slides != null) sync.slides.clear();
                sync.slides = sync.gson.fromJson(jsonObject, SlideEntityWebResponse.class).getSlideEntityWebList();

                final List<Slide> previousSlides = AppContainer.syncState.listSlidesOfSlideshow(sync.currentSlideshow.id);

                for (final SlideEntityWeb item : (List<SlideEntityWeb>) sync.slides) {

                    // Deleted server slides leave local positions unchanged.
                    if (sync.slides != null && !item.isDeleted()) {

                        for (final Slide slide : previousSlides) {

                            if (item.getId().equalsIgnoreCase(slide.slideShowTitle)) {

                                try {

                                    // The server's order text becomes the position, e.g. "3" gives
                                    // 3; non-numeric text throws, is caught and printed, and the
                                    // slide keeps its old position.
                                    slide.position = Integer.parseInt(item.getOrder());
                                    AppContainer.syncState.updateSlide(slide);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                done.refresh();
                break;
            }

            case 1: {

                final JsonObject _jsonObject = (JsonObject) object;

                if (sync.slides != null) sync.slides.clear();
                sync.slides = sync.gson.fromJson(_jsonObject, SlideEntityWebResponse.class).getSlideEntityWebList();

                // The slideshow record at sync.index supplies the server id for the annotations
                // request.
                final String id = ((SlideshowEntityWeb) sync.slideshowEntities.get(sync.index)).getId();
                final SlideshowCallback callback = new SlideshowCallback(1, this);
                AppContainer.imageLoader.restApi.loadSlideshowsAnnotations(sync.epubId, id, callback);
                break;
            }

            default: {

                final String token = (String) object;

                // Effacer le slideshow en local !

                ShelfDispatcher.deleteSlideshow(sync.currentSlideshow);
                // After the local delete, the walk moves to the next slideshow.
                sync.advanceAndSyncSlideshow(done);
                break;
            }
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {

        switch (decode) {
            case 0: done.refresh(); break;
            case 1: sync.advanceAndSyncSlideshow(done); break;
            default: sync.advanceAndSyncSlideshow(done); break;
        }
    }
}
