package androidx.appcompat.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.annotation.AnnotationRepository;
import app.annotation.ConfigStore;
import app.canvas.CanvasCallback;
import app.download.AppContainer;
import app.model.Annotation;
import app.model.AnnotationType;
import app.model.Book;
import app.model.DisplayMode;
import app.reader2.AnnotationToolbar;
import app.reader3.ScrollMode;
import app.reader3.SpreadMode;
import app.util2.AppUtils;

import com.google.gson.internal.f_2;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import reader.bridge.AnnotationControls;
import reader.bridge.ReaderSession;

import settings.SessionStore;

import webview.bridge.ArticleBridge;

/**
 * The reader's small models, told apart by kind; the six fields hold what each role needs.
 * <ul>
 * <li>kind 3, open-page request (where the reader page opens a book or turns to): h idref,
 * i page index in the spine item (Integer), j element CFI, k content URL, l href of the file
 * that content URL is relative to, m element id.</li>
 * <li>kind 0, article page model (ArticleFragment): h ReaderSession, i SessionStore, j the
 * open-page request of the article, k the cached accessibility-toolbar check, l the f_2 that
 * runs scripts in the article page, m the ArticleBridge. Implements the annotation controls
 * for that page.</li>
 * <li>kinds 1 and 2, graphical annotation canvas handler: h Activity, i last pagination,
 * j AnnotationControls of the page, k AnnotationToolbar, l slide id (none outside slideshows),
 * m DisplayMode.COMPARATOR for a comparator pane (kind 2). Loads and saves the drawing of each
 * canvas as a GRAPHICAL annotation and passes the selection's tools to the toolbar.</li>
 * </ul>
 */
public final class x_2 implements AnnotationControls, CanvasCallback {
    /**
     * The kind decides what each of the six fields holds.
     */
    public final int kind;
    public Object h;
    public Object i;
    public Object j;
    public Object k;
    public Object l;
    public Object m;

    public x_2(Object h, Object i, Object j, Object k, Object l, Object m, int kind) {
        this.kind = kind;
        this.h = h;
        this.i = i;
        this.j = j;
        this.k = k;
        this.l = l;
        this.m = m;
    }

    /**
     * Every field is left null.
     */
    public x_2(int kind) {
        this.kind = kind;
    }

    /**
     * The settings and the accessibility check start null and are filled on first use by t and u.
     */
    public x_2(ReaderSession session) {
        this.kind = 0;
        this.h = session;
    }

    /**
     * Both Activity constructors give kind 1. Kind 2 comes only from the general constructor.
     */
    public x_2(Activity activity, AnnotationControls controls, AnnotationToolbar toolbar) {
        this.kind = 1;
        this.h = activity;
        this.j = controls;
        this.k = toolbar;
    }

    public x_2(Activity activity, AnnotationControls controls, AnnotationToolbar toolbar, String slideId) {
        this.kind = 1;
        this.h = activity;
        this.j = controls;
        this.k = toolbar;
        this.l = slideId;
    }

    /** Open-page request for the start of a spine item. */
    public static x_2 h(String idref) {
        return new x_2(idref, null, null, null, null, null, 3);
    }

    /** Open-page request for a content URL relative to the file sourceFileHref. */
    public static x_2 g(String contentRefUrl, String sourceFileHref) {
        return new x_2(null, null, null, contentRefUrl, sourceFileHref, null, 3);
    }

    /**
     * Open-page request from its JSON (toJSON's form) or from a reader page bookmark
     * ({"idref", "contentCFI"}).
     */
    public static x_2 l(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        // elementCfi is preferred over a bookmark's contentCFI. With neither present, the CFI is
        // null.
        String cfi = json.optString("elementCfi", null);
        if (cfi == null) {
            cfi = json.optString("contentCFI", null);
        }
        // A missing index stays null rather than 0. getInt throws for a value that is not a
        // number.
        Integer pageIndex = json.has("spineItemPageIndex") ? Integer.valueOf(json.getInt("spineItemPageIndex")) : null;
        // optString with a null fallback keeps missing keys null.
        return new x_2(json.optString("idref", null), pageIndex, cfi, json.optString("contentRefUrl", null),
                json.optString("sourceFileHref", null), json.optString("elementId", null), 3);
    }

    /** The open-page request of an article model. */
    public static x_2 a(x_2 model) {
        // Only valid for a kind 0 model. In other kinds, j is not a request.
        return (x_2) model.j;
    }

    /** The open-page request as the reader page reads it. */
    public JSONObject y() throws JSONException {
        // JSONObject.put with a null value removes the key, so null fields are left out and l
        // reads them back as null.
        JSONObject json = new JSONObject();
        json.put("idref", h);
        json.put("spineItemPageIndex", i);
        json.put("elementCfi", j);
        json.put("contentRefUrl", k);
        json.put("sourceFileHref", l);
        json.put("elementId", m);
        return json;
    }

    /** The article page settings, made with the defaults on first use. */
    public SessionStore t() {
        if (i == null) {
            // Created once and kept in i, so later changes to the settings last for this model.
            i = new SessionStore(SpreadMode.AUTO, ScrollMode.AUTO, 100, 20);
        }
        return (SessionStore) i;
    }

    /**
     * Whether the book has the accessibility (frog) toolbar script; checked once per model, an
     * unreadable package counts as no.
     */
    public boolean u(Context context) {
        // A null k means the check has not run yet. Its result is cached as a Boolean.
        if (k == null) {
            try {
                k = Boolean.valueOf(AppUtils.containsFrogIndex(context));
            } catch (IOException e) {
                e.printStackTrace();
                // A failed read is cached as false and is not retried.
                k = Boolean.FALSE;
            }
        }
        return (Boolean) k;
    }

    private void run(String script) {
        ((f_2) l).t(script);
    }

    @Override
    public void setRectangleMode() {
        run("ReadiumSDK.graphicalAnnotations.setRectangleMode();");
    }

    @Override
    public void setDash(boolean dash) {
        // Booleans and numbers are written as script literals. Strings go through
        // JSONObject.quote, so quotes and backslashes stay inside the string.
        run("ReadiumSDK.graphicalAnnotations.setDash(" + dash + ");");
    }

    @Override
    public void setFill(boolean fill) {
        run("ReadiumSDK.graphicalAnnotations.setFill(" + fill + ");");
    }

    @Override
    public void toggleItalic() {
        run("ReadiumSDK.graphicalAnnotations.toggleItalic();");
    }

    @Override
    public void setArrowMode(String arrowStyle) {
        run("ReadiumSDK.graphicalAnnotations.setArrowMode(" + JSONObject.quote(arrowStyle) + ");");
    }

    @Override
    public void clearSelection() {
        run("ReadiumSDK.graphicalAnnotations.clearSelection();");
    }

    @Override
    public void loadFromJson(String json, String authorId) {
        run("ReadiumSDK.graphicalAnnotations.loadFromJSON(" + JSONObject.quote(json) + ", " + JSONObject.quote(authorId) + ")");
    }

    @Override
    public void setLineMode() {
        run("ReadiumSDK.graphicalAnnotations.setLineMode();");
    }

    @Override
    public void setListener(ConfigStore controller) {
        ((ArticleBridge) m).opacityTarget = controller;
    }

    @Override
    public void setTextMode() {
        run("ReadiumSDK.graphicalAnnotations.setTextMode();");
    }

    @Override
    public void reportOpacity() {
        // The page answers through window.LauncherUI.onOpacity rather than a return value.
        run("window.LauncherUI.onOpacity(ReadiumSDK.graphicalAnnotations.getOpacity());");
    }

    @Override
    public void toggleBold() {
        run("ReadiumSDK.graphicalAnnotations.toggleBold();");
    }

    @Override
    public void toggleCanvasVisibility() {
        run("ReadiumSDK.graphicalAnnotations.toggleCanvasVisibility();");
    }

    @Override
    public void setAlpha(float alpha) {
        // The float is written in Java's text form, for example 0.5f becomes "0.5".
        run("ReadiumSDK.graphicalAnnotations.setAlpha(" + alpha + ");");
    }

    @Override
    public void setEditionMode(boolean activated) {
        run("ReadiumSDK.graphicalAnnotations.setEditionMode(" + activated + ");");
        // The selection is cleared after every switch of edition mode.
        run("ReadiumSDK.graphicalAnnotations.clearSelection();");
    }

    @Override
    public void setSelectionMode() {
        run("ReadiumSDK.graphicalAnnotations.setSelectionMode();");
    }

    @Override
    public void setStrokeWidth(String strokeWidth) {
        run("ReadiumSDK.graphicalAnnotations.setStrokeWidth(" + strokeWidth + ");");
    }

    @Override
    public void setColor(String color) {
        run("ReadiumSDK.graphicalAnnotations.setColor(" + JSONObject.quote(color) + ");");
    }

    @Override
    public void deleteSelection() {
        run("ReadiumSDK.graphicalAnnotations.deleteSelection();");
    }

    @Override
    public void setCircleMode() {
        run("ReadiumSDK.graphicalAnnotations.setCircleMode();");
    }

    @Override
    public void setFreeMode() {
        run("ReadiumSDK.graphicalAnnotations.setFreeMode();");
    }

    @Override
    public void setTextWidth(String width) {
        run("ReadiumSDK.graphicalAnnotations.setTextWidth(" + width + ");");
    }

    @Override
    public void setHighlightMode() {
        run("ReadiumSDK.graphicalAnnotations.setHighlightMode();");
    }

    @Override
    public void clearListener() {
        ((ArticleBridge) m).opacityTarget = null;
    }

    @Override
    public void toggleUnderline() {
        run("ReadiumSDK.graphicalAnnotations.toggleUnderline();");
    }

    @Override
    public void deleteAll() {
        run("ReadiumSDK.graphicalAnnotations.deleteAll();");
    }

    /** The stored drawing of a canvas (a spine item, or a slide's page), or null. */
    private Annotation findDrawing(String canvasId) {
        // The drawings belong to the book the download queue holds as its document.
        Book document = AppContainer.downloadQueue.document;
        String slideId = (String) l;
        // A comparator pane comes before a slide id, and a slide id before the plain reader.
        // onGraphicalData picks the origin in the same order.
        if (m == DisplayMode.COMPARATOR) {
            return AnnotationRepository.findComparatorAnnotation(document.id, document.owner, canvasId, slideId);
        }
        if (!TextUtils.isEmpty(slideId)) {
            return AnnotationRepository.findSlideshowAnnotation(document.id, document.owner, canvasId, slideId);
        }
        return AnnotationRepository.findGraphicalAnnotation(document.id, document.owner, canvasId);
    }

    /** The page made the canvas of canvasId: the stored drawing, if any, is drawn on it. */
    @Override
    public void onCanvasCreated(String canvasId) {
        Annotation drawing = findDrawing(canvasId);
        // A drawing marked deleted is kept but not drawn.
        if (drawing != null && !drawing.deleted) {
            ((AnnotationControls) j).loadFromJson(drawing.content, drawing.author);
        }
    }

    /**
     * The page's saveToJSONForAndroid result, {"idref": canvas id, "data": drawing JSON}: stored
     * as the GRAPHICAL annotation of that canvas.
     */
    @Override
    public void onGraphicalData(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String canvasId = json.getString("idref");
            Annotation drawing = findDrawing(canvasId);
            // The first save of a canvas creates its annotation. Later saves overwrite the content
            // of the same one.
            if (drawing == null) {
                drawing = new Annotation(AppContainer.downloadQueue.document.id);
                drawing.type = AnnotationType.GRAPHICAL;
                drawing.idRef = canvasId;
                drawing.slideId = (String) l;
                if (m == DisplayMode.COMPARATOR) {
                    drawing.origin = DisplayMode.COMPARATOR;
                } else if (!TextUtils.isEmpty((String) l)) {
                    drawing.origin = DisplayMode.SLIDESHOW;
                } else {
                    drawing.origin = DisplayMode.READER;
                }
            }
            // A missing data key stores an empty drawing.
            drawing.content = json.optString("data", "");
            // Saving again revives a drawing marked deleted.
            drawing.deleted = false;
            drawing.modifiedAt = new Date().getTime();
            AppContainer.downloadQueue.settingsStore.saveAnnotation(drawing);
        } catch (JSONException e) {
            // A malformed response or a missing idref is logged, and nothing is saved.
            e.printStackTrace();
        }
    }

    /** The tools of the selected drawing elements, for the drawing toolbar. */
    @Override
    public void onGraphicalSelection(final String[] tools) {
        final AnnotationToolbar toolbar = (AnnotationToolbar) k;
        ((Activity) h).runOnUiThread(() -> toolbar.applyAvailableTools(tools));
    }
}
