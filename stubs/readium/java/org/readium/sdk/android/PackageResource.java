// Stand-in replacement for the Readium SDK's Java API, written for this project (no native engine).
package org.readium.sdk.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.readium.sdk.android.util.ResourceInputStream;

/**
 * One file of the archive, read whole or as a stream.
 */
public final class PackageResource {
    private final ZipFile zip;
    private final ZipEntry entry;

    PackageResource(ZipFile zip, ZipEntry entry) {
        this.zip = zip;
        this.entry = entry;
    }

    /** The uncompressed bytes; empty, after reporting the error, when they cannot be read. */
    public byte[] readDataFull() {
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(getContentLength(), 32));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            EPub3.report("Could not read " + entry.getName() + ": " + e.getMessage(), false);
            return new byte[0];
        }
    }

    /**
     * A stream over the resource. Every stream serves both sequential reads and reads at a
     * given offset; isRange only tells which of the two the caller is going to use.
     */
    public ResourceInputStream getInputStream(boolean isRange) {
        return new ResourceInputStream(zip, entry);
    }

    /** The uncompressed size in bytes. */
    public long getContentLength() {
        return entry.getSize();
    }
}
