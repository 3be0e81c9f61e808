/*
 * Drives the annotation layer of the reader page: each AnnotationControls call becomes a
 * ReadiumSDK.graphicalAnnotations statement, run in the page through webView.evaluate. Since the
 * constructor leaves webView unset, it must be assigned before any of these calls. Results come
 * back through the page's own callbacks, not through return values. The class also keeps the
 * reader settings, which getSettings creates lazily and applySettings pushes to the page, and it
 * sets or clears the opacity listener on annotationModule.
 */
package reader.bridge;

import androidx.appcompat.widget.x_2;

import app.annotation.ConfigStore;
import app.canvas.CanvasCallback;
import app.canvas.ReaderJsBridge;
import app.reader.http.ReaderHolder;
import app.reader2.BackgroundLoader;
import app.reader3.ScrollMode;
import app.reader3.SpreadMode;

import java.util.Objects;

import app.dispatch.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import settings.SessionStore;

public final class AnnotationController implements AnnotationControls {
    public final ReaderSession reader;
    public ReaderHolder webView;
    public final boolean editable;
    public Boolean ready;
    public BackgroundLoader shapes;
    public final ImageLoader handlerQueue;
    public x_2 openPageRequest;
    public SessionStore settings;
    public ReaderJsBridge annotationModule;
    public BackgroundLoader text;
    public BackgroundLoader highlights;
    public BackgroundLoader underlines;
    public BackgroundLoader notes;
    public BackgroundLoader strokes;
    public BackgroundLoader arrows;
    public BackgroundLoader rectangles;
    public BackgroundLoader circles;
    public BackgroundLoader freehand;
    public CanvasCallback canvasListener;

    public AnnotationController(ReaderSession reader, boolean editable) {
        ready = null;
        handlerQueue = new ImageLoader(9);
        this.reader = reader;
        this.editable = editable;
    }

    @Override
    public final void setRectangleMode() {
        webView.evaluate("ReadiumSDK.graphicalAnnotations.setRectangleMode();");
    }

    @Override
    public final void setDash(boolean dash) {
        ReaderHolder holder = webView;
        boolean value = dash;
        // A boolean is concatenated as its text, so true gives setDash(true);.
        holder.evaluate("ReadiumSDK.graphicalAnnotations.setDash("+value+");");
    }

    @Override
    public final void setFill(boolean fill) {
        ReaderHolder holder = webView;
        boolean value = fill;
        holder.evaluate("ReadiumSDK.graphicalAnnotations.setFill("+value+");");
    }

    @Override
    public final void toggleItalic() {
        webView.evaluate("ReadiumSDK.graphicalAnnotations.toggleItalic();");
    }

    @Override
    public final void setArrowMode(String arrowStyle) {
        ReaderHolder holder = webView;
        String value = arrowStyle;
        // JSONObject.quote wraps the style in double quotes and escapes quotes and backslashes
        // inside it, so the page receives it as one string literal.
        holder.evaluate("ReadiumSDK.graphicalAnnotations.setArrowMode("+JSONObject.quote(value)+");");
    }

    @Override
    public final void clearSelection() {
        webView.evaluate("ReadiumSDK.graphicalAnnotations.clearSelection();");
    }

    @Override
    public final void loadFromJson(String json, String authorId) {
        ReaderHolder holder = webView;
        String jsonValue = json;
        String idValue = authorId;
        // Both arguments are quoted, so the JSON reaches the page as a string to parse, not as an
        // object literal; this statement has no trailing semicolon.
        holder.evaluate("ReadiumSDK.graphicalAnnotations.loadFromJSON("+JSONObject.quote(jsonValue)+", "+JSONObject.quote(idValue)+")");
    }

    @Override
    public final void setLineMode() {
        webView.evaluate("ReadiumSDK.graphicalAnnotations.setLineMode();");
    }

    @Override
    public final void setListener(ConfigStore controller) {
        // Needs annotationModule to be set; clearListener sets the same field back to null.
        annotationModule.opacityController = controller;
    }

    @Override
    public final void setTextMode() {
        webView.evaluate("ReadiumSDK.graphicalAnnotations.setTextMode();");
    }

    @Override
    public final void reportOpacity() {
        // The opacity is not returned here: the page reads it and passes it to
        // window.LauncherUI.onOpacity, so it arrives later through that bridge.
        webView.evaluate("window.LauncherUI.onOpacity(ReadiumSDK.graphicalAnnotations.getOpacity());");
    }

    @Override
    public final void toggleBold() {
        webView.evaluate("ReadiumSDK.graphicalAnnotations.toggleBold();");
    }

    @Override
    public final void toggleCanvasVisibility() {
        webView.evaluate("ReadiumSDK.graphicalAnnotations.toggleCanvasVisibility();");
    }

    @Override
    public final void setAlpha(float alpha) {
        ReaderHolder holder = webView;
        float value = alpha;
        // A float is concatenated in Java's format, so 0.5f gives setAlpha(0.5);.
        holder.evaluate("ReadiumSDK.graphicalAnnotations.setAlpha("+value+");");
    }

    /**
     * Null is ignored and leaves the stored settings unchanged. Otherwise the settings are kept
     * and sent as JSON to updateSettings through evaluateDeferred. If toJSON throws JSONException,
     * they are still stored but nothing is sent.
     */
    public final void applySettings(SessionStore settings) {
        if (settings != null) {
            this.settings = settings;
            ReaderHolder holder = webView;
            SessionStore value = settings;
            Objects.toString(value);
            try {
                holder.evaluateDeferred("ReadiumSDK.reader.updateSettings(" + value.toJSON().toString() + ");");
            } catch (JSONException e) {
                e.getMessage();
            }
        }
    }

    @Override
    public final void setEditionMode(boolean activated) {
        ReaderHolder holder = webView;
        boolean value = activated;
        holder.evaluate("ReadiumSDK.graphicalAnnotations.setEditionMode("+Boolean.toString(value)+");");
        // The selection is cleared after each change, whether edition is turned on or off.
        webView.evaluate("ReadiumSDK.graphicalAnnotations.clearSelection();");
    }

    /**
     * On first use, creates and keeps default settings with SpreadMode.AUTO, ScrollMode.AUTO, 100
     * and 20, so it never returns null.
     */
    public final SessionStore getSettings() {
        if (settings == null) {
            return settings = new SessionStore(SpreadMode.AUTO, ScrollMode.AUTO, 100, 20);
        } else {
            return settings;
        }
    }

    @Override
    public final void setSelectionMode() {
        webView.evaluate("ReadiumSDK.graphicalAnnotations.setSelectionMode();");
    }

    @Override
    public final void setStrokeWidth(String strokeWidth) {
        ReaderHolder holder = webView;
        String value = strokeWidth;
        // Unlike the colour or the arrow style, the width is inserted unquoted and read by the
        // page as JavaScript, so 3 gives setStrokeWidth(3);.
        holder.evaluate("ReadiumSDK.graphicalAnnotations.setStrokeWidth(" + value + ");");
    }

    @Override
    public final void setColor(String color) {
        ReaderHolder holder = webView;
        String value = color;
        holder.evaluate("ReadiumSDK.graphicalAnnotations.setColor("+JSONObject.quote(value)+");");
    }

    @Override
    public final void deleteSelection() {
        webView.evaluate("ReadiumSDK.graphicalAnnotations.deleteSelection();");
    }

    @Override
    public final void setCircleMode() {
        webView.evaluate("ReadiumSDK.graphicalAnnotations.setCircleMode();");
    }

    @Override
    public final void setFreeMode() {
        webView.evaluate("ReadiumSDK.graphicalAnnotations.setFreeMode();");
    }

    @Override
    public final void setTextWidth(String width) {
        ReaderHolder holder = webView;
        String value = width;
        // Inserted unquoted, like the stroke width, so the text is read as a JavaScript argument.
        holder.evaluate("ReadiumSDK.graphicalAnnotations.setTextWidth("+value+");");
    }

    @Override
    public final void setHighlightMode() {
        webView.evaluate("ReadiumSDK.graphicalAnnotations.setHighlightMode();");
    }

    @Override
    public final void clearListener() {
        annotationModule.opacityController = null;
    }

    @Override
    public final void toggleUnderline() {
        webView.evaluate("ReadiumSDK.graphicalAnnotations.toggleUnderline();");
    }

    @Override
    public final void deleteAll() {
        webView.evaluate("ReadiumSDK.graphicalAnnotations.deleteAll();");
    }
}
