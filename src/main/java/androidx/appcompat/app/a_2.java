package androidx.appcompat.app;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import app.model.Book;
import app.support.JdpFileFilter;

import java.io.File;
import java.util.UUID;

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

    /** The recording of an audio annotation: annotations/<annotation id>.m4a in the external files. */
    public static File E(Context context, String annotationId) {
        return new File(context.getExternalFilesDir("annotations"), annotationId + ".m4a");
    }

    /** True when the removable storage (SD card) is there and mounted. */
    public static boolean c(Context context) {
        File sd = y(context);
        return sd != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(sd));
    }

    /** Same test as c: the SD card can be used. */
    public static boolean j0(Context context) {
        return c(context);
    }

    /** The app's root folder on the SD card (see y). */
    public static File z(Context context) {
        return y(context);
    }

    /**
     * A new, unique temporary file for one download, in a "tmp" folder of the app's external
     * storage (the SD card one when sd is set); null when that storage is missing.
     */
    public static File K(Context context, boolean sd) {
        File root = sd ? (c(context) ? y(context) : null) : context.getExternalFilesDir(null);
        if (root == null) {
            return null;
        }
        return new File(new File(root, "tmp"), "download-" + UUID.randomUUID() + ".tmp");
    }

    /** The app's private import folder for .jdp packages; null without external storage. */
    public static File a0(Context context) {
        File root = context.getExternalFilesDir(null);
        return root != null ? new File(root, "import_jdp") : null;
    }

    /** The .jdp packages of a folder; null when the folder can't be listed. */
    public static File[] U(File dir) {
        return dir != null ? dir.listFiles(new JdpFileFilter()) : null;
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void q(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            r(file);
        }
        file.delete();
    }

    /** Deletes everything inside a folder and keeps the folder. */
    public static void r(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                q(child);
            }
        }
    }

    /** The DownloadManager row of one download (empty when it is gone). */
    public static Cursor J(DownloadManager downloadManager, long downloadId) {
        return downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
    }

    /** The folder part of a URL or path, without the last "/name". */
    public static String p(String url) {
        int slash = url.lastIndexOf('/');
        return slash >= 0 ? url.substring(0, slash) : url;
    }

    /** A relative path resolved against the folder of a base URL. */
    public static String v0(String base, String relative) {
        return java.net.URI.create(base).resolve(relative).toString();
    }

    /**
     * An activity's intent as fragment arguments: its data URI under "_uri", then its extras (an
     * extra named "_uri" replaces the URI).
     */
    public static android.os.Bundle h0(android.content.Intent intent) {
        android.os.Bundle arguments = new android.os.Bundle();
        if (intent == null) {
            return arguments;
        }
        android.net.Uri uri = intent.getData();
        if (uri != null) {
            arguments.putParcelable("_uri", uri);
        }
        if (intent.getExtras() != null) {
            arguments.putAll(intent.getExtras());
        }
        return arguments;
    }

    /** Opens a web address (browser or any app that shows it). */
    public static android.content.Intent o0(String url) {
        return new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
    }

    /** A new e-mail to one address, with subject and body filled in. */
    public static android.content.Intent x0(String to, String subject, String body) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        intent.setType("message/rfc822");
        return intent;
    }

    /** The Intent rebuilt from fragment arguments made by h0 (data from "_uri", the rest as extras). */
    public static android.content.Intent D(android.os.Bundle arguments) {
        android.content.Intent intent = new android.content.Intent();
        if (arguments == null) {
            return intent;
        }
        android.net.Uri uri = arguments.getParcelable("_uri");
        if (uri != null) {
            intent.setData(uri);
        }
        intent.putExtras(arguments);
        intent.removeExtra("_uri");
        return intent;
    }

    /** The date written with a SimpleDateFormat pattern (a string resource such as date_format). */
    public static String C(String pattern, java.util.Date date) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(date);
    }

    /**
     * Every match of regex in the text file, in order: for each match the first capture group that
     * matched (the whole match when the pattern has no group). An unreadable file gives none.
     */
    public static String[] e0(File file, String regex) {
        java.util.ArrayList<String> found = new java.util.ArrayList<>();
        String text;
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            text = new String(bytes.toByteArray(), "UTF-8");
        } catch (java.io.IOException e) {
            return new String[0];
        }
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            String value = matcher.groupCount() == 0 ? matcher.group() : null;
            for (int g = 1; g <= matcher.groupCount() && value == null; g++) {
                value = matcher.group(g);
            }
            if (value != null) {
                found.add(value);
            }
        }
        return found.toArray(new String[0]);
    }

    /** "position / duration" of a player as m:ss (h:mm:ss past an hour); an unknown duration shows 0:00. */
    public static String X(androidx.media3.common.Player player) {
        return formatTime(player.getCurrentPosition()) + " / " + formatTime(player.getDuration());
    }

    private static String formatTime(long ms) {
        long seconds = ms > 0 ? ms / 1000 : 0;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(java.util.Locale.ROOT, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(java.util.Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}
