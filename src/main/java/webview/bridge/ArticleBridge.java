/*
 * Exposes methods to JavaScript running in a WebView and routes the page's events to an
 * ArticleFragment. Bridge calls arrive on a background thread, so work meant for the fragment's UI
 * is posted with runOnUiThread, while other events go straight to reader.callbacks. Opening an
 * article parses its JSON. A non-empty navigation array opens a page browser; otherwise the idref
 * is looked up as a spine item to pick between two callbacks. Canvas events are forwarded to
 * graphicalListener and opacity JSON to opacityTarget; each is dropped while its target is null.
 */
package webview.bridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.r_2;

import reader.bridge.ReaderSession;

import app.reader2.ArticleFragment;
import app.reader2.BrowserRunnable;
import app.reader2.MenuUpdateRunnable;

import app.canvas.CanvasCallback;

import app.annotation.ConfigStore;

import fr.pelnodex.pubreader.presentation.view.activity.ComparatorActivity;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.SpineItem;

public final class ArticleBridge implements CanvasCallback {
    public final ArticleFragment reader;
    /**
     * Receiver for the forwarded canvas callbacks; set it after construction.
     */
    public CanvasCallback graphicalListener;

    // Opacity control
    public ConfigStore opacityTarget;

    public ArticleBridge(ArticleFragment reader) {
        this.reader = reader;
    }

    @JavascriptInterface
    public void onContentLoaded() {
    }

    @JavascriptInterface
    public void onArticleLoaded(String json) {
        // Posted to the UI thread because this runs on the bridge thread; getActivity() must be
        // non-null when the page calls in.
        reader.getActivity().runOnUiThread(new r_2(reader, 4, json));
    }

    @JavascriptInterface
    public void onSettingsApplied() {
    }

    @JavascriptInterface
    public void onOpenArticle(String json) {
        // Null or empty JSON is ignored entirely.
        if (!TextUtils.isEmpty(json)) {
            ArrayList<String> pages = new ArrayList<>();
            String mediaType = "";
            String idref = "";
            String articleType = "";
            try {
                JSONObject article = new JSONObject(json);
                idref = article.optString("idref");
                article.optString("media_type");
                articleType = article.optString("article_type");
                JSONArray navigation = article.optJSONArray("navigation");
                if (navigation != null) {
                    int length = navigation.length();
                    for (int i = 0; i < length; i++) {
                        // Each entry is stored in its string form, so a nested object becomes its
                        // JSON text.
                        pages.add(navigation.get(i).toString());
                    }
                }
            } catch (JSONException e) {
                // A parse error is only logged; pages stays empty, so control falls through to the
                // spine-item branch, which parses the same text again.
                e.printStackTrace();
            }
            if (pages.size() > 0) {
                Objects.toString(pages);
                // Example: {"idref":"a","navigation":["p1","p2"]} opens the browser with idref a
                // and pages [p1, p2].
                reader.getActivity().runOnUiThread(new BrowserRunnable(reader, idref, pages, articleType, 0));
            } else {
                String resourceIdref = "";
                String resourceType = "";
                SpineItem spineItem = null;
                try {
                    JSONObject resource = new JSONObject(json);
                    resourceIdref = resource.optString("idref");
                    // Looks the idref up in the default package of the open book's container. The
                    // casts require reader.readerModel.h to be a ReaderSession whose book
                    // container is a Container.
                    spineItem = ((Container) ((ReaderSession) reader.readerModel.h).book.container).getDefaultPackage().getSpineItem(resourceIdref);
                    resourceType = resource.optString("media_type");
                    mediaType = resource.optString("media_type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only media types containing "pelnodex-open-video" with a matching spine item open
                // as video, using the spine item's href. Everything else goes to the image opener
                // with the raw idref.
                if (resourceType != null && resourceType.contains("pelnodex-open-video") && spineItem != null && resourceIdref != null) {
                    reader.callbacks.onNoteAdded(spineItem.getHref(), resourceType, null, null);
                } else {
                    reader.callbacks.onAnnotationsFetched(resourceIdref, null, mediaType);
                }
            }
        }
    }

    @JavascriptInterface
    public void onIsZoom(boolean isZoom) {
        // Set on the bridge thread before the menu runnable is posted.
        reader.isLocked = isZoom;
        reader.getActivity().runOnUiThread(new MenuUpdateRunnable(reader, 3));
        // Only embedded readers report zoom changes, and then the hosting activity must be a
        // ComparatorActivity, or the cast throws. The call runs on the bridge thread.
        if (reader.isEmbedded) {
            ((ComparatorActivity) reader.getActivity()).onZoomChanged(isZoom);
        }
    }

    @JavascriptInterface
    public void onOpenPage(String pageManifestAsString) {
        reader.getActivity().runOnUiThread(new r_2(reader, 6, pageManifestAsString));
    }

    @JavascriptInterface
    public void onOpenAudio(String pageManifestAsString, boolean isPageList, String audioList, String extraData) {
        ArrayList<String> audioItems = null;
        if (reader != null) {
            try {
                // audioList must be a JSON array of strings. On a parse error it is only logged
                // and no callback fires.
                JSONArray jsonAudio = new JSONArray(audioList);
                audioItems = new ArrayList<>();
                for (int i = 0; i < jsonAudio.length(); i++) {
                    audioItems.add(jsonAudio.getString(i));
                }
                reader.callbacks.onSelectionAnnotationsChanged(pageManifestAsString, isPageList, audioItems, extraData, null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void onOpenResource(String pageManifestAsString, String child) {
        if (reader != null) {
            // Passes the page manifest and child through as given; unlike onOpenArticle, there is
            // no spine-item lookup.
            reader.callbacks.onNoteAdded(pageManifestAsString, child, null, null);
        }
    }

    @JavascriptInterface
    public void onOpenPdf(String path) {
        reader.callbacks.onHighlightsAdded(path, null, null);
    }

    @JavascriptInterface
    public void onOpacity(String json) {
        // The JSON is passed through unparsed.
        if (opacityTarget != null) opacityTarget.updateProgress(json);
    }

    @Override
    @JavascriptInterface
    public void onCanvasCreated(String json) {
        // Canvas callbacks run on the bridge thread; the listener must post any UI work itself.
        if (graphicalListener != null) graphicalListener.onCanvasCreated(json);
    }

    @Override
    @JavascriptInterface
    public void onGraphicalSelection(String[] selection) {
        if (graphicalListener != null) graphicalListener.onGraphicalSelection(selection);
    }

    @Override
    @JavascriptInterface
    public void onGraphicalData(String json) {
        if (graphicalListener != null) graphicalListener.onGraphicalData(json);
    }

}
