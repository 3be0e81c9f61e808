/*
 * Decodes a SegmentHeader result into a String using the stored charset name, releases the header,
 * then completes with the text.
 */
package app.io.callbacks;

import app.reader3.ReaderMediaHandler;

import net.dortavo.SegmentHeader;

import future.ConvertingCallback;

import java.nio.charset.Charset;

public final class StringDecodeCallback extends ConvertingCallback {
    public final ReaderMediaHandler source;
    public final String charsetName;

    public StringDecodeCallback(ReaderMediaHandler source, String charsetName) {
        this.source = source;
        this.charsetName = charsetName;
    }

    @Override
    public final void convert(Object value) {
        SegmentHeader header = (SegmentHeader) value;
        String charsetName = this.charsetName;
        // Without a charset name the default charset is used
        String s = header.readString(charsetName != null ? Charset.forName(charsetName) : null);
        // Release comes after readString returns. An unknown charset name throws from
        // Charset.forName before this point, so the header is not released.
        header.release();
        complete(null, s);
    }
}
