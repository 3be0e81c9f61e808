package app.files;

import java.io.File;

/**
 * Sizes on disk.
 */
public final class FileSizer {
    private FileSizer() {
    }

    /** The size in bytes of a file, or of everything in a folder. */
    public static long getSize(File file) {
        // A null or missing file counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null for a folder it can't read; such a folder then adds 0.
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}
