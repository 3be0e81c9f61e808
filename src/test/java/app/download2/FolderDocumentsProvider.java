package app.download2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The storage a user picks a folder from (ACTION_OPEN_DOCUMENT_TREE), over one folder: tree and
 * document URIs of DocumentsContract, document ids "root" and "root/<name>". It answers the
 * documents protocol itself rather than through DocumentsProvider, whose selection-string query
 * (the one Robolectric's resolver calls) refuses to run. Register it with
 * Robolectric.setupContentProvider(FolderDocumentsProvider.class, AUTHORITY). Contents are read
 * through streams registered with the shadow resolver: closing a provider's ParcelFileDescriptor
 * needs java.io opened to Robolectric on Java 17.
 */
public class FolderDocumentsProvider extends ContentProvider {
    public static final String AUTHORITY = "pubreader.test.documents";
    /**
     * Static, so the instance Robolectric creates reads the folder set by serve; one folder is
     * served at a time.
     */
    public static File folder;

    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_SIZE, Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_LAST_MODIFIED};

    /** content://authority/tree/<tree id>/document/<document id>[/children] */
    private static String documentId(Uri uri) {
        List<String> path = uri.getPathSegments();
        // A tree URI has its id in segment 1 (tree/root). A document URI under a tree has it in
        // segment 3: tree/root/document/root%2Fbook.jdp gives "root/book.jdp", decoded.
        return path.size() >= 4 ? path.get(3) : path.get(1);
    }

    /**
     * Serves the picked folder, and the content of those of its files that are to be read; returns
     * the tree URI a folder picker answers with.
     */
    public static Uri serve(File picked, File... readable) {
        folder = picked;
        // Registers a fresh provider instance under AUTHORITY.
        Robolectric.setupContentProvider(FolderDocumentsProvider.class, AUTHORITY);
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
        // Only the files passed can be opened; the others are still listed and can still be
        // deleted.
        for (File file : readable) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    DocumentsContract.buildDocumentUriUsingTree(tree, "root/" + file.getName()), () -> {
                        try {
                            // A new stream is opened on each read.
                            return new FileInputStream(file);
                        } catch (IOException e) {
                            throw new UncheckedIOException(e);
                        }
                    });
        }
        return tree;
    }

    private static File file(String documentId) {
        // Strips "root/": "root/book.jdp" maps to folder/book.jdp. Only one level below the folder
        // is supported.
        return documentId.equals("root") ? folder : new File(folder, documentId.substring("root/".length()));
    }

    private static void add(MatrixCursor cursor, String documentId) {
        File file = file(documentId);
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE).add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection gets all columns. Values for columns outside the projection are
        // dropped by MatrixCursor.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        String documentId = documentId(uri);
        // A children query on a file, or on a folder that cannot be read, gives an empty cursor.
        if (uri.getLastPathSegment().equals("children")) {
            String[] names = file(documentId).list();
            for (String name : names != null ? names : new String[0]) {
                add(cursor, "root/" + name);
            }
        } else if (file(documentId).exists()) {
            add(cursor, documentId);
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // DocumentsContract.deleteDocument arrives here with the document URI in EXTRA_URI. A
        // failed delete throws, so the caller sees it.
        if ("android:deleteDocument".equals(method)) {
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            if (!file(documentId(uri)).delete()) {
                throw new IllegalStateException("not deleted: " + uri);
            }
            return new Bundle();
        }
        return super.call(method, arg, extras);
    }

    @Override
    public String getType(Uri uri) {
        // No type here: readers take the MIME type from the query's column.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
