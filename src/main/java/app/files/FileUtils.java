/*
 * Reads, extracts, unpacks and builds zip archives with java.util.zip. The ZipFile helpers open
 * the archive for one call and close it in a finally block, so no handle outlives the call. Only
 * readEntry works on a caller's stream, which it leaves open. Extraction goes through writeFile,
 * and every byte transfer goes through copy. Packing writes a top-level "mimetype" file first,
 * then walks the folder with addToZip.
 */
package app.files;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip helpers for book files and .jdp packages: look up, read and extract single entries, unpack
 * a whole archive into a folder, and pack a folder into an archive.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** Receives the content of one zip entry. */
    public interface EntryReader {
        void read(InputStream entry) throws IOException;
    }

    /**
     * Only the exact entry name matches: "OEBPS/content.opf" is not found by "content.opf".
     */
    public static boolean hasEntry(File zip, String name) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            return zipFile.getEntry(name) != null;
        } finally {
            zipFile.close();
        }
    }

    /** The bytes of the package's package.json. */
    public static byte[] readPackageJson(File zip) throws IOException {
        // The whole entry is buffered in memory, so it suits only small entries such as this JSON
        // file.
        ZipFile zipFile = new ZipFile(zip);
        try {
            ZipEntry entry = zipFile.getEntry("package.json");
            if (entry == null) {
                throw new IOException("package.json not found in " + zip.getName());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = zipFile.getInputStream(entry);
            try {
                // copy closes neither stream, which is why the input is closed here and the
                // ZipFile in the outer finally.
                copy(in, bytes);
            } finally {
                in.close();
            }
            return bytes.toByteArray();
        } finally {
            zipFile.close();
        }
    }

    /** Writes one entry of the archive to the destination file. */
    public static void extractEntry(File zip, String name, File destination) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            ZipEntry entry = zipFile.getEntry(name);
            if (entry == null) {
                throw new IOException(name + " not found in " + zip.getName());
            }
            InputStream in = zipFile.getInputStream(entry);
            try {
                writeFile(in, destination);
            } finally {
                in.close();
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Scans a zip stream for the named entry and hands its content to the reader; false when the
     * entry isn't there. The stream is read up to that entry and left open.
     */
    public static boolean readEntry(InputStream zipStream, String name, EntryReader reader) throws IOException {
        // The wrapper is not closed on purpose: closing it would close zipStream, which belongs to
        // the caller.
        ZipInputStream in = new ZipInputStream(zipStream);
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            // Directory entries are skipped, so a name ending in "/" never matches. The reader
            // gets the stream positioned at this entry's data and should read only that entry.
            if (!entry.isDirectory() && entry.getName().equals(name)) {
                reader.read(in);
                return true;
            }
        }
        return false;
    }

    /** Unpacks the archive into the folder beside it named after it ("thumbnails.zip" -> "thumbnails"). */
    public static boolean unpack(File zip) {
        String name = zip.getName();
        int dot = name.lastIndexOf('.');
        // Without a usable dot the suffix "_files" is added instead: "archive" gives
        // "archive_files", and ".zip" (dot at index 0) gives ".zip_files".
        File folder = new File(zip.getParentFile(), dot > 0 ? name.substring(0, dot) : name + "_files");
        try {
            unpack(zip, folder);
            return true;
        } catch (IOException e) {
            // Failures are only logged here; the caller learns of them only from the false result.
            e.printStackTrace();
            return false;
        }
    }

    /** Unpacks every entry of the archive into the folder; entries that would land outside it fail. */
    public static void unpack(File zip, File folder) throws IOException {
        folder.mkdirs();
        // The trailing separator keeps sibling folders out. With folder /a/book, the entry
        // "../book2/x" resolves to /a/book2/x, which starts with "/a/book" but not with
        // "/a/book/", so it throws.
        String root = folder.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // An entry's parent may be listed after its files, so writeFile also creates
                    // missing parent folders.
                    target.mkdirs();
                    continue;
                }
                InputStream in = zipFile.getInputStream(entry);
                try {
                    writeFile(in, target);
                } finally {
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Packs the content of a folder into an archive, paths relative to the folder. A "mimetype"
     * file at its top goes first and uncompressed, as EPUB wants.
     */
    public static void zip(File folder, File zip) throws IOException {
        // The archive's parent folders are created first, because FileOutputStream fails when they
        // are missing.
        zip.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)));
        try {
            File mimetype = new File(folder, "mimetype");
            if (mimetype.isFile()) {
                byte[] content = readBytes(mimetype);
                CRC32 crc = new CRC32();
                crc.update(content);
                ZipEntry entry = new ZipEntry("mimetype");
                // A STORED entry must have its size, compressed size and CRC set before
                // putNextEntry, or ZipOutputStream throws a ZipException.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(content.length);
                entry.setCompressedSize(content.length);
                entry.setCrc(crc.getValue());
                out.putNextEntry(entry);
                out.write(content);
                out.closeEntry();
            }
            // Passing mimetype as skip keeps it from being written a second time. A top-level
            // mimetype that is not a regular file is packed by the walk like any other child.
            addToZip(out, folder, "", mimetype);
        } finally {
            out.close();
        }
    }

    private static void addToZip(ZipOutputStream out, File dir, String prefix, File skip) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // File.equals compares paths, so only folder/mimetype is skipped; a nested
            // "sub/mimetype" is packed.
            if (child.equals(skip)) {
                continue;
            }
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                // The trailing "/" marks a directory entry, which keeps empty folders in the
                // archive.
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                // Child names join the prefix with "/" on every platform, e.g.
                // "OEBPS/images/cover.jpg", as zip entry names require.
                addToZip(out, child, name + "/", skip);
            } else {
                out.putNextEntry(new ZipEntry(name));
                InputStream in = new FileInputStream(child);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        }
    }

    static void writeFile(InputStream in, File destination) throws IOException {
        File parent = destination.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // An existing destination file is truncated and overwritten.
        OutputStream out = new FileOutputStream(destination);
        try {
            copy(in, out);
        } finally {
            out.close();
        }
    }

    private static byte[] readBytes(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            copy(in, bytes);
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    /**
     * copy reads until end of stream in 8 KB chunks and closes neither stream; each caller closes
     * its own.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
