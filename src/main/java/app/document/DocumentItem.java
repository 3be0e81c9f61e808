package app.document;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

/**
 * A document of a tree picked through the storage access framework (a DocumentFile): its name,
 * size and children, read once and kept until release.
 */
public final class DocumentItem {
    public final Context context;
    public final Uri uri;
    public final DocumentFile file;
    private String name;
    /**
     * -1 marks a size not read yet; a size that was read is never below 0.
     */
    private long size = -1;
    private DocumentItem[] children;

    /** The document of a tree, from a document URI built with buildDocumentUriUsingTree. */
    public DocumentItem(Context context, Uri uri) {
        this(context, DocumentFile.fromTreeUri(context, uri));
    }

    public DocumentItem(Context context, DocumentFile file) {
        this.context = context;
        this.file = file;
        this.uri = file.getUri();
    }

    public String getName() {
        if (name == null) {
            name = file.getName();
        }
        return name;
    }

    /** Size in bytes (0 when unknown). */
    public long length() {
        if (size < 0) {
            // Read once; after release it is read again on the next call.
            size = file.length();
        }
        return size;
    }

    public DocumentItem[] listChildren() {
        // The children are wrapped once, and the same array is returned until release.
        if (children == null) {
            DocumentFile[] files = file.listFiles();
            children = new DocumentItem[files.length];
            for (int i = 0; i < files.length; i++) {
                children[i] = new DocumentItem(context, files[i]);
            }
        }
        return children;
    }

    /**
     * Drops what was read of the document, so the next calls read it again; the name stays, since
     * the import's result still names the package after it was deleted.
     */
    public void release() {
        size = -1;
        // size and children are read again on the next call; name stays, as the comment above
        // explains.
        children = null;
    }

    /**
     * After a delete, the cached size and children stay until release.
     */
    public boolean delete() {
        return file.delete();
    }
}
