/*
 * VideoWebChromeClient variant that assigns the given content view, video container, progress view
 * and video-enabled WebView directly to the inherited fields and starts out of fullscreen.
 */
package app.reader2;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.video.VideoWebChromeClient;

import fr.pelnodex.pubreader.presentation.view.component.webview.video.VideoEnabledWebView;

public final class VideoChromeClient extends VideoWebChromeClient {
    public final int size;

    public VideoChromeClient(View view, ViewGroup viewGroup, View view2, VideoEnabledWebView videoEnabledWebView, int size){
        super();
        // size is stored but only selects between the empty branches in onProgressChanged.
        this.size = size;
        this.contentView = view;
        this.videoContainer = viewGroup;
        this.progressView = view2;
        this.webView = videoEnabledWebView;
        this.fullscreen = false;
      
    }

    /**
     * Progress updates are ignored in every mode; the override returns without calling the
     * inherited onProgressChanged.
     */
    @Override
    public final void onProgressChanged(WebView webView, int i) {

        switch(size)
        {
            case 0:
                return;
            
            case 1:
                return;
            
            default:
                return;
        }
        
    }
}
