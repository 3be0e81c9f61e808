/*
 * One Retrofit callback serves two jobs chosen by mode, and its untyped fields hold different
 * things in each. In mode 0 it answers an AnnotationSync2 upload: owner is the sync; payload,
 * extra and altView are the slideshow id, slide id and remote slideshow id; view is the final
 * callback, and all of them are handed back to advanceUpdate. In any other mode the response is a
 * CrossBookEntity. There, owner is the activity, payload is the user, and the remaining three
 * fields are image views, one of which may be shown with a click listener.
 */
package app.sync;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import androidx.appcompat.app.a_2;
import app.download.AppContainer;
import app.model.Annotation;
import app.model.User;
import app.shelf2.ReaderLinkClickListener;
import app.shelf2.ResourceClickListener;

import fr.pelnodex.pubreader.data.entity.CrossBookEntity;
import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class CrossBookCallback implements Callback {
    public final Object owner;
    public final Object payload;
    public final Object extra;
    public final Object altView;
    public final Object view;
    public final int mode;

    @Override
    public final void success(Object resp, Response response1) {
        switch (mode) {
            case 0: {
                AnnotationSync2 host = (AnnotationSync2) owner;
                // Copies the response's id into the annotation at the host's current index and
                // persists it before advancing, because advanceUpdate decrements index and the
                // entry could no longer be located afterwards.
                JsonObject body = (JsonObject) resp;
                ((Annotation) host.annotations.get(host.index)).serverId = body.get("id").getAsString();
                AppContainer.cacheIndex.updateAnnotation((Annotation) host.annotations.get(host.index));
                host.advanceUpdate(
                        (String) payload,
                        (String) extra,
                        (String) altView,
                        (com.google.gson.internal.f_2) view);
                return;
            }
            // An empty url means the resource returned by a_2.H() decides the button. An open-epub
            // resource the user has stored locally shows the extra view. An open-app resource
            // listed in the user's externalBooks shows the app view, and otherwise a non-empty
            // resExp shows the app view. A null resource or no match shows nothing.
            default: {
                CrossBookEntity crossBook = (CrossBookEntity) resp;
                if (android.text.TextUtils.isEmpty(crossBook.getUrl())) {
                    ResourceEntity res = a_2.H();
                    if (res != null) {
                        if ("pelnodex-open-epub".equals(res.getType()) &&
                                AppContainer.readerPrefs.loadUserBook(res.getId(), ((User) payload).userId)
                                        != null) {
                            ((ImageView) extra).setVisibility(View.VISIBLE);
                            ((ImageView) extra).setOnClickListener(new ResourceClickListener((ReaderActivity) owner, res, 0));
                        } else if ("pelnodex-open-app".equals(res.getType()) &&
                                ((User) payload).externalBooks != null &&
                                ((User) payload).externalBooks.contains(res.getId())) {
                            // Which of the two views is used depends only on whether the cross-app
                            // code equals this literal; the other view is left as it was.
                            ImageView target = "ENSG".equals(AppContainer.downloadQueue.getCrossAppCode())
                                    ? (ImageView) altView
                                    : (ImageView) view;
                            target.setVisibility(View.VISIBLE);
                            target.setOnClickListener(new ResourceClickListener((ReaderActivity) owner, res, 1));
                        } else if (!android.text.TextUtils.isEmpty(res.getResExp())) {
                            ImageView target = "ENSG".equals(AppContainer.downloadQueue.getCrossAppCode())
                                    ? (ImageView) altView
                                    : (ImageView) view;
                            target.setVisibility(View.VISIBLE);
                            target.setOnClickListener(new ResourceClickListener((ReaderActivity) owner, res, 2));
                        }
                    }
                } else {
                    // A non-empty url skips the resource lookup and links the chosen view straight
                    // to the cross-book entity.
                    ImageView target = "ENSG".equals(AppContainer.downloadQueue.getCrossAppCode())
                            ? (ImageView) altView
                            : (ImageView) view;
                    target.setVisibility(View.VISIBLE);
                    target.setOnClickListener(new ReaderLinkClickListener(this, crossBook, 1));
                }
                return;
            }
        }
    }

    /**
     * In mode 0 a failed upload still advances, so the walk continues and that annotation keeps
     * its previous serverId; other modes hide all three views.
     */
    @Override
    public final void failure(RetrofitError err) {
        switch (mode) {
            case 0: {
                AnnotationSync2 host = (AnnotationSync2) owner;
                host.advanceUpdate(
                        (String) payload,
                        (String) extra,
                        (String) altView,
                        (com.google.gson.internal.f_2) view);
                return;
            }
            default: {
                ((ImageView) view).setVisibility(View.GONE);
                ((ImageView) altView).setVisibility(View.GONE);
                ((ImageView) extra).setVisibility(View.GONE);
                return;
            }
        }
    }

    /**
     * Arguments are stored in the order owner, payload, extra, altView, view, mode, which is the
     * order AnnotationSync2 relies on for its mode 0 calls.
     */
    public CrossBookCallback(Object owner, Object payload, Object extra, Object altView,
                             Object view, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
        this.altView = altView;
        this.view = view;
    }
}
