package fr.pelnodex.pubreader.presentation.view.component.pdfview;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.reader2.ReaderWebViewClient;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Shows a PDF file in a web view, one image per page: the page named
 * "page_&lt;documentId&gt;_&lt;index&gt;.png" is rendered by PdfRenderer when the web view asks
 * for it (see ReaderWebViewClient mode 3), so the web view's zoom and scrolling apply.
 */
public class WebviewPdfView extends FrameLayout {
    private static final String BASE_URL = "http://127.0.0.1/pdf/";

    public final WebView webView;
    public String documentId = "";
    public PdfRenderer renderer;

    public WebviewPdfView(Context context) {
        this(context, null);
    }

    public WebviewPdfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // The wide viewport and overview mode fit the page images to the view's width; pinch zoom
        // stays while the zoom buttons are hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new ReaderWebViewClient(3, this));
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // Touches land on the web view, which fills this view.
        webView.setOnTouchListener(listener);
    }

    /** Opens file and shows all of its pages. */
    public void loadFile(File file) throws IOException {
        if (file == null) {
            throw new IOException("No PDF file");
        }
        // Only one renderer is open at a time; the previous document's renderer is closed before
        // the new file opens.
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | RuntimeException e) {
            // The descriptor is closed here only when no renderer could be made from it; otherwise
            // it stays open with the renderer.
            descriptor.close();
            throw e;
        }
        // Each load gets a new 32-character id, so the page URLs never match those of a previously
        // shown document.
        documentId = UUID.randomUUID().toString().replace("-", "");
        StringBuilder html = new StringBuilder("<html><body style=\"margin:0;background:#808080\">");
        // A document with zero pages gives an empty grey page.
        for (int i = 0; i < renderer.getPageCount(); i++) {
            html.append("<img src=\"page_").append(documentId).append('_').append(i)
                    .append(".png\" style=\"display:block;width:100%;margin-bottom:4px\"/>");
        }
        html.append("</body></html>");
        webView.loadDataWithBaseURL(BASE_URL, html.toString(), "text/html", "UTF-8", null);
    }
}
