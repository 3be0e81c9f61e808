/*
 * Receives callbacks from the reader's JavaScript in a WebView and routes each one to a
 * ForwardingListener field chosen by event kind, then to one BackgroundLoader of that listener's
 * AnnotationController and the ReaderFragment that owns it. Methods marked @JavascriptInterface
 * run on the WebView's background bridge thread, not the main thread, so most work that touches
 * views is posted with runOnUiThread. Pagination callbacks store the parsed list of visible pages
 * in the fragment's annotationData. Bookmark and selection callbacks later read that list to work
 * out an annotation's layer, so a pagination event must come first to give them a non-empty list.
 * Annotations built here are always tagged with the id of the document currently held by
 * AppContainer.downloadQueue.
 */
package app.canvas;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.appcompat.widget.v_2;
import androidx.appcompat.widget.x_2;

import app.annotation.ConfigStore;
import app.annotation.ShelfDispatcher;

import app.download.AppContainer;

import app.model.Annotation;
import app.model.AnnotationType;
import app.model.Book;
import app.model.DisplayMode;
import app.model.FormFieldType;
import app.model.SyncedBook;

import app.reader2.ActionModeRunnable;
import app.reader2.AnnotationRunnable;
import app.reader2.BackgroundLoader;
import app.reader2.BrowserRunnable;
import app.reader2.DelayedActionRunnable;
import app.reader2.ReaderFragment;
import app.reader2.ReaderTaskRunnable;
import app.reader2.ToolbarTextRunnable;

import app.reader3.PageItem;

import reader.bridge.AnnotationController;
import reader.bridge.ForwardingListener;
import reader.bridge.ReaderSession;

import net.dortavo.AnnotationTask;

import app.dispatch.ImageLoader;

import app.reader4.ImportExportDialogListener;

import app.shelf.view.BookRepository;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.SpineItem;

/**
 * The listener fields are public and start null, and each callback reads its field at call time,
 * so setting or clearing a field takes effect on the next JavaScript event; events that arrive
 * while a field is null have no effect.
 */
public final class ReaderJsBridge implements CanvasCallback {

    /**
     * Receives opacity values as the raw string JavaScript sends; any parsing happens inside
     * ConfigStore.updateProgress.
     */
    public ConfigStore opacityController;
    /**
     * Handles reader lifecycle events through its controller's highlights loader; only load start
     * and initialization post any work.
     */
    public ForwardingListener contentHandler;
    /**
     * Handles pagination, last-open-page bookmarks, nearest anchor and image lookups, and opening
     * articles, all through its controller's arrows loader.
     */
    public ForwardingListener pageHandler;

    /**
     * Shared by cross-resource navigation, external app requests and the cross-resource list, each
     * of which goes through the controller's text loader.
     */
    public ForwardingListener crossResourceHandler;
    /**
     * Used by every selection and annotation-editing callback, which work through the controller's
     * shapes loader.
     */
    public ForwardingListener annotationHandler;
    /**
     * Bookmark payloads go through this listener's notes loader.
     */
    public ForwardingListener bookmarkHandler;
    /**
     * Audio and external resources use its rectangles loader, while plain resources and video
     * articles call notifyChange on the listener directly.
     */
    public ForwardingListener mediaHandler;
    /**
     * Toggle events use the circles loader; form saves on the next field use the freehand loader.
     */
    public ForwardingListener widgetToggleHandler;
    public ForwardingListener widgetFormHandler;

    /**
     * Graphical events are passed whole to this listener's own methods, with no loader lookup.
     */
    public ForwardingListener graphicalHandler;
    /**
     * PDF requests go through the strokes loader; clipboard copies on the next field go through
     * the underlines loader.
     */
    public ForwardingListener pdfHandler;
    public ForwardingListener clipboardHandler;

    /**
     * Parses the bookmark JSON, builds a BOOKMARK annotation for the current document and hands it
     * to the UI thread. A malformed payload and an empty pagination list are caught together and
     * both end in the invalid-selection toast.
     */
    @JavascriptInterface
    public void onBookmarkData(String bookmarkData) {
        ForwardingListener forwardingListener = this.bookmarkHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.notes;
            if (backgroundLoader != null) {
                final ReaderFragment readerFragment = backgroundLoader.owner;
                try {
                    x_2 bookmark = x_2.l(bookmarkData);
                    String idRef = (String) bookmark.h;
                    // The current pagination must hold at least one visible spine entry; an empty
                    // list is handled as an invalid selection.
                    ArrayList<PageItem> list = (ArrayList<PageItem>) readerFragment.annotationData.target;
                    // The bookmark belongs to the following spine item when it is not the first visible one
                    int layer = list.get(0).idRef.equals(idRef) ? list.get(0).spineIndex : list.get(0).spineIndex + 1;
                    // The document id comes from the shared download queue, not from the fragment,
                    // so it follows whichever book AppContainer currently holds.
                    Annotation annotation = new Annotation(AppContainer.downloadQueue.document.id);
                    annotation.layer = layer;
                    annotation.idRef = idRef;
                    // Only the spine id and the CFI are taken from the parsed bookmark.
                    annotation.cfi = (String) bookmark.j;
                    annotation.type = AnnotationType.BOOKMARK;
                    // Posted because this method runs on the bridge thread; the annotation is
                    // handed to AnnotationTask with code 9.
                    readerFragment.getActivity().runOnUiThread(new AnnotationTask(backgroundLoader, 9, annotation));
                } catch (JSONException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    readerFragment.getString(R.string.reader_annotation_error_invalid_selection);
                    Context context = readerFragment.getActivity();
                    Toast.makeText(context, R.string.reader_annotation_error_invalid_selection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @JavascriptInterface
    public void onCloseAnnotation(String str) {
        ForwardingListener forwardingListener = this.annotationHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.shapes;
        }
    }

    /**
     * Posts DelayedActionRunnable variant 1 to the UI thread; onReaderInitialized posts variant 0
     * through the same loader.
     */
    @JavascriptInterface
    public void onContentLoadStart() {
        ForwardingListener forwardingListener = this.contentHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.highlights;
            if (backgroundLoader != null) {
                backgroundLoader.owner.getActivity().runOnUiThread(new DelayedActionRunnable(backgroundLoader, 1));
            }
        }
    }

    @JavascriptInterface
    public void onContentLoaded() {
        ForwardingListener forwardingListener = this.contentHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.highlights;
        }
    }

    /**
     * Puts the text on the system clipboard as a plain-text clip labelled "text", then confirms
     * with a long toast; an empty string is copied as it is.
     */
    @JavascriptInterface
    public void onCopyText(String text) {
        ForwardingListener forwardingListener = this.clipboardHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.underlines;
            if (backgroundLoader != null) {
                ReaderFragment readerFragment = backgroundLoader.owner;
                ((ClipboardManager) readerFragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", text));
                Context context = readerFragment.getActivity();
                Toast.makeText(context, R.string.reader_toast_saved_to_clipboard, Toast.LENGTH_LONG).show();
            }
        }
    }

    @JavascriptInterface
    public void onDeleteAnnotation(String str) {
        ForwardingListener forwardingListener = this.annotationHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.shapes;
        }
    }

    @JavascriptInterface
    public void onEditAnnotation(String newAnnotationData) {
        ForwardingListener forwardingListener = this.annotationHandler;
        if (forwardingListener != null) {
            String str = ReaderSession.TAG;
            BackgroundLoader backgroundLoader = forwardingListener.controller.shapes;
        }
    }

    /**
     * The three graphical callbacks also implement CanvasCallback, so Java code can raise them as
     * well; each forwards its argument unchanged to graphicalHandler.
     */
    @Override
    @JavascriptInterface
    public void onCanvasCreated(String canvasId) {
        ForwardingListener forwardingListener = this.graphicalHandler;
        if (forwardingListener != null) {
            forwardingListener.onCanvasCreated(canvasId);
        }
    }

    @Override
    @JavascriptInterface
    public void onGraphicalData(String data) {
        ForwardingListener forwardingListener = this.graphicalHandler;
        if (forwardingListener != null) {
            forwardingListener.onGraphicalData(data);
        }
    }

    @Override
    @JavascriptInterface
    public void onGraphicalSelection(String[] holdData) {
        ForwardingListener forwardingListener = this.graphicalHandler;
        if (forwardingListener != null) {
            forwardingListener.onGraphicalSelection(holdData);
        }
    }

    @JavascriptInterface
    public void onIsMediaOverlayAvailable(String str) {

    }

    /**
     * Stores the navigation point as the book's sync token, but only when the current document is
     * a SyncedBook; other documents are left unchanged. The token is the string form of the parsed
     * bookmark's y() result, so it is re-serialized rather than stored raw. A parse failure keeps
     * the previous token.
     */
    @JavascriptInterface
    public void onLastOpenPageBookmark(String navigationPoint) {
        ForwardingListener forwardingListener = this.pageHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.arrows;
            if (backgroundLoader != null) {
                try {
                    x_2 jsBookmark = x_2.l(navigationPoint);
                    Book lastDocument = AppContainer.downloadQueue.document;
                    if (lastDocument instanceof SyncedBook) {
                        ((SyncedBook) lastDocument).token = jsBookmark.y().toString();
                        // The token is set on the object before either store reads it: readerPrefs
                        // saves the synced copy first, then library.updateBook records the
                        // document.
                        ReaderSession readerService = AppContainer.downloadQueue;
                        Book lastDocument1 = readerService.document;
                        if (lastDocument1 instanceof SyncedBook) {
                            AppContainer.readerPrefs.saveUserBook((SyncedBook) lastDocument1);
                        }
                        AppContainer.library.updateBook(readerService.document);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @JavascriptInterface
    public void onMediaOverlayStatusChanged(String str) {
        // No action needed
    }

    /**
     * Anchor and image lookups share ToolbarTextRunnable: variant 1 here carries the anchor, and
     * variant 0 in onNearestSrcHrefFound carries the image source.
     */
    @JavascriptInterface
    public void onNearestAnchorFound(String nearestAnchor) {
        ForwardingListener forwardingListener = this.pageHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.arrows;
            if (backgroundLoader != null) {
                backgroundLoader.owner.getActivity().runOnUiThread(new ToolbarTextRunnable(backgroundLoader, nearestAnchor, 1));
            }
        }
    }

    @JavascriptInterface
    public void onNearestSrcHrefFound(String imageSrc) {
        ForwardingListener forwardingListener = this.pageHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.arrows;
            if (backgroundLoader != null) {
                backgroundLoader.owner.getActivity().runOnUiThread(new ToolbarTextRunnable(backgroundLoader, imageSrc, 0));
            }
        }
    }

    /**
     * The one-argument form is the text case: it passes the TEXT type's string name to the
     * two-argument overload, which turns it back into a type with AnnotationType.fromName.
     */
    @JavascriptInterface
    public void onNewAnnotationData(String newAnnotationData) {
        onNewAnnotationData(newAnnotationData, AnnotationType.TEXT.toString());
    }

    /**
     * Forwards the opacity string as received; the call is dropped while opacityController is
     * null.
     */
    @JavascriptInterface
    public void onOpacity(String opacity) {
        ConfigStore controller = this.opacityController;
        if (controller != null) {
            controller.updateProgress(opacity);
        }
    }

    /**
     * Posts a UI task first, then looks up the annotation by the given id in the shared cache
     * index and opens the edit dialog for it. showEditDialog is called directly on the bridge
     * thread, and it receives the lookup result even when that is null.
     */
    @JavascriptInterface
    public void onOpenAnnotation(String str) {
        ForwardingListener forwardingListener = this.annotationHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.shapes;
            if (backgroundLoader != null) {
                final ReaderFragment readerFragment = backgroundLoader.owner;
                readerFragment.getActivity().runOnUiThread(new androidx.activity.f_2(12, backgroundLoader));
                AppContainer.downloadQueue.settingsStore.getClass();
                Annotation existingAnnotation = AppContainer.cacheIndex.findAnnotation(str);
                readerFragment.showEditDialog(existingAnnotation);
            }
        }
    }

    /**
     * Opens an article. The first parse only decides whether this is a "pelnodex-open-video" item
     * that resolves to a spine item; such items go to the media handler by href and never reach
     * the page handler, even when the media handler is null.
     */
    @JavascriptInterface
    public void onOpenArticle(String articleData) {
        // These defaults decide the routing when parsing fails: mediaType stays "", so the video
        // branch is skipped and the call falls through to the page handler.
        SpineItem spineRef = null;
        String str = "";
        String mediaType = str;
        try {
            JSONObject jsonObject = new JSONObject(articleData);
            str = jsonObject.optString("idref");
            // The spine lookup runs before media_type is read; a missing idref gives "" from
            // optString, and the lookup runs with that.
            spineRef = ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItem(str);
            mediaType = jsonObject.optString("media_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: {"idref":"v1","media_type":"application/pelnodex-open-video"} with spine item
        // v1 present calls mediaHandler.notifyChange(href of v1, mediaType); the same payload with
        // an ordinary media type, or with no spine item v1, goes to the page handler below.
        if ((mediaType != null && mediaType.contains("pelnodex-open-video")) && spineRef != null && str != null) {
            ForwardingListener forwardingListener = this.mediaHandler;
            if (forwardingListener != null) {
                forwardingListener.notifyChange(spineRef.getHref(), mediaType);
                return;
            }
            return;
        }
        ForwardingListener forwardingListener2 = this.pageHandler;
        if (forwardingListener2 != null) {
            BackgroundLoader backgroundLoader = forwardingListener2.controller.arrows;
            if (backgroundLoader != null) {
                final ReaderFragment readerFragment = backgroundLoader.owner;
                // ActionModeRunnable variant 1 is posted before the article is examined, so it
                // runs even when articleData is null or empty.
                readerFragment.getActivity().runOnUiThread(new ActionModeRunnable(backgroundLoader, 1));
                if (!TextUtils.isEmpty(articleData)) {
                    String articleId = "";
                    String landmarkUrl = "";
                    ArrayList<String> navPoints = new ArrayList<>();
                    try {
                        // The payload is parsed a second time; article_type becomes landmarkUrl
                        // and each navigation element is turned into a string with toString, so
                        // nested objects arrive as JSON text.
                        JSONObject jsonObject = new JSONObject(articleData);
                        articleId = jsonObject.optString("idref");
                        jsonObject.optString("media_type");
                        JSONArray array = jsonObject.optJSONArray("navigation");
                        landmarkUrl = jsonObject.optString("article_type");
                        if(array != null){
                            int length = array.length();
                            for(int i = 0; i < length; i++){
                                navPoints.add(array.get(i).toString());
                            }
                        }
                    } catch (JSONException e) {
                        // Only the constructor can fail here, because the opt calls and in-range
                        // get calls do not throw; after a failure the runnable still receives an
                        // empty id, an empty landmark and no navigation points.
                        e.printStackTrace();
                    }
                    navPoints.toString();
                    readerFragment.getActivity().runOnUiThread(new BrowserRunnable(backgroundLoader.owner, articleId, navPoints, landmarkUrl, 1));
                }
            }
        }
    }

    /**
     * list must be a JSON array; its elements are copied in order into an ArrayList, and
     * hostListener.onSelectionAnnotationsChanged is called directly on the bridge thread with two
     * trailing nulls. A malformed array drops the whole call.
     */
    @JavascriptInterface
    public void onOpenAudio(String str, boolean z, String list, String str2) {
        ForwardingListener forwardingListener = this.mediaHandler;
        if (forwardingListener != null) {

            BackgroundLoader backgroundLoader = forwardingListener.controller.rectangles;
            if (backgroundLoader != null) {
                try {
                    JSONArray jSONArray2 = new JSONArray(list);
                    ArrayList<String> list2 = new ArrayList<>();
                    for (int i = 0; i < jSONArray2.length(); i++) {
                        list2.add(jSONArray2.getString(i));
                    }

                    backgroundLoader.owner.hostListener.onSelectionAnnotationsChanged(str, z, list2, str2, null, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both hrefs go unchanged to hostListener.onNavigate, which is called directly rather than
     * posted.
     */
    @JavascriptInterface
    public void onOpenCrossResource(String href, String crossHref) {
        ForwardingListener forwardingListener = this.crossResourceHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.text;
            if (backgroundLoader != null) {
                backgroundLoader.owner.hostListener.onNavigate(href, crossHref);
            }
        }
    }

    /**
     * href, crossUrl and str2 go to hostListener.onAnnotationUpdated; the boolean argument is not
     * passed on.
     */
    @JavascriptInterface
    public void onOpenExternalApp(String href, String crossUrl, boolean z, String str2) {
        ForwardingListener forwardingListener = this.crossResourceHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.text;
            if (backgroundLoader != null) {
                backgroundLoader.owner.hostListener.onAnnotationUpdated(href, crossUrl, str2, null, null);
            }
        }
    }

    /**
     * Both strings go to hostListener.onTextAnnotationAdded with two null extras.
     */
    @JavascriptInterface
    public void onOpenExternalResource(String href, String crossHref) {
        ForwardingListener forwardingListener = this.mediaHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.rectangles;
            if (backgroundLoader != null) {
                backgroundLoader.owner.hostListener.onTextAnnotationAdded(href, crossHref, null, null);
            }
        }
    }

    @JavascriptInterface
    public void onOpenPage(String str) {
        ForwardingListener forwardingListener = this.pageHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.arrows;
        }
    }

    /**
     * The PDF URL goes unchanged to hostListener.onHighlightsAdded with two null extras.
     */
    @JavascriptInterface
    public void onOpenPdf(String pdfUrl) {
        ForwardingListener forwardingListener = this.pdfHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.strokes;
            if (backgroundLoader != null) {
                backgroundLoader.owner.hostListener.onHighlightsAdded(pdfUrl, null, null);
            }
        }
    }

    /**
     * Unlike the video-article path in onOpenArticle, the href is passed on as given, with no
     * spine lookup.
     */
    @JavascriptInterface
    public void onOpenResource(String str, String str2) {
        ForwardingListener forwardingListener = this.mediaHandler;
        if (forwardingListener != null) {
            forwardingListener.notifyChange(str, str2);
        }
    }

    @JavascriptInterface
    public void onPageLoaded() {
        ForwardingListener forwardingListener = this.contentHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.highlights;
        }
    }

    /**
     * Works in two phases. The first keeps a two-step navigation history in the controller's
     * handlerQueue, with first as the current position and second as the previous one. The second
     * phase runs only when the arrows loader exists; it parses the JSON again and publishes the
     * page list to the fragment.
     */
    @JavascriptInterface
    public void onPaginationChanged(String paginationJson) {
        ForwardingListener forwardingListener = this.pageHandler;
        if (forwardingListener != null) {
            AnnotationController controller = forwardingListener.controller;
            String str = ReaderSession.TAG;
            try {

                ImportExportDialogListener dataRef = ImportExportDialogListener.parseOpenPages(paginationJson);
                ImageLoader loader = controller.handlerQueue;
                ArrayList<PageItem> list = (ArrayList<PageItem>) dataRef.target;
                String idRef = list.get(0).idRef;
                int index = list.get(0).pageIndex;
                // Only the spine id and page index are set, so two positions count as the same
                // when both of these match.
                x_2 newBookmark = new x_2(idRef, index, null, null, null, null, 3);
                x_2 oldBookmark = (x_2) loader.first;
                // Example: with first=(c1,3), a new (c1,3) only replaces first and leaves history
                // alone; a new (c2,0) moves (c1,3) into second, rebuilds the menu and sets first
                // to (c2,0). A null first also takes the else branch, so second becomes null.
                if (oldBookmark != null && TextUtils.equals((String) oldBookmark.h, idRef) && ((Integer) ((x_2) loader.first).i).equals(index)) {
                    loader.first = newBookmark;
                } else {
                    loader.second = (x_2) loader.first;
                    BackgroundLoader readerFragment = (BackgroundLoader) loader.third;
                    if (readerFragment != null) {
                        ReaderFragment readerFragment1 = readerFragment.owner;
                        // The menu is rebuilt only while the fragment is added to its activity.
                        if (readerFragment1.isAdded()) {

                            readerFragment1.getActivity().invalidateOptionsMenu();
                        }
                    }
                    loader.first = newBookmark;
                }
            } catch (JSONException | IndexOutOfBoundsException e) {
                // On a parse failure or an empty page list the history is left as it was, but the second phase still
                // runs and reparses the same JSON.
                e.printStackTrace();
            }
            // The second phase runs even when the first one threw.
            BackgroundLoader backgroundLoader = controller.arrows;
            if (backgroundLoader != null) {
                final ReaderFragment readerFragment3 = backgroundLoader.owner;
                readerFragment3.getActivity().runOnUiThread(new ReaderTaskRunnable(backgroundLoader, 0));
                try {
                    ImportExportDialogListener paginationData = ImportExportDialogListener.parseOpenPages(paginationJson);
                    // The fragment's annotationData and canvasHandler.i receive the same parsed
                    // object; the bookmark and selection callbacks read annotationData, so they
                    // see the pages from the latest successful parse.
                    readerFragment3.annotationData = paginationData;
                    readerFragment3.canvasHandler.i = paginationData;
                    if (readerFragment3.isAdded()) {
                        readerFragment3.getActivity().invalidateOptionsMenu();
                    }
                    ArrayList<PageItem> paginationEntries = (ArrayList<PageItem>) paginationData.target;
                    if (!paginationEntries.isEmpty()) {
                        // ActionModeRunnable variant 0 runs on a new background thread, and only
                        // when at least one page is visible.
                        new Thread(new ActionModeRunnable(backgroundLoader, 0)).start();
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                // Variants 1 and 2 are posted whatever the parse outcome and in that order,
                // queuing behind variant 0 on the UI thread.
                readerFragment3.getActivity().runOnUiThread(new ReaderTaskRunnable(backgroundLoader, 1));

                readerFragment3.getActivity().runOnUiThread(new ReaderTaskRunnable(backgroundLoader, 2));
                // onReady is called directly on the bridge thread, so it can run before the posted
                // tasks do.
                readerFragment3.hostListener.onReady();
            }
        }
    }

    /**
     * Posts DelayedActionRunnable variant 0, the counterpart of variant 1 in onContentLoadStart.
     */
    @JavascriptInterface
    public void onReaderInitialized() {
        ForwardingListener forwardingListener = this.contentHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.highlights;
            if (backgroundLoader != null) {
                backgroundLoader.owner.getActivity().runOnUiThread(new DelayedActionRunnable(backgroundLoader, 0));
            }
        }
    }

    /**
     * Finds the annotation for a form widget in up to three steps: by the payload id in the cache
     * index, then by document id, owner and widget identifier, and failing both by creating a new
     * WIDGET annotation. Whichever way it is found, its time and value are overwritten and it is
     * posted with code 10.
     */
    @JavascriptInterface
    public void onSaveWidgetForm(String str) {
        ForwardingListener forwardingListener = this.widgetFormHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.freehand;
            if (backgroundLoader != null) {
                final ReaderFragment readerFragment = backgroundLoader.owner;
                String idString;
                try {
                    v_2 response = v_2.j(str);
                    idString = (String) response.b;
                    Annotation annotation = null;
                    annotation = AppContainer.cacheIndex.findAnnotation(idString);
                    String inputIdentifier = null;
                    inputIdentifier = (String) response.e;
                    // The second lookup runs only when the id lookup fails; in slideshow mode it
                    // is also narrowed by the fragment's slide_id argument.
                    if (annotation == null) {
                        if (readerFragment.isSlideshow) {
                            ShelfDispatcher tracker = AppContainer.cacheIndex;
                            Book doc = AppContainer.downloadQueue.document;
                            annotation = tracker.findSlideshowAnnotation(doc.id, doc.owner, inputIdentifier, readerFragment.getArguments().getString("slide_id"));
                        } else {
                            ShelfDispatcher shelf = AppContainer.cacheIndex;
                            Book doc2 = AppContainer.downloadQueue.document;
                            annotation = shelf.findUserAnnotation(doc2.id, doc2.owner, inputIdentifier);
                        }
                    }
                    if (annotation == null) {
                        // A new annotation takes its id, spine id, layer, widget identifier and
                        // widget type from the payload; content starts as "", and origin records
                        // SLIDESHOW or READER so it matches the lookup used above.
                        annotation = new Annotation(AppContainer.downloadQueue.document.id);
                        annotation.type = AnnotationType.WIDGET;
                        annotation.id = idString;
                        annotation.idRef = (String) response.c;
                        annotation.layer = response.a;
                        annotation.widgetId = inputIdentifier;
                        annotation.widgetType = FormFieldType.fromName((String) response.d);
                        annotation.content = "";
                        if (readerFragment.isSlideshow) {
                            annotation.slideId = readerFragment.getArguments().getString("slide_id");
                            annotation.origin = DisplayMode.SLIDESHOW;
                        } else {
                            annotation.origin = DisplayMode.READER;
                        }
                    }
                    // Set on every save, whether the annotation is new or existing, as
                    // milliseconds since the epoch.
                    annotation.modifiedAt = new Date().getTime();
                    annotation.widgetValue = (String) response.f;
                    readerFragment.getActivity().runOnUiThread(new AnnotationTask(backgroundLoader, 10, annotation));
                } catch (JSONException e) {
                    // Malformed form data is ignored
                }
            }
        }
    }

    /**
     * Builds an annotation with no type set here, position (0,0) and empty content, and posts it
     * as AnnotationRunnable variant 1. It relies on annotationData from the last pagination
     * holding at least one page.
     */
    @JavascriptInterface
    public void onSelectionCfi(String selectionData) {
        ForwardingListener forwardingListener = this.annotationHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.shapes;
            if (backgroundLoader != null) {
                final ReaderFragment readerFragment = backgroundLoader.owner;
                try {
                    JSONObject jSONObject = new JSONObject(selectionData);
                    // With a null fallback, a missing idref stays null, which never equals
                    // refInfo.idRef, so the layer becomes spineIndex + 1.
                    String idRef = jSONObject.optString("idref", null);
                    String cfi = jSONObject.optString("cfi", null);
                    ImportExportDialogListener annotationData = readerFragment.annotationData;
                    ArrayList<PageItem> list = (ArrayList<PageItem>) annotationData.target;
                    PageItem refInfo = list.get(0);
                    // Example: if the first visible page has idRef "ch2" and spineIndex 4, the
                    // selection idref "ch2" gives layer 4 and "ch3" gives 5.
                    int layer = refInfo.idRef.equals(idRef) ? refInfo.spineIndex : refInfo.spineIndex + 1;
                    Annotation annotation = new Annotation(AppContainer.downloadQueue.document.id);
                    annotation.layer = layer;
                    annotation.idRef = idRef;
                    annotation.cfi = cfi;
                    annotation.x = 0;
                    annotation.y = 0;
                    annotation.content = "";
                    readerFragment.getActivity().runOnUiThread(new AnnotationRunnable(backgroundLoader, annotation, 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same steps as onSelectionCfi, and also sets the HIGHLIGHT type, a book key and an id before
     * posting AnnotationRunnable variant 2.
     */
    @JavascriptInterface
    public void onSelectionHighlightCfi(String selectionData) {
        ForwardingListener forwardingListener = this.annotationHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.shapes;
            if (backgroundLoader != null) {
                final ReaderFragment readerFragment = backgroundLoader.owner;
                try {
                    JSONObject jSONObject = new JSONObject(selectionData);
                    String idRef = jSONObject.optString("idref", null);
                    String cfi = jSONObject.optString("cfi", null);
                    ImportExportDialogListener annotationData = readerFragment.annotationData;
                    ArrayList<PageItem> list = (ArrayList<PageItem>) annotationData.target;
                    PageItem refInfo = list.get(0);
                    int layer = refInfo.idRef.equals(idRef) ? refInfo.spineIndex : refInfo.spineIndex + 1;
                    Annotation annotation = new Annotation(AppContainer.downloadQueue.document.id);
                    annotation.layer = layer;
                    annotation.idRef = idRef;
                    annotation.cfi = cfi;
                    annotation.x = 0;
                    annotation.y = 0;
                    annotation.content = "";
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(readerFragment.getActivity());

                    // The book key joins the stored account name and the package ISBN; if no
                    // chosen_account is stored, Java string concatenation turns the null into the
                    // text "null" ahead of the ISBN.
                    String username = preferences.getString("chosen_account", null);
                    String bookIsbn = ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getIsbn();
                    annotation.book = username + bookIsbn;
                    annotation.type = AnnotationType.HIGHLIGHT;
                    // An id from the current time in milliseconds is given only when the
                    // annotation still has a null or empty id after construction.
                    if (TextUtils.isEmpty(annotation.id)) {
                        annotation.id = String.valueOf(System.currentTimeMillis());
                    }
                    readerFragment.getActivity().runOnUiThread(new AnnotationRunnable(backgroundLoader, annotation, 2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @JavascriptInterface
    public void onSettingsApplied() {
        ForwardingListener forwardingListener = this.contentHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.highlights;
        }
    }

    /**
     * Stores the flag on the fragment, then rebuilds the options menu so it can reflect
     * showWidgetSrc.
     */
    @JavascriptInterface
    public void onWidgetToggled(boolean z) {
        ForwardingListener forwardingListener = this.widgetToggleHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.circles;
            if (backgroundLoader != null) {
                ReaderFragment readerFragment = backgroundLoader.owner;
                readerFragment.showWidgetSrc = z;
                readerFragment.getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * The list string goes unparsed to hostListener.onAnnotationRemoved.
     */
    @JavascriptInterface
    public void setCrossResourceList(String list) {
        ForwardingListener forwardingListener = this.crossResourceHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.text;
            if (backgroundLoader != null) {
                backgroundLoader.owner.hostListener.onAnnotationRemoved(list);
            }
        }
    }


    /**
     * Builds an annotation from the parsed selection: owner holds the spine entry, extra the CFI,
     * items the point and target the content. Unlike the CFI callbacks, the layer is the entry's
     * spineIndex as it is, with no +1 rule. A malformed payload ends in the invalid-selection
     * toast.
     */
    @JavascriptInterface
    public void onNewAnnotationData(String newAnnotationData, String str2) {
        ForwardingListener forwardingListener = this.annotationHandler;
        if (forwardingListener != null) {
            BackgroundLoader backgroundLoader = forwardingListener.controller.shapes;
            if (backgroundLoader != null) {
                final app.reader2.ReaderFragment readerFragment = backgroundLoader.owner;
                try {
                    BookRepository selection = BookRepository.parse(newAnnotationData);
                    PageItem spineEntry = (PageItem) selection.owner;

                    Annotation annotation = new Annotation(AppContainer.downloadQueue.document.id);
                    annotation.layer = spineEntry.spineIndex;
                    String str3 = (String) selection.state;
                    // The selection's own idref takes precedence; when it is null or empty, the
                    // spine entry's idRef is used instead, so state "" with entry "ch7" gives
                    // "ch7".
                    annotation.idRef = TextUtils.isEmpty(str3) ? spineEntry.idRef : str3;
                    annotation.cfi = (String) selection.extra;
                    Point point = (Point) selection.items;
                    annotation.x = point.x;
                    annotation.y = point.y;
                    annotation.content = (String) selection.target;
                    annotation.type = AnnotationType.fromName(str2);
                    annotation.annotatedText = "";
                    readerFragment.getActivity().runOnUiThread(new AnnotationRunnable(backgroundLoader, annotation, 0));
                } catch (JSONException e) {
                    e.printStackTrace();
                    readerFragment.getString(R.string.reader_annotation_error_invalid_selection);
                    Context context = readerFragment.getActivity();
                    Toast.makeText(context, R.string.reader_annotation_error_invalid_selection, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
