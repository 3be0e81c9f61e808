package app.reader.http;

import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.x_2;

import app.download.AppContainer;
import app.download.BookAsyncTask;
import app.download.ReaderTask;
import app.model.Annotation;
import app.reader.ReaderCallback;
import app.request.ReaderPageRequest;

import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

import org.json.JSONException;
import org.json.JSONObject;

import reader.bridge.WebViewHolder;

/**
 * Two roles, by kind. Kind 0 runs the reader page's ReadiumSDK calls in its web view (from any
 * thread). Kind 1 takes the search queries typed in the reader: a submitted query runs the
 * full-text search, a changed one asks for completions.
 */
public final class ReaderHolder implements SearchView.OnQueryTextListener {
    /**
     * Kind 0 has only holder, kind 1 only activity; evaluate and the methods built on it need a
     * kind-0 instance.
     */
    public final int kind;
    public final WebViewHolder holder;
    public final Object activity;

    public ReaderHolder(WebViewHolder holder) {
        this.kind = 0;
        this.holder = holder;
        this.activity = null;
    }

    public ReaderHolder(ReaderActivity activity) {
        this.kind = 1;
        this.holder = null;
        this.activity = activity;
    }

    /** Runs the script in the page now when on the main thread, else as soon as it can. */
    public void evaluate(final String script) {
        final WebView view = holder.view;
        // evaluateJavascript must be called on the UI thread; from any other thread the call is
        // posted to the view's queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.evaluateJavascript(script, null);
        } else {
            view.post(() -> view.evaluateJavascript(script, null));
        }
    }

    /** Runs the script once the page has finished loading (openBook, updateSettings). */
    public void evaluateDeferred(String script) {
        // The script is pasted in verbatim and must be complete statements. If the page has
        // already loaded it runs at once, otherwise on the load event.
        evaluate("(function () { var run = function () { " + script + " };"
                + " if (document.readyState === 'complete') { run(); } else { window.addEventListener('load', run); } })();");
    }

    /** Turns the reader page to the place the request names. */
    public void openPage(x_2 request) {
        String idref = (String) request.h;
        // Branches are tried in order: element CFI when j and idref are both set, then content URL
        // when k is set, else a page of the spine item.
        if (request.j != null && idref != null) {
            // JSONObject.quote turns each value into a JavaScript string literal, so quotes or
            // backslashes in it stay inside one argument.
            evaluate("ReadiumSDK.reader.openSpineItemElementCfi(" + JSONObject.quote(idref) + ", "
                    + JSONObject.quote((String) request.j) + ");");
        } else if (request.k != null) {
            evaluate("ReadiumSDK.reader.openContentUrl(" + JSONObject.quote((String) request.k) + ", "
                    + JSONObject.quote((String) request.l) + ");");
        } else {
            // A null i opens page 0.
            int page = request.i != null ? (Integer) request.i : 0;
            evaluate("ReadiumSDK.reader.openSpineItemPage(" + JSONObject.quote(idref) + ", " + page + ");");
        }
    }

    /** Shows a stored annotation (highlight, note, bookmark...) in the page. */
    public void addAnnotation(Annotation annotation) {
        evaluate("ReadiumSDK.annotations.addAnnotation(" + toJSON(annotation) + ");");
    }

    /** Puts a stored form value back into its widget. */
    public void addWidget(Annotation annotation) {
        evaluate("ReadiumSDK.widget.addWidget(" + toJSON(annotation) + ");");
    }

    /**
     * Asks the page for the annotation data at a point of the web view (fixed layouts, where the
     * page has no text selection); the answer comes back through onNewAnnotationData.
     */
    public void requestAnnotation(WebView webView, int x, int y, String type) {
        // Touch coordinates are in physical pixels and the page works in CSS pixels: at density
        // 3.0, x = 540 becomes 180.
        float density = webView.getResources().getDisplayMetrics().density;
        evaluate("window.LauncherUI.onNewAnnotationData(ReadiumSDK.annotations.requestAnnotationForPoint("
                + Math.round(x / density) + ", " + Math.round(y / density) + "), " + JSONObject.quote(type) + ");");
    }

    private static String toJSON(Annotation annotation) {
        JSONObject json = new JSONObject();
        // If a put throws, the fields after it are left out and the partial object is still sent.
        try {
            json.put("id", annotation.id);
            json.put("type", annotation.type.toString());
            json.put("idref", annotation.idRef);
            json.put("cfi", annotation.cfi);
            json.put("x", annotation.x);
            json.put("y", annotation.y);
            json.put("color", annotation.color);
            json.put("content", annotation.content);
            json.put("annotatedText", annotation.annotatedText);
            json.put("widgetId", annotation.widgetId);
            json.put("widgetValue", annotation.widgetValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Searches the book's full-text index; the results go to the reader's search view. */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // The search runs in a background task. Returning true marks the submit as handled, so
        // SearchView does nothing more with it.
        new BookAsyncTask(AppContainer.downloadQueue.navigator, query, new ReaderPageRequest(this, 0, query), 0).execute();
        return true;
    }

    /** Asks the index for completions of the words typed. */
    @Override
    public boolean onQueryTextChange(String newText) {
        // One task per change of text. Returning false lets SearchView show suggestions as it
        // normally does.
        new ReaderTask(AppContainer.downloadQueue.navigator, 2, new ReaderCallback(0, this)).execute(new String[]{newText});
        return false;
    }
}
