/*
 * Segment reader that hands every constructor value unchanged to BaseSegmentReader and adds a
 * static helper that decodes four-byte integers from a byte array.
 */
package app.reader;

import extractor.ExtractorInput;
import extractor.MediaSourceEvents;

import net.dortavo.BaseSegmentReader;

public final class FragmentReader extends BaseSegmentReader {
    public FragmentReader(MediaSourceEvents events, ExtractorInput input, long flags, long size, long duration, long offset, long position, int metaData) {
        super(events, input, flags, size, duration, offset, position, metaData);
    }

    // Reads a big-endian 32-bit integer starting at the given offset.
    public static int readBigEndianInt(int offset, byte[] data) {
        // Each byte is masked with 255 so sign extension cannot corrupt the high bits; bytes 0x00
        // 0x00 0x01 0x02 give 258. The range offset to offset+3 must lie inside data.
        return data[offset + 3] & 255 | (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8;
    }
}
