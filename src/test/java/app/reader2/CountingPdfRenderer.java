package app.reader2;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no PDF engine: this PdfRenderer shadow opens the file and counts its page
 * objects, enough for a viewer that lays out one image per page.
 */
@Implements(PdfRenderer.class)
public class CountingPdfRenderer {
    private int pageCount;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // ISO-8859-1 maps each byte to one char, so binary streams decode without error and the
        // text has one char per byte.
        String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        // Input without the "%PDF-" header is refused before any counting.
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF");
        }
        // The "(?!s)" skips "/Type /Pages" tree nodes, so only page objects are counted.
        // Whitespace between the two names is allowed.
        Matcher pages = Pattern.compile("/Type\\s*/Page(?!s)").matcher(text);
        while (pages.find()) {
            pageCount++;
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected void close() {
    }
}
