/*
 * Continues an AnnotationSync2 delete walk after each DELETE request by calling advanceDelete with
 * the same slide ids and final callback, on success and failure alike. One failed delete therefore
 * never halts the remaining entries, and the response itself is ignored.
 */
package app.sync;

import app.shelf.view.BookRepository;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class SlideDeleteCallback implements Callback {
    public final BookRepository callback;
    public final AnnotationSync2 owner;
    public final String slideshowId;
    public final String slideId;

    @Override
    public final void success(Object obj, Response response) {
        owner.advanceDelete(slideshowId, slideId, callback);
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        owner.advanceDelete(slideshowId, slideId, callback);
    }

    public SlideDeleteCallback(AnnotationSync2 owner, String slideshowId, String slideId,
                               BookRepository callback) {
        this.owner = owner;
        this.slideshowId = slideshowId;
        this.slideId = slideId;
        this.callback = callback;
    }
}
