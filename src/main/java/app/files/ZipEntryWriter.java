package app.files;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes the content of a zip entry found by FileUtils.readEntry: kind 0 writes it to the target
 * file, kind 1 keeps its bytes in value.
 */
public final class ZipEntryWriter implements FileUtils.EntryReader {
    public final int kind;
    public final File target;
    public Object value;

    public ZipEntryWriter(int kind, File target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void read(InputStream entry) throws IOException {
        // Any kind other than 0 keeps the bytes, not just 1.
        switch (kind) {
            case 0:
                FileUtils.writeFile(entry, target);
                // Callers cast value by kind: the target File for kind 0, a byte[] for any other
                // kind.
                value = target;
                return;
            default:
                // The whole entry is held in memory.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                FileUtils.copy(entry, bytes);
                value = bytes.toByteArray();
        }
    }
}
