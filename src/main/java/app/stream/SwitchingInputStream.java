/*
 * One InputStream class with three behaviours picked by the final mode field; every method
 * switches on mode and casts the shared source field to the matching type. The no-argument
 * constructor sets mode 0 but leaves source null, so source must be assigned before any call. The
 * other constructor stores an okio Source for modes 1 and 2. mark, reset and skip reach the
 * wrapped stream only in mode 0. Other modes use the InputStream defaults, where mark is
 * unsupported and reset throws.
 */
package app.stream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import com.google.common.base.Preconditions;

import okio.Buffer;
import okio.BufferedSource;
import okio.Source;

/**
 * Mode 0 decodes a wrapped stream by shifting each byte down by 23 (wrapping around);
 * mode 1 reads from a buffer and mode 2 from a buffered source.
 */
public final class SwitchingInputStream extends InputStream {
    /**
     * Fixed per instance. Any value other than 0 and 1 behaves like the buffered-source mode,
     * except in toString.
     */
    public final int mode;
    /**
     * Cast on every call to InputStream, Buffer or BufferedSource according to mode; a mismatched
     * type throws ClassCastException.
     */
    public Closeable source;

    public SwitchingInputStream() {
        super();
        this.mode = 0;
    }

    private final void resetState() {
    }

    /**
     * Synchronized like InputStream.reset. Runs the empty resetState hook, then resets the wrapped
     * stream to its mark.
     */
    private final synchronized void resetStreams() throws IOException {
        resetState();
        ((InputStream) this.source).reset();
    }

    @Override
    public final int available() throws IOException {
        switch (this.mode) {
            case 0:
                return ((InputStream) this.source).available();
            case 1:
                // Buffer size is a long, so it is capped at Integer.MAX_VALUE before the int cast;
                // a buffer over 2 GiB then cannot turn negative.
                return (int) Math.min(((Buffer) this.source).size(), 2147483647L);
            default:
                BufferedSource bufferedSource = (BufferedSource) this.source;
                // Counts only bytes already buffered and never pulls more from upstream.
                return (int) Math.min(bufferedSource.buffer().size(), 2147483647L);
        }
    }

    @Override
    public final void close() throws IOException {
        switch (this.mode) {
            case 0:
                // Mode 0 also closes the wrapped stream; mode 1 leaves the buffer and its bytes
                // untouched.
                super.close();
                ((InputStream) this.source).close();
                return;
            case 1:
                return;
            default:
                ((BufferedSource) this.source).close();
                return;
        }
    }

    @Override
    public void mark(int readLimit) {
        switch (this.mode) {
            case 0:
                ((InputStream) this.source).mark(readLimit);
                return;
            default:
                super.mark(readLimit);
                return;
        }
    }

    @Override
    public boolean markSupported() {
        switch (this.mode) {
            case 0:
                return ((InputStream) this.source).markSupported();
            default:
                return super.markSupported();
        }
    }

    @Override
    public final int read() throws IOException {
        switch (this.mode) {
            case 0:
                int read = ((InputStream) this.source).read();
                if (read != -1) {
                    // The wrap in numbers: 0 becomes 233, 22 becomes 255, 23 becomes 0 and 100
                    // becomes 77. A -1 at end of stream passes through.
                    if (read < 23) {
                        return read + 233;
                    }
                    return read - 23;
                }
                return read;
            case 1:
                Buffer downloadRunnable = (Buffer) this.source;
                // Masking with 255 returns 0–255. An empty buffer gives -1 at once, since a Buffer
                // has no upstream to wait for.
                return downloadRunnable.size() > 0 ? downloadRunnable.readByte() & 255 : -1;
            default:
                BufferedSource bufferedSource = (BufferedSource) this.source;
                Buffer runnable = bufferedSource.buffer();
                // When the buffer is empty, it is refilled from the upstream source (request, which
                // also throws once the source is closed). If upstream is exhausted, the method
                // returns -1.
                return (runnable.size() == 0 && !bufferedSource.request(1L)) ? -1 : runnable.readByte() & 255;
        }
    }

    @Override
    public void reset() throws IOException {
        switch (this.mode) {
            case 0:
                resetStreams();
                return;
            default:
                // Outside mode 0 the InputStream default applies, which throws IOException because
                // mark is unsupported there.
                super.reset();
                return;
        }
    }

    @Override
    public long skip(long count) throws IOException {
        switch (this.mode) {
            case 0:
                return ((InputStream) this.source).skip(count);
            default:
                return super.skip(count);
        }
    }

    @Override
    public String toString() {
        switch (this.mode) {
            case 1:
                // Modes 1 and 2 print the okio object followed by ".inputStream()".
                return (Buffer) this.source + ".inputStream()";
            case 2:
                return (BufferedSource) this.source + ".inputStream()";
            default:
                return super.toString();
        }
    }

    public SwitchingInputStream(Source source, int mode) {
        super();
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final int read(byte[] bytes, int offset, int length) throws IOException {
        switch (this.mode) {
            case 0:
                int read = ((InputStream) this.source).read(bytes, offset, length);
                // Applies the same shift as read() in place to the array, starting at offset.
                for (int i = 0; i < length; i++) {
                    int i2 = i + offset;
                    int i3 = bytes[i2] & 0xFF;
                    if (i3 == -1) {
                        break;
                    }
                    if (i3 < 23) {
                        i3 += 233;
                    } else {
                        i3 -= 23;
                    }
                    bytes[i2] = (byte) i3;
                }
                return read;
            case 1:
                // okio's Buffer.read returns -1 when the buffer is empty.
                return ((Buffer) this.source).read(bytes, offset, length);
            default:
                BufferedSource bufferedSource = (BufferedSource) this.source;
                // Throws IndexOutOfBoundsException unless 0 <= offset <= offset + length <=
                // bytes.length.
                Preconditions.checkPositionIndexes(offset, offset + length, bytes.length);
                Buffer runnable = bufferedSource.buffer();
                // Waits on upstream only when nothing is buffered; otherwise it returns at most
                // what is already buffered, which may be fewer than length bytes.
                return (runnable.size() == 0 && !bufferedSource.request(1L)) ? -1 : runnable.read(bytes, offset, length);
        }
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        switch (this.mode) {
            case 0:
                // Both branches end in read(bytes, 0, bytes.length), since
                // InputStream.read(byte[]) calls that overload.
                return read(bytes, 0, bytes.length);
            default:
                return super.read(bytes);
        }
    }
}
