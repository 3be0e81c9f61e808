/*
 * Opens the book in the reader page. On the first finish of ReaderSession.readerUrl, it sends the
 * package, settings, open-page request and empty styles as JSON to ReadiumSDK.reader.openBook
 * through evaluateDeferred. When the controller is editable, every finished page also gets its
 * links disabled.
 */
package reader.bridge;

import android.webkit.WebView;

import androidx.appcompat.widget.x_2;
import androidx.fragment.app.FragmentActivity;

import app.annotation.ReaderPrefs;
import app.reader.http.ReaderHolder;
import app.reader3.EpubWebViewClient;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.SpineItem;

import settings.SessionStore;

public final class ReaderWebClient extends EpubWebViewClient {
    public final AnnotationController annotationController;
    /**
     * Guards the openBook call so it runs at most once per client.
     */
    public boolean loaded;

    public ReaderWebClient(AnnotationController controller, FragmentActivity fb, WebView webView, ReaderPrefs c) {
        super(fb, webView, c);
        this.annotationController = controller;
    }

    @Override
    public final void onPageFinished(WebView p0, String p1) {
        String base_url = ReaderSession.baseUrl;

        boolean alreadyLoaded = this.loaded;
        AnnotationController b = annotationController;

        if (!alreadyLoaded && p1.equals(ReaderSession.readerUrl)) {
            loaded = true;
            ReaderHolder webView = b.webView;
            ReaderSession session = b.reader;
            org.readium.sdk.android.Package package_ = ((Container) session.book.container).getDefaultPackage();
            // getSettings creates defaults when none were set, so the settings key is filled
            // unless toJSON fails.
            SessionStore settings = b.getSettings();
            x_2 w = b.openPageRequest;
            // Without an open-page request, x_2.h is given the idref of the first spine item,
            // which needs the book to have at least one.
            if (w == null) {
                w = x_2.h(((SpineItem) ((Container) session.book.container).getDefaultPackage()
                        .getSpineItems().get(0)).getIdRef());
            }
            JSONObject json = new JSONObject();
            // A JSONException is swallowed, and openBook still runs with the keys put before it.
            try {
                Objects.toString(package_);
                Objects.toString(settings);
                Objects.toString(w);
                json.put("package", package_.toJSON());
                if (settings != null) {
                    json.put("settings", settings.toJSON());
                }
                json.put("openPageRequest", w.y());
                json.put("styles", "");
            } catch (JSONException e) {
                e.getMessage();
            }
            webView.evaluateDeferred("ReadiumSDK.reader.openBook(" + json.toString() + ");");
        }
        // Sits outside the once-only block, so it runs on every finished page of an editable
        // controller, whatever its URL.
        if (b.editable) {
            String baseUrl = ReaderSession.baseUrl;
            b.webView.evaluate("ReadiumSDK.disableLinks.disableLinks();");
        }
    }
}
