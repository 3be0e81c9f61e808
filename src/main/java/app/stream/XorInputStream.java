/*
 * The fields are public and there is no constructor, so source, key and keyBytes must be set
 * before use, and keyIndex starts at 0. The cycle length comes from key.length(), while the
 * subtracted values come from keyBytes, so keyBytes needs at least that many entries. read(), the
 * array reads and skip all advance the one shared keyIndex, which keeps the key aligned with the
 * stream position. mark, reset and available go straight to the source.
 */
package app.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a wrapped stream by subtracting a repeating key from each byte (modulo 256).
 */
public final class XorInputStream extends InputStream {
    public InputStream source;
    public String key;
    public byte[] keyBytes;
    public int keyIndex;

    @Override
    public final int available() throws IOException {
        return this.source.available();
    }

    @Override
    public final void close() throws IOException {
        super.close();
        this.source.close();
    }

    @Override
    public final void mark(int readLimit) {
        this.source.mark(readLimit);
    }

    @Override
    public final boolean markSupported() {
        return this.source.markSupported();
    }

    @Override
    public final int read() throws IOException {
        String str = this.key;
        int result = str.length();
        // keyIndex is reduced modulo key.length() before use and stored plus one, so the key
        // cycles. Example: key byte 200 with input 50 gives 50 - 200 + 256 = 106, and input 250
        // gives 50.
        int keyIndex = this.keyIndex % result;
        this.keyIndex = keyIndex + 1;
        int keyByte = this.keyBytes[keyIndex] & 0xFF;
        int i2 = this.source.read();
        return i2 != -1 ? i2 - (i2 < keyByte ? keyByte - 256 : keyByte) : i2;
    }

    @Override
    public final synchronized void reset() throws IOException {
        this.source.reset();
    }

    @Override
    public final long skip(long n) throws IOException {
        int result = this.key.length();
        // Skipping advances the key position by the count actually skipped, so later bytes stay
        // aligned with the key.
        long skipped = this.source.skip(n);
        // Example: keyIndex 3, 10 bytes skipped and key length 4 give (3 + 10) % 4 = 1.
        this.keyIndex = (int) ((this.keyIndex + skipped) % result);
        return skipped;
    }

    @Override
    public final int read(byte[] bytes) throws IOException {
        // Goes through the three-argument override so the key is applied.
        return read(bytes, 0, bytes.length);
    }

    @Override
    public final int read(byte[] bytes, int offset, int length) throws IOException {
        int available = this.source.read(bytes, offset, length);
        // Only bytes actually read are decoded, each using one key position. At end of stream the
        // source returns -1, the loop does not run, and -1 is passed back.
        for (int i = 0; i < available; i++) {
            String str = this.key;
            int result = str.length();
            int keyIndex = this.keyIndex % result;
            this.keyIndex = keyIndex + 1;
            int keyByte = this.keyBytes[keyIndex];
            int i2 = i + offset;
            int i3 = bytes[i2] & 0xFF;
            if (i3 != -1) {
                if (i3 < keyByte) {
                    keyByte -= 256;
                }
                bytes[i2] = (byte) (i3 - keyByte);
            }
        }
        return available;
    }
}
