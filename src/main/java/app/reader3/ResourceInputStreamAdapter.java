/*
 * Adapts a Readium ResourceInputStream to java.io.InputStream in one of two modes. With useRanges,
 * it reads by absolute range and keeps its own position; otherwise it passes sequential reads,
 * skip and reset to the resource. Every call into the resource is made while holding the shared
 * lock object, so adapters sharing one lock never touch resources at the same time. In range mode
 * the position is baseOffset + bytesRead: skip moves baseOffset, read advances bytesRead, and
 * reset zeroes both.
 */
package app.reader3;

import java.io.IOException;
import java.io.InputStream;

import org.readium.sdk.android.util.ResourceInputStream;

public final class ResourceInputStreamAdapter extends InputStream {
    public long baseOffset = 0;
    public long bytesRead = 0;
    public final ResourceInputStream resource;
    public final boolean useRanges;
    public final Object lock;
    public boolean open = true;

    public ResourceInputStreamAdapter(ResourceInputStream resource, boolean useRanges, Object lock) {
        this.useRanges = useRanges;
        this.resource = resource;
        this.lock = lock;
    }

    @Override
    public final int available() {
        long available;
        synchronized (lock) {
            available = resource.available();
        }
        // Subtracts what this adapter has read and clamps at 0: 100 available and 120 read gives
        // 0.
        long j2 = available - bytesRead;
        if (j2 < 0) {
            j2 = 0;
        }
        return (int) j2;
    }

    @Override
    public final void close() {
        // Cleared before the resource closes, so later reads return -1 without touching the
        // resource.
        open = false;
        synchronized (lock) {
            resource.close();
        }
    }

    @Override
    public final int read() throws IOException {
        if (!open) return -1;
        byte[] buf = new byte[1];
        // Masking with 0xff returns 0–255, so byte 0xFF reads as 255 and is not mistaken for the
        // -1 end marker.
        if (read(buf) == 1) return buf[0] & 0xff;
        return -1;
    }

    @Override
    public final synchronized void reset() {
        // Range mode rewinds by zeroing its own counters; sequential mode asks the resource to
        // reset.
        if (useRanges) {
            baseOffset = 0;
            bytesRead = 0;
        } else {
            synchronized (lock) {
                resource.reset();
            }
        }
    }

    @Override
    public final long skip(long n) {
        if (useRanges) {
            // In range mode skipping only moves the base offset, with no bounds check, and reports
            // all n bytes as skipped.
            baseOffset += n;
        } else if (n == 0) {
            return 0;
        } else {
            synchronized (lock) {
                return resource.skip(n);
            }
        }
        return n;
    }

    /**
     * Only read(byte b[], int off, int len) with off equal to 0 is supported.
     */
    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        if (off != 0) throw new IOException("Offset parameter can only be zero");
        if (len == 0 || !open) return -1;
        int read;
        synchronized (lock) {
            // Range mode fetches len bytes at baseOffset + bytesRead; sequential mode reads the
            // next len bytes.
            read = (int) (useRanges ? resource.getRangeBytesX(baseOffset + bytesRead, len, b) : resource.readX(len, b));
        }
        // bytesRead grows in both modes, and available() subtracts it either way. A read that
        // returns 0 bytes is reported as end of stream (-1).
        bytesRead += read;
        return (read == 0) ? -1 : read;
    }
}
