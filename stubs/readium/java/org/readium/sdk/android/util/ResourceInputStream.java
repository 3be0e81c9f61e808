// Stand-in replacement for the Readium SDK's Java API, written for this project (no native engine).
package org.readium.sdk.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A stream over one archive entry, readable in sequence (read, readX, skip, reset) or at any
 * offset (getRangeBytesX). Not thread-safe: callers share a lock around it.
 */
public class ResourceInputStream extends InputStream {
    private final ZipFile zip;
    private final ZipEntry entry;
    private InputStream in;
    private long position;
    private boolean closed;

    public ResourceInputStream(ZipFile zip, ZipEntry entry) {
        this.zip = zip;
        this.entry = entry;
    }

    /**
     * The full length of the resource, whatever has been read already: callers subtract the
     * bytes they have read themselves.
     */
    @Override
    public int available() {
        return (int) Math.min(Math.max(entry.getSize(), 0), Integer.MAX_VALUE);
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        int n = open().read(buffer, offset, length);
        if (n > 0) {
            position += n;
        }
        return n;
    }

    /**
     * Reads up to length bytes from the current position into the start of buffer. Returns the
     * number of bytes read, 0 at the end of the resource.
     */
    public long readX(int length, byte[] buffer) throws IOException {
        return fill(buffer, Math.min(length, buffer.length));
    }

    /**
     * Reads up to length bytes starting at offset in the resource into the start of buffer.
     * Returns the number of bytes read, 0 at or past the end of the resource.
     */
    public long getRangeBytesX(long offset, int length, byte[] buffer) throws IOException {
        seek(offset);
        return fill(buffer, Math.min(length, buffer.length));
    }

    @Override
    public long skip(long count) {
        if (count <= 0) {
            return 0;
        }
        long start = position;
        try {
            seek(position + count);
        } catch (IOException e) {
            // what was skipped before the error counts
        }
        return position - start;
    }

    /** Goes back to the start of the resource. */
    @Override
    public void reset() {
        closeEntryStream();
        position = 0;
    }

    @Override
    public void close() {
        closed = true;
        closeEntryStream();
    }

    private InputStream open() throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }
        if (in == null) {
            in = zip.getInputStream(entry);
        }
        return in;
    }

    private void closeEntryStream() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                // the entry stream is dropped anyway
            }
            in = null;
        }
    }

    /** Moves to offset, reopening the entry to go backwards. Stops early at the end. */
    private void seek(long offset) throws IOException {
        if (offset < position) {
            reset();
        }
        while (position < offset) {
            long skipped = open().skip(offset - position);
            if (skipped > 0) {
                position += skipped;
            } else if (read() < 0) {
                return;
            }
        }
    }

    private int fill(byte[] buffer, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int n = read(buffer, total, length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }
}
