/*
 * Replaces DownloadManager's enqueue, remove and query under Robolectric with versions that
 * download over HTTP. Each enqueue stores a Job in a static map under a new id and starts a daemon
 * thread running fetch, which updates the job's status, sizes and byte count as it copies. query
 * turns those fields into a cursor with the system service's column names. remove drops the job
 * and sets its removed flag, which ends the copy loop. The map is static, so every DownloadManager
 * in a test shares it, and reset empties it between tests.
 */
package app.download2;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * A stand-in for Android's download service, used by the tests and the start command: Robolectric's
 * DownloadManager fetches nothing. This one fetches each request's URL, with its headers, into its
 * destination on a thread of its own, and answers queries with each download's state, as the
 * system service does.
 */
@Implements(DownloadManager.class)
public class FetchingDownloadManager {
    /**
     * reset does not touch this counter, so clearing the jobs never makes an id come back.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    /**
     * A concurrent map, because enqueue, remove and query may be called from different threads.
     */
    private static final Map<Long, Job> JOBS = new ConcurrentHashMap<>();

    /**
     * The download thread writes the volatile fields while query reads them on another thread. uri
     * and destination are set before that thread starts, so the thread sees them.
     */
    static final class Job {
        volatile int status = DownloadManager.STATUS_PENDING;
        volatile int reason;
        /**
         * Stays -1 until the response gives a length.
         */
        volatile long total = -1;
        volatile long soFar;
        volatile boolean removed;
        Uri uri;
        Uri destination;
    }

    /**
     * The flag is set before the map is cleared, so a fetch still running stops copying after its
     * current buffer.
     */
    @Resetter
    public static void reset() {
        for (Job job : JOBS.values()) {
            job.removed = true;
        }
        JOBS.clear();
    }

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        // Robolectric's shadow request holds the URI, destination and headers that the app set on
        // the request.
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
        long id = NEXT_ID.getAndIncrement();
        Job job = new Job();
        job.uri = shadow.getUri();
        job.destination = shadow.getDestination();
        JOBS.put(id, job);
        // A daemon thread, so an unfinished download does not keep the JVM running after the
        // tests.
        Thread thread = new Thread(() -> fetch(job, shadow), "download-" + id);
        thread.setDaemon(true);
        thread.start();
        return id;
    }

    private static void fetch(Job job, ShadowDownloadManager.ShadowRequest request) {
        job.status = DownloadManager.STATUS_RUNNING;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(job.uri.toString()).openConnection();
            for (Pair<String, String> header : request.getRequestHeaders()) {
                connection.addRequestProperty(header.first, header.second);
            }
            int code = connection.getResponseCode();
            // The HTTP code becomes the failure reason. For example, a 404 gives status FAILED
            // with reason 404, and nothing is written.
            if (code >= 400) {
                job.reason = code;
                job.status = DownloadManager.STATUS_FAILED;
                return;
            }
            // getContentLengthLong returns -1 when the response has no Content-Length.
            job.total = connection.getContentLengthLong();
            File file = new File(job.destination.getPath());
            // The request names only a file, so its folders are created here.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[16384];
                // Reads up to 16384 bytes at a time. removed is checked once per buffer, so a
                // remove stops the copy within one buffer.
                for (int n; (n = in.read(buffer)) > 0 && !job.removed; ) {
                    out.write(buffer, 0, n);
                    job.soFar += n;
                }
            }
            // An unknown length is replaced by the bytes actually copied. For example, 50000 bytes
            // read gives a total of 50000.
            if (job.total < 0) {
                job.total = job.soFar;
            }
            // A download ended by remove or reset counts as failed, even though part of the file
            // was written.
            job.status = job.removed ? DownloadManager.STATUS_FAILED : DownloadManager.STATUS_SUCCESSFUL;
        } catch (Exception e) {
            // Any exception, such as a refused connection or a failed write, gives the same
            // reason.
            job.reason = DownloadManager.ERROR_HTTP_DATA_ERROR;
            job.status = DownloadManager.STATUS_FAILED;
        }
    }

    /**
     * Returns how many ids matched a job. An unknown id, or an id given twice, adds nothing the
     * second time because the map lookup returns null. For example, remove(3, 3) returns 1.
     */
    @Implementation
    protected int remove(long... ids) {
        int removed = 0;
        for (long id : ids) {
            Job job = JOBS.remove(id);
            if (job != null) {
                job.removed = true;
                removed++;
            }
        }
        return removed;
    }

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        ShadowDownloadManager.ShadowQuery shadow = Shadow.extract(query);
        // Only these seven columns exist. Asking the cursor for another column name gives -1 from
        // getColumnIndex.
        MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI});
        // When the ids are null there is no filter, and every job gets a row.
        long[] ids = shadow.getIds();
        for (Map.Entry<Long, Job> entry : JOBS.entrySet()) {
            // Rows come in the map's iteration order, not in id order.
            if (ids != null && !contains(ids, entry.getKey())) {
                continue;
            }
            Job job = entry.getValue();
            // Each field is read separately, so a row taken during a download can pair a byte
            // count with a status from slightly later.
            cursor.addRow(new Object[] {entry.getKey(), job.status, job.reason, job.total, job.soFar,
                    job.uri.toString(), job.destination.toString()});
        }
        return cursor;
    }

    private static boolean contains(long[] ids, long id) {
        for (long each : ids) {
            if (each == id) {
                return true;
            }
        }
        return false;
    }
}
