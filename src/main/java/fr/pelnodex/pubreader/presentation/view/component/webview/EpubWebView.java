package fr.pelnodex.pubreader.presentation.view.component.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;

import fr.pelnodex.pubreader.presentation.view.component.webview.video.VideoEnabledWebView;

/**
 * Web view showing the reader page or an article of the book. The action mode of a text
 * selection uses the custom callback when one is set.
 */
public class EpubWebView extends VideoEnabledWebView {
    /**
     * Null until set, which keeps the callback the caller passes.
     */
    private ActionMode.Callback customActionModeCallback;

    public EpubWebView(Context context) {
        super(context);
    }

    public EpubWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpubWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The callback of the action modes this view starts; null keeps the web view's own. */
    public void setCustomActionModeCallback(ActionMode.Callback callback) {
        this.customActionModeCallback = callback;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // Both overloads are overridden because a selection may start its action mode through
        // either one.
        return super.startActionMode(customActionModeCallback != null ? customActionModeCallback : callback, type);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return super.startActionMode(customActionModeCallback != null ? customActionModeCallback : callback);
    }
}
