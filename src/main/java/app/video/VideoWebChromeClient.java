package app.video;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import app.callbacks2.ClickCallback;

import fr.pelnodex.pubreader.presentation.view.component.webview.video.VideoEnabledWebView;

/**
 * Chrome client that plays a page's video full screen: the video view the page hands over is
 * shown in videoContainer while contentView is hidden, and the other way round when the page
 * leaves full screen. progressView is shown while a video loads.
 */
public class VideoWebChromeClient extends WebChromeClient {
    public View contentView;
    public ViewGroup videoContainer;
    public View progressView;
    public VideoEnabledWebView webView;
    public boolean fullscreen;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ClickCallback listener;

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Without a container there is nowhere to show the video: it is handed back at once.
        if (videoContainer == null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        // fullscreen gates onHideCustomView, so a hide without a prior show does nothing.
        fullscreen = true;
        if (contentView != null) {
            // INVISIBLE, not GONE: the content keeps its layout size, so nothing reflows when it
            // comes back.
            contentView.setVisibility(View.INVISIBLE);
        }
        videoContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        if (!fullscreen) {
            return;
        }
        if (videoContainer != null) {
            videoContainer.setVisibility(View.INVISIBLE);
            // customView is still set here; it is cleared only after the container has let go of
            // it.
            videoContainer.removeView(customView);
        }
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (customViewCallback != null) {
            // The callback is told once and then dropped, so a second hide can't call it again.
            customViewCallback.onCustomViewHidden();
        }
        fullscreen = false;
        customView = null;
        customViewCallback = null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The view is made visible before the WebView gets it; without one, the platform's default
        // is returned.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            return progressView;
        }
        return super.getVideoLoadingProgressView();
    }
}
