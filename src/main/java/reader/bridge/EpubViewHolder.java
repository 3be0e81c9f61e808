/*
 * Pairs an EpubWebView with a page index, both fixed at construction.
 */
package reader.bridge;

import fr.pelnodex.pubreader.presentation.view.component.webview.EpubWebView;

public final class EpubViewHolder {
    public final int index;
    public final EpubWebView view;

    public EpubViewHolder(EpubWebView webView, int page) {
        index = page;
        view = webView;
    }
}
