package androidx.activity;

import app.api.ApiClient;
import app.callbacks2.ClickCallback;
import app.download.AppContainer;
import app.model.Message2;
import app.model.Slide;
import app.sync.SlideshowCallback;
import app.sync.SlideshowSync;

import com.google.gson.internal.i_2;

import fr.pelnodex.pubreader.data.entity.SlideshowSlideOrderWeb;

import java.util.Collections;
import java.util.List;

import retrofit.mime.TypedString;

/**
 * The step after the slides of one slideshow were synced (SlideshowSync.prepareSync): i is the
 * slideshow sync, h the callback that ends the slideshow walk, g tells that the local slideshow
 * was the newer one and went to the server, so its slide order follows it there. Then the walk
 * moves to the next slideshow (SlideshowCallback answers the order request).
 */
public final class n_2 implements ClickCallback {
    public Object i;
    public boolean g;
    public Object h;

    @Override
    public void refresh() {
        SlideshowSync sync = (SlideshowSync) i;
        Message2 slideshow = sync.currentSlideshow;
        // Slides are read only when the local slideshow went to the server (g); otherwise no order
        // is sent and the walk moves straight on.
        List slides = slideshow != null && g ? AppContainer.syncState.listSlidesOfSlideshow(slideshow.id) : null;
        if (slides == null) {
            sync.advanceAndSyncSlideshow((ClickCallback) h);
            return;
        }
        // The order is the slide names by position, stamped with the slideshow's change time.
        Collections.sort(slides, new i_2(8));
        // A slideshow with no slides still sends an order, an empty array.
        String[] order = new String[slides.size()];
        for (int index = 0; index < slides.size(); index++) {
            order[index] = ((Slide) slides.get(index)).name;
        }
        SlideshowSlideOrderWeb orderWeb = new SlideshowSlideOrderWeb();
        // The change time goes as milliseconds since the epoch.
        orderWeb.setModificationDate(slideshow.sentAt.getTime());
        orderWeb.setOrder(order);
        ApiClient apiClient = AppContainer.imageLoader;
        // SlideshowCallback gets this step, so on this path advanceAndSyncSlideshow is not called
        // here; moving on is left to the answer.
        apiClient.restApi.updateSlideshowSlideOrder(sync.epubId, slideshow.subject,
                new TypedString(apiClient.gson.toJson(orderWeb)), new SlideshowCallback(4, this));
    }
}
