package fr.pelnodex.pubreader.presentation.view.activity;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView shadow that keeps every script the app sends to the page, in order. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * Every script evaluated since the last takeScripts, in call order.
     */
    public final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        // Still handed to the shadow so its own handling of the call is kept.
        super.evaluateJavascript(script, callback);
    }

    /** The scripts sent since the last call. */
    public List<String> takeScripts() {
        // Copied before clearing, so the returned list is not changed by later scripts.
        List<String> taken = new ArrayList<>(scripts);
        scripts.clear();
        return taken;
    }
}
