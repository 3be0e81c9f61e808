/*
 * Pairs a plain WebView with a page index, both fixed at construction.
 */
package reader.bridge;

import android.webkit.WebView;

public final class WebViewHolder {
    public final int index;
    public final WebView view;

    public WebViewHolder(WebView webView, int page) {
        index = page;
        view = webView;
    }
}
