package fr.pelnodex.pubreader.presentation.view.component.webview;

import android.content.Context;
import android.util.AttributeSet;

import fr.pelnodex.pubreader.presentation.view.component.webview.video.VideoEnabledWebView;

/**
 * Web view showing the reader page or an article of the book.
 */
public class EpubWebView extends VideoEnabledWebView {
    public EpubWebView(Context context) {
        super(context);
    }

    public EpubWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpubWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
