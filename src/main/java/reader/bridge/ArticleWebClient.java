/*
 * Starts an article page once its HTML has loaded. On the first finish of
 * ReaderSession.articleUrl, it looks up a spine item with AccountPrefs.findSpineItemByIdRef and
 * packs the package, settings, idref and navigation items into JSON. It then passes
 * ReadiumSDK.article.init with that JSON to ws.v.
 */
package reader.bridge;

import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.widget.x_2;
import androidx.fragment.app.FragmentActivity;

import app.annotation.ReaderPrefs;
import app.reader3.EpubWebViewClient;

import app.util3.AccountPrefs;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.SpineItem;

import settings.SessionStore;

public final class ArticleWebClient extends EpubWebViewClient {
    public final ArrayList navigationItems;
    public final x_2 arrayList;
    public boolean initialized;

    public ArticleWebClient(x_2 w, FragmentActivity activity, WebView webView, ReaderPrefs c, ArrayList items) {
        super(activity, webView, c);
        this.arrayList = w;
        this.navigationItems = items;
    }

    @Override
    public final void onPageFinished(WebView p0, String p1) {
        String base_url = ReaderSession.baseUrl;
        if (initialized || !p1.equals(ReaderSession.articleUrl)) return;
        // Set before the spine lookup, so a lookup that fails below is not retried on a later
        // finish.
        this.initialized = true;
        x_2 w = arrayList;
        x_2.a(w);
        x_2.a(w).toString();
        x_2 u = x_2.a(w);
        ReaderSession session = (ReaderSession) w.h;
        SpineItem spineItem = AccountPrefs.findSpineItemByIdRef(u,
                ((Container) session.book.container).getDefaultPackage().getSpineItems());
        // No matching spine item, or one without an idref, ends here without calling init.
        if (spineItem == null || TextUtils.isEmpty(spineItem.getIdRef())) return;
        com.google.gson.internal.f_2 ws = (com.google.gson.internal.f_2) w.l;
        org.readium.sdk.android.Package p = ((Container) session.book.container).getDefaultPackage();
        SessionStore s = w.t();
        String idRef = spineItem.getIdRef();
        ArrayList values = this.navigationItems;
        Objects.toString(values);
        JSONObject json = new JSONObject();
        // A JSONException stops filling the object but is swallowed, so init still runs with the
        // keys already put.
        try {
            json.put("package", p.toJSON());
            json.put("settings", s.toJSON());
            if (!TextUtils.isEmpty(idRef)) {
                json.put("idref", idRef);
            }
            // navigation is added only when items were given, with each list element becoming one
            // entry of the JSONArray.
            if (values != null) {
                json.put("navigation", new JSONArray(values));
            }
        } catch (JSONException e) {
            e.getMessage();
        }
        ws.v("ReadiumSDK.article.init(" + json.toString() + ");");
    }
}
