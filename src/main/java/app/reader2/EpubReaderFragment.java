package app.reader2;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.download.AppContainer;
import app.reader3.LocalServer;

import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;
import fr.pelnodex.pubreader.presentation.view.component.webview.EpubWebView;

import java.util.Objects;

import org.readium.sdk.android.Container;

import webview.ReaderChromeClient;

/**
 * Fragment that loads the book's table of contents page from the default package into a web view.
 */
public class EpubReaderFragment extends androidx.fragment.app.u_2 {
    public EpubWebView webView;

    // Strips the asset and local server prefixes, the package base path, the fragment and the query.
    public static String toRelativePath(EpubReaderFragment fragment, String url) {
        String path = url.replace("file:///android_asset/pubreader-html/", "")
                .replace("http://127.0.0.1:" + LocalServer.port + "/", "");
        // The base path is removed only as a prefix; replaceFirst treats it as a regular
        // expression.
        if (path.startsWith(((Container) AppContainer.downloadQueue.cacheIndex.readiumContainer)
                .getDefaultPackage().getBasePath())) {
            path = path.replaceFirst(((Container) AppContainer.downloadQueue.cacheIndex.readiumContainer)
                    .getDefaultPackage().getBasePath(), "");
        }
        int hashIndex = path.indexOf('#');
        // Worked example: "OEBPS/ch1.xhtml#p3?x=1" becomes "OEBPS/ch1.xhtml", since the fragment
        // is cut before the query.
        if (hashIndex >= 0) {
            path = path.substring(0, hashIndex);
        }
        int queryIndex = path.indexOf('?');
        return queryIndex >= 0 ? path.substring(0, queryIndex) : path;
    }

    @Override
    public final void S(Activity activity) {
        L = true;
        Objects.toString(activity);

        // The host activity is always rejected.
        try {
            throw new ClassCastException();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement fragment's " +
                            ReaderHost.class.getSimpleName() + "."
            );
        }
    }

    @Override
    public final void V(Bundle savedInstanceState) {
        // The super call comes first so the base class state is set before menu options are
        // changed.
        super.V(savedInstanceState);
        Objects.toString(savedInstanceState);

        w0();
        // Declares an options menu; the view creation later turns it off again.
        u0(true);

        BaseActivity.from(m).getData();
    }

    @Override
    public final void X(Menu menu, MenuInflater inflater) {
    }

    @Override
    public final View Y(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        Objects.toString(savedInstanceState);

        u0(false);
        View rootView = inflater.inflate(ean3133091123925.com.bordasnathan.bibliomanuels.R.layout.fragment_article,
                container, false);

        webView = rootView.findViewById(ean3133091123925.com.bordasnathan.bibliomanuels.R.id.webview);
        ReaderChromeClient chromeClient = new ReaderChromeClient();
        chromeClient.customView = null;
        chromeClient.customViewCallback = null;
        chromeClient.videoContainer = null;
        chromeClient.nonVideoLayout = null;
        chromeClient.fullscreen = false;
        webView.setWebChromeClient(chromeClient);
        // Kind 1 selects the web client behaviour meant for this fragment.
        webView.setWebViewClient(new ReaderWebViewClient(1, this));
        // The page comes from the bundled assets, joined with the package base path and the
        // contents source href.
        String src = "file:///android_asset/pubreader-html/" +
                ((Container) AppContainer.downloadQueue.cacheIndex.readiumContainer)
                .getDefaultPackage().getBasePath() + ((Container) AppContainer.downloadQueue.cacheIndex.readiumContainer).getDefaultPackage().getTableOfContents().getSourceHref();
        webView.loadUrl(src);

        return rootView;
    }

    @Override
    public final void Z() {
        L = true;
    }

    @Override
    public final void a0() {
        L = true;
    }

    @Override
    public final void b0() {
        L = true;
    }

    @Override
    public final boolean e0(MenuItem menuItem) {
        return false;
    }

    @Override
    public final void f0() {
        L = true;
    }

    @Override
    public final void i0() {
        L = true;
    }

    @Override
    public final void k0() {
        L = true;
    }

    @Override
    public final void l0() {
        L = true;
    }

    @Override
    public final void R(Bundle savedInstanceState) {
        Objects.toString(savedInstanceState);
        L = true;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        Objects.toString(configuration);
        L = true;
    }
}
