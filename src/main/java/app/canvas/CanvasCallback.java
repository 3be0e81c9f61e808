package app.canvas;

import android.webkit.JavascriptInterface;

/**
 * Interface dont les méthodes sont appelées depuis JavaScript.
 */
public interface CanvasCallback {
    /**
     * Fonction à appeler lorsqu'une image éditable est sélectionnée.
     */
    @JavascriptInterface
    void onGraphicalSelection(final String args[]);

    /** Fonction à appeler lorsqu'une donnée graphique est reçue. */
    @JavascriptInterface
    void onGraphicalData(final String data);

    /** Fonction appelée lorsque le canevas est créé. */
    @JavascriptInterface
    void onCanvasCreated(final String test);
}
