package androidx.appcompat.app;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.model.Book;

import java.io.File;

/**
 * The app's static helpers, called under these short names. Book storage: one folder per book,
 * named after its ISBN, under the app's files folder or, for books on the SD card, under the
 * app's folder on the removable storage.
 */
public final class a_2 {
    private a_2() {
    }

    /** The app's folder on the removable storage (SD card), or null when there is none. */
    public static File y(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        return dirs.length > 1 ? dirs[1] : null;
    }

    /** The book's folder. */
    public static File N(Context context, String isbn, boolean sd) {
        File root = sd ? y(context) : null;
        return new File(root != null ? root : new File(context.getFilesDir(), "books"), isbn);
    }

    /** The book's epub file. */
    public static File L(Context context, String isbn, boolean sd) {
        return new File(N(context, isbn, sd), isbn + ".epub");
    }

    public static File M(Context context, Book book) {
        return L(context, book.isbn, book.isOnSdCard());
    }

    /** The folder the epub is extracted into. */
    public static File O(Context context, String isbn, boolean sd) {
        return new File(N(context, isbn, sd), "book");
    }

    /** The book's full-text index. */
    public static File P(Context context, String isbn, boolean sd) {
        return new File(N(context, isbn, sd), "search-1.db");
    }

    /** The folder of the page thumbnails. */
    public static File Q(Context context, String isbn, boolean sd) {
        return new File(N(context, isbn, sd), "thumbnails");
    }

    /** The downloaded thumbnails archive. */
    public static File R(Context context, String isbn, boolean sd) {
        return new File(N(context, isbn, sd), "thumbnails.zip");
    }
}
