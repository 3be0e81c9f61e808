/*
 * A single WebViewClient whose behaviour depends on mode, with owner cast to a different type in
 * each mode. Mode 0 treats owner as a ReaderFragment2 and runs an annotation setup script after
 * each page load. Mode 1 treats it as an EpubReaderFragment, serving file URLs from the book
 * container and routing link clicks. Mode 2 treats it as a CreateAccountActivity watching for
 * login redirects, and mode 3 as a WebviewPdfView whose pages are rendered to PNG on demand.
 * Callbacks a mode does not handle fall back to WebViewClient defaults, so owner's type must match
 * mode.
 */
package app.reader2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.MailTo;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.pelnodex.pubreader.presentation.view.activity.CreateAccountActivity;
import fr.pelnodex.pubreader.presentation.view.component.pdfview.WebviewPdfView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Objects;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.SpineItem;

import androidx.appcompat.app.a_2;
import androidx.appcompat.widget.x_2;
import app.util3.AccountPrefs;
import app.di.AuthSession;
import app.download.AppContainer;

public final class ReaderWebViewClient extends WebViewClient {
    public final Object owner;
    public final int mode;

    public ReaderWebViewClient(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * Only mode 3 intercepts here; mode 1 breaks out of the switch and, like the other modes, ends
     * in the default handler.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        switch (this.mode) {
            case 1:
                break;

            case 3:
                Objects.toString(request.getUrl());
                String path = request.getUrl().getLastPathSegment();
                // Renders requests whose last segment starts with page_ plus the view's
                // documentId. With documentId 7, page_7_3.png yields page index 3, taken from the
                // text between the last underscore and the last dot.
                if (path != null && path.startsWith("page_" + ((WebviewPdfView) owner).documentId)) {
                    int num = Integer.parseInt(path.substring(path.lastIndexOf("_") + 1, path
                            .lastIndexOf(".")));
                    WebResourceResponse response;
                    // The shared renderer is locked because PdfRenderer allows one open page at a
                    // time and WebView calls this method off the main thread.
                    synchronized (((WebviewPdfView) owner).renderer) {
                        PdfRenderer.Page p = ((WebviewPdfView) owner).renderer.openPage(num);
                        // The bitmap is twice the page size, so a 600 by 800 page becomes 1200 by
                        // 1600 ARGB_8888 pixels, about 7.7 MB.
                        Bitmap bitmap =
                                Bitmap.createBitmap(p.getWidth() * 2, p.getHeight() * 2, Bitmap
                                        .Config.ARGB_8888);
                        // The white fill comes first because render draws over the bitmap's
                        // contents and a page may leave areas transparent; with null clip and
                        // transform, the page fills the whole bitmap.
                        bitmap.eraseColor(0xFFFFFFFF);
                        p.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        // The page must be closed before the renderer can open another one.
                        p.close();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument 100 has no effect; the whole
                        // image is held in memory and served from a byte stream.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        byte[] bitmapdata = bos.toByteArray();
                        ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
                        response =
                                new WebResourceResponse(
                                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("png"),
                                        "UTF-8",
                                        bs);
                    }
                    return response;
                }
                return super.shouldInterceptRequest(view, request);

            case 0:
            case 2:
            default:
                return super.shouldInterceptRequest(view, request);
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (this.mode) {
            case 1: {
                Uri uri = Uri.parse(url);
                // In mode 1, http and https links go to a_2.o0, and the return true at the end
                // keeps them out of the WebView.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    a_2.o0(url);
                }
                else if (uri.getScheme().equals("mailto")) {
                    // mailto links become an ACTION_SEND intent carrying the recipient, subject,
                    // body and CC from the parsed address.
                    MailTo mailto = MailTo.parse(url);
                    Intent emailIntent =
                            new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto.getTo()});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailto.getSubject());
                    emailIntent.putExtra(Intent.EXTRA_TEXT, mailto.getBody());
                    emailIntent.putExtra(Intent.EXTRA_CC, mailto.getCc());
                    // The intent is started through a chooser so any mail app can handle it.
                    emailIntent.setType("message/rfc822");
                    view.getContext().startActivity(Intent.createChooser(emailIntent, null));
                } else {
                    // Any other link is mapped to a container path. An HTML manifest item that is
                    // also a spine item is opened by the activity, and the WebView load is
                    // cancelled.
                    String resourcePath = EpubReaderFragment.toRelativePath((EpubReaderFragment) owner, url);
                    //Get the current manifest
                    ManifestItem manifestItem = ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getManifestItem(resourcePath);
                    // getManifestItem may return null for an unknown path; such links go to the WebView.
                    if (manifestItem != null && manifestItem.isHtml()) {
                        //find our spine item
                        for (SpineItem spineItem : ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItems()) {
                            // Spine items are matched on href equality with the manifest item, and
                            // the first match wins.
                            if (spineItem.getHref().equals(manifestItem.getHref())) {
                                // The reader opens that spine item.
                                AppContainer.downloadQueue.activity.onPageSelected(x_2.h(spineItem.getIdRef()));
                                return true;
                            }
                        }
                    }
                    // Reached for non-HTML items and for HTML that no spine item lists; false lets
                    // the WebView load the link itself.
                    return false;
                }
                return true;
            }
            case 2: {
                // Mode 2 expects the login redirect to carry username and password as Base64 text.
                // Both are decoded, passed through AccountPrefs.decryptAes with the key from
                // buildBaseKey, and handed to AuthSession with a BridgeHandler for the activity.
                // Any exception on the way finishes the activity instead.
                if (url.contains("redirect/login")) {
                    Uri uri = Uri.parse(url);
                    try {
                        String u = uri.getQueryParameter("username");
                        String p = uri.getQueryParameter("password");
                        String ak = AccountPrefs.buildBaseKey();
                        // new String without a charset uses the platform default, which is UTF-8
                        // on Android.
                        u = new String(AccountPrefs.decryptAes(ak, Base64.decode(u, Base64
                                .DEFAULT)));
                        p = new String(AccountPrefs.decryptAes(ak, Base64.decode(p, Base64.DEFAULT)));
                        AuthSession.instance.login(u, p, null, new BridgeHandler((CreateAccountActivity) owner));
                    }
                    catch (Exception e) {
                        ((CreateAccountActivity) owner).finish();
                    }
                    // Returning false lets the WebView go on loading the redirect URL.
                    return false;
                }
                else if (url.contains("/fr")) {
                    ((CreateAccountActivity) owner).finish();
                }
                // A URL containing /fr finishes the activity first but still gets the default
                // result here, as do all other mode 2 URLs.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        // Modes 0, 3 and any unknown mode use the default decision.
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * This String overload does the work for mode 1; every other mode falls through to the default
     * handler.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (this.mode) {
            case 1: {
                Uri uri = Uri.parse(url);
                InputStream inputStream = null;
                // File URLs are read from the book container. HTML and other manifest items both
                // get their declared media type, and a path missing from the manifest gets a null
                // MIME type.
                if (uri.getScheme().equals("file")) {//we want to handle the file scheme
                    String resourcePath = EpubReaderFragment.toRelativePath((EpubReaderFragment) owner, url);
                    inputStream = ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getInputStream(resourcePath, false);
                    ManifestItem manifestItem = ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getManifestItem(resourcePath);
                    if (manifestItem != null && manifestItem.isHtml()) {
                        return new WebResourceResponse(manifestItem.getMediaType(), "utf-8", inputStream);
                    }
                    String mime = null;
                    if (manifestItem != null) {
                        mime = manifestItem.getMediaType();
                    }
                    return new WebResourceResponse(mime, "utf-8", inputStream);
                } else if (uri.getScheme().equals("http")) {
                    return super.shouldInterceptRequest(view, url);
                } else {
                    try {
                        final URL urlObj = new URL(url);
                        final URLConnection urlCon = urlObj.openConnection();
                        inputStream = urlCon.getInputStream();
                        return new WebResourceResponse(null, "utf-8", inputStream);
                    } catch (MalformedURLException e) {
                    } catch (IOException e) {
                    }
                    // A malformed URL or a failed fetch gives an empty body rather than letting
                    // the WebView load the URL itself.
                    return new WebResourceResponse(null, "utf-8", new ByteArrayInputStream("".getBytes()));
                }
            }
            case 0:
            case 2:
            case 3:
            default:
                break;
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        switch (this.mode) {
            case 1: {
                break;
            }
            case 0:
            case 2:
            case 3:
            default: {
                super.onLoadResource(view, url);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (this.mode) {
            case 1: {
                break;
            }
            case 2:
            case 3:
            default: {
                super.onPageFinished(view, url);
                break;
            }
            // Mode 0 runs the annotation setup script after the default handling, passing the
            // fragment's slideId as a single-quoted JavaScript string.
            case 0:
                ReaderFragment2 fragment = (ReaderFragment2) owner;
                super.onPageFinished(view, url);
                fragment.readerBridge.webView.evaluate("ReadiumSDK" +
                        ".graphicalAnnotations.setupMan" +
                        "('" + fragment.slideId + "');");


        }

    }

    private void handleResourceLoad(WebView view, String url) { }

    private void handlePageLoad(WebView view, String url) { }
}
