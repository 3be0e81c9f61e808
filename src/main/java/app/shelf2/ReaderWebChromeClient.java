package app.shelf2;

import android.webkit.WebChromeClient;

/**
 * Client Chrome de la vue web, sans comportement specifique.
 */
public final class ReaderWebChromeClient extends WebChromeClient {
}
