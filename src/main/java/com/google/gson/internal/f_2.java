package com.google.gson.internal;

import app.annotation.ShelfDispatcher;
import app.callbacks2.ClickCallback;
import app.callbacks2.FileCallback;
import app.download.AppContainer;
import app.shelf.view.BookRepository;
import app.sync.AnnotationSync;
import app.sync.FileDownloadTask;
import app.sync.SlideshowSync;
import app.sync.SyncCallback;

import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;
import fr.pelnodex.pubreader.data.entity.mapper.data.AnnotationEntityDataMapper;

/**
 * The app's small continuations merged under this name, told apart by kind. u() runs the next
 * step of a chain; as a ClickCallback, refresh() does the same, except where noted.
 * Sync of one book (BookRepository kind 2 through SyncCallback):
 * kind 5 (target: SyncCallback kind 0) ends the annotation upload pass and starts the download
 * pass; its refresh() ends that pass and starts the slideshows;
 * kind 7 (target: SyncCallback kind 1) ends the whole sync;
 * kind 11 (target: SyncCallback kind 2) ends the slideshow upload pass and starts the download
 * pass;
 * kind 9 (target: the ClickCallback that uploads the slide order) ends a slide upload pass;
 * kind 13 (target: the ClickCallback that uploads the next slide) ends a slide's annotation
 * upload;
 * kind 14 (target: BookRepository kind 3) ends a slide's annotation update pass;
 * kind 3 (target: FileDownloadTask kind 1) is the FileCallback of an updated audio annotation.
 */
public final class f_2 implements ClickCallback, FileCallback {
    public final int kind;
    public final Object target;

    public f_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void u() {
        switch (kind) {
            case 5: {
                SyncCallback loaded = (SyncCallback) target;
                AnnotationSync sync = (AnnotationSync) loaded.owner;
                // The download pass walks the server list from its last element.
                sync.index = sync.annotationWebs != null ? sync.annotationWebs.size() - 1 : -1;
                // For example, three server annotations give a start index of 2; a null or empty
                // list starts at -1.
                sync.syncAnnotation(this);
                return;
            }
            case 7: {
                SyncCallback checked = (SyncCallback) target;
                // Here repository.state holds the progress dialog; it closes before the listener
                // that started the sync is told.
                BookRepository repository = (BookRepository) checked.owner;
                ((android.app.ProgressDialog) repository.state).dismiss();
                ((ClickCallback) checked.listener).refresh();
                return;
            }
            case 11: {
                SyncCallback loaded = (SyncCallback) target;
                SlideshowSync sync = (SlideshowSync) loaded.owner;
                // Same backward walk as kind 5: n slideshows start at n-1, and a null or empty
                // list starts at -1.
                sync.index = sync.slideshowEntities != null ? sync.slideshowEntities.size() - 1 : -1;
                // The kind 7 end step is handed on, so the sync finishes there.
                sync.syncSlideshow((f_2) loaded.listener);
                return;
            }
            case 14: {
                // For kind 14, repository.state holds the step to resume, not a dialog as in kind
                // 7.
                BookRepository repository = (BookRepository) target;
                ((ClickCallback) repository.state).refresh();
                return;
            }
            default:
                // Kinds 9 and 13 hand over to the step they hold.
                ((ClickCallback) target).refresh();
                return;
        }
    }

    @Override
    public void refresh() {
        switch (kind) {
            case 5: {
                // The annotations are done: the slideshows of the book follow, and the sync ends
                // through kind 7 in every case.
                SyncCallback loaded = (SyncCallback) target;
                AnnotationSync annotationSync = (AnnotationSync) loaded.owner;
                f_2 end = (f_2) loaded.listener;
                // end's target is the kind 1 SyncCallback; its owner, the repository, holds the
                // SlideshowSync in items.
                BookRepository repository = (BookRepository) ((SyncCallback) end.target).owner;
                SlideshowSync slideshowSync = (SlideshowSync) repository.items;
                // A cancel on either side, or no network, skips only the slideshow fetch.
                if (!annotationSync.cancelled && !slideshowSync.cancelled
                        && app.util2.AppUtils.isNetworkAvailable(slideshowSync.activity)) {
                    // The answer comes back through a kind 2 SyncCallback that carries end.
                    AppContainer.imageLoader.restApi.loadSlideshows(slideshowSync.epubId,
                            new SyncCallback(slideshowSync, 2, end));
                } else {
                    end.u();
                }
                return;
            }
            default:
                u();
                return;
        }
    }

    /** Kind 3: the downloaded audio file was copied to path; the annotation is updated with it. */
    @Override
    public void onError(String path) {
        FileDownloadTask task = (FileDownloadTask) target;
        AnnotationSync sync = task.annotationSync;
        // sync.index still points at the annotation being downloaded, so the copied file goes to
        // that entry.
        AnnotationEntityWeb web = sync.annotationWebs.get(sync.index);
        web.setAudioPath(path);
        ShelfDispatcher store = AppContainer.cacheIndex;
        // Passing the local id keeps the row, so the update replaces it.
        store.updateAnnotation(((AnnotationEntityDataMapper) store.secondary)
                .transformFromEntityWeb(web, sync.epubId, sync.pageId, sync.current.id));
        // The walk moves on only once the row is updated.
        sync.processNext(task.listener);
    }

    /** Kind 3: the file could not be copied; the walk moves on. */
    @Override
    public void onCancel() {
        FileDownloadTask task = (FileDownloadTask) target;
        task.annotationSync.processNext(task.listener);
    }

    /** Kind 27 (target: reader.bridge.EpubViewHolder of an article page): runs script in that page, from any thread. */
    public void t(String script) {
        final android.webkit.WebView view = ((reader.bridge.EpubViewHolder) target).view;
        // WebView must be used on its UI thread: there the script runs at once, elsewhere it is
        // posted.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            view.evaluateJavascript(script, null);
        } else {
            view.post(() -> view.evaluateJavascript(script, null));
        }
    }

    /** Kind 27: runs script in the article page (its web client calls it once the page is loaded). */
    public void v(String script) {
        t(script);
    }

    /** Kind 27: hands the reading settings (font size, line height ...) over to the article page. */
    public void A(settings.SessionStore settings) {
        try {
            // The settings JSON is spliced in as the call's argument; if toJSON fails, the page
            // keeps its current settings.
            t("ReadiumSDK.reader.updateSettings(" + settings.toJSON() + ");");
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }
}
