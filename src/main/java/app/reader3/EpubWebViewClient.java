package app.reader3;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import app.annotation.ReaderPrefs;

/**
 * Base of the reader and article page clients: keeps the activity, the web view and the open
 * book (ReaderPrefs kind 10) the page shows.
 */
public class EpubWebViewClient extends WebViewClient {
    /**
     * Final fields: a client stays tied to one activity, web view and book. No WebViewClient
     * method is overridden here.
     */
    public final FragmentActivity activity;
    public final WebView webView;
    public final ReaderPrefs book;

    public EpubWebViewClient(FragmentActivity activity, WebView webView, ReaderPrefs book) {
        this.activity = activity;
        this.webView = webView;
        this.book = book;
    }
}
