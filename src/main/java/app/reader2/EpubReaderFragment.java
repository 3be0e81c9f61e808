/*
 * Fragment that shows the current book in an EpubWebView. When the view is created, it builds the
 * start URL from the bundled pubreader-html asset folder, the default package's base path and its
 * table-of-contents href, and loads it. The book comes from the shared AppContainer.downloadQueue,
 * so a book with a container must be in place before onCreateView or toRelativePath runs. The host
 * activity is captured in onAttach as a ReaderHost. Most other lifecycle overrides only call
 * super.
 */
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

import fr.pelnodex.pubreader.presentation.view.component.webview.EpubWebView;

import java.util.Objects;

import org.readium.sdk.android.Container;

import app.video.VideoWebChromeClient;

public class EpubReaderFragment extends androidx.fragment.app.Fragment {
    public EpubWebView webView;
    /**
     * Set in onAttach; an activity that is not a ReaderHost fails there before the fragment is
     * used.
     */
    public ReaderHost host;

    // Strips the asset and local server prefixes, the package base path, the fragment and the query.
    public static String toRelativePath(EpubReaderFragment fragment, String url) {
        String path = url.replace("file:///android_asset/pubreader-html/", "")
                .replace("http://127.0.0.1:" + LocalServer.port + "/", "");
        if (path.startsWith(((Container) AppContainer.downloadQueue.book.container)
                .getDefaultPackage().getBasePath())) {
            path = path.replaceFirst(((Container) AppContainer.downloadQueue.book.container)
                    .getDefaultPackage().getBasePath(), "");
        }
        // Example with base path OEBPS/: ...pubreader-html/OEBPS/text/ch1.xhtml?a=1#top loses its
        // prefix and then OEBPS/ to give text/ch1.xhtml?a=1#top. It is cut at '#' to give
        // text/ch1.xhtml?a=1, then at '?' to give text/ch1.xhtml.
        int hashIndex = path.indexOf('#');
        if (hashIndex >= 0) {
            path = path.substring(0, hashIndex);
        }
        int queryIndex = path.indexOf('?');
        return queryIndex >= 0 ? path.substring(0, queryIndex) : path;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        Objects.toString(activity);

        // The host activity must implement ReaderHost.
        try {
            host = (ReaderHost) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message that names the activity and the required interface instead
            // of the bare cast error.
            throw new ClassCastException(
                    activity.toString() + " must implement fragment's " +
                            ReaderHost.class.getSimpleName() + "."
            );
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.toString(savedInstanceState);

        requireActivity();
        setHasOptionsMenu(true);

        androidx.appcompat.app.a_2.D(getArguments()).getData();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        Objects.toString(savedInstanceState);

        // Undoes the true set in onCreate, so this fragment contributes no items to the options
        // menu; its menu callbacks are empty anyway.
        setHasOptionsMenu(false);
        View rootView = inflater.inflate(ean3133091123925.com.bordasnathan.bibliomanuels.R.layout.fragment_article,
                container, false);

        webView = rootView.findViewById(ean3133091123925.com.bordasnathan.bibliomanuels.R.id.webview);
        VideoWebChromeClient chromeClient = new VideoWebChromeClient();
        // Starts the chrome client with no custom view, callback or container and not in
        // fullscreen.
        chromeClient.customView = null;
        chromeClient.customViewCallback = null;
        chromeClient.videoContainer = null;
        chromeClient.contentView = null;
        chromeClient.fullscreen = false;
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new ReaderWebViewClient(1, this));
        // The asset prefix used here is the same one toRelativePath strips, so paths from this
        // page map back to package-relative hrefs.
        String src = "file:///android_asset/pubreader-html/" +
                ((Container) AppContainer.downloadQueue.book.container)
                .getDefaultPackage().getBasePath() + ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getTableOfContents().getSourceHref();
        webView.loadUrl(src);

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        Objects.toString(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        Objects.toString(configuration);
        super.onConfigurationChanged(configuration);
    }
}
