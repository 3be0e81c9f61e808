/*
 * Downloads one import source to a local file through the system DownloadManager, then polls the
 * queued download until it ends. onPreExecute fetches the manager, and doInBackground depends on
 * it. doInBackground clears or prepares the target file, enqueues a request (with an Authorization
 * header when useAuthHeader is set), and every two seconds reads the download's progress, status
 * and reason to publish progress or to stop. It returns the file on success and null otherwise,
 * leaving resultCode, insufficientSpace and bytesDownloaded for later inspection. Cancellation
 * passes the result to cleanup, which removes the queued download and deletes the file.
 */
package app.download2;

import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.appcompat.app.a_2;

import app.api.ApiClient;
import app.di.AuthSession;
import app.download.AppContainer;

import java.io.File;
import java.util.Objects;

public abstract class DownloadTask extends AsyncTask<ImportSource, Object, File> {

    public final ContextWrapper context;
    public final boolean external;
    /**
     * Set in onPreExecute; doInBackground and cleanup use it. Calling doInBackground without going
     * through execute leaves it null, and the enqueue call would throw.
     */
    public DownloadManager downloadManager;
    /**
     * Id returned by enqueue; it identifies the download in every status query and in cleanup's
     * remove call.
     */
    public long downloadId;
    public boolean insufficientSpace = false;
    public boolean useAuthHeader = false;
    public long bytesDownloaded = 0;
    /**
     * Time of the start or of the last RUNNING poll; the waiting-to-retry timeout is measured from
     * it.
     */
    public long lastProgressTime = 0;
    /**
     * Stays 100 unless the loop stops on a failure. It becomes 10000 plus the reason for a failed
     * download, 20000 plus the reason when no status row is found, or 102 for a pause that will
     * not resolve. Example: STATUS_FAILED with reason 1006 gives 11006.
     */
    public int resultCode = 100;

    public DownloadTask(ContextWrapper appContext, boolean external) {
        this.context = appContext;
        this.external = external;
    }

    @Override
    public void onPreExecute() {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public final File doInBackground(ImportSource... importSources) {
        // Only the first source is used; any further arguments are ignored.
        ImportSource importSource = importSources[0];
        Uri uriSource = importSource.uri;

        // A source without a URI returns null before any file or download is touched.
        if (uriSource == null) {
            return null;
        }
        File pdfFile = a_2.K(context, external);

        // A null target file skips the download entirely and the method returns null.
        if (pdfFile != null) {
            // An existing file is deleted so the download starts fresh; otherwise the parent
            // folders are created so the destination path exists.
            if (pdfFile.exists()) {
                pdfFile.delete();
            } else {
                pdfFile.getParentFile().mkdirs();
            }

            boolean downloadCompleted = false;
            boolean shouldRetry = true;
            // Both trackers restart on each run, so the pause timeout first counts from enqueue
            // time.
            bytesDownloaded = 0;
            lastProgressTime = System.currentTimeMillis();

            Uri localUri = Uri.fromFile(pdfFile);
            DownloadManager.Request request = new DownloadManager.Request(uriSource);
            request.setDestinationUri(localUri);
            // Only Wi-Fi and mobile networks are allowed.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setVisibleInDownloadsUi(false); // hide downloads
            // Shows the system notification while the download runs.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // With no override token, the header comes from authHeader. Otherwise it is an
            // access-token header built from the override token and the override user, falling
            // back to clientId when no override user is set. session.loading is passed as the flag
            // in both cases.
            if (useAuthHeader) {
                ApiClient apiClient = AppContainer.imageLoader;
                boolean noToken = TextUtils.isEmpty(apiClient.tokenOverride);
                AuthSession session = apiClient.config;
                String authorization;
                if (noToken) {
                    authorization = apiClient.authHeader(session.loading);
                } else {
                    boolean authEnabled = session.loading;
                    authorization = ApiClient.accessTokenAuth(
                            TextUtils.isEmpty(apiClient.userOverride) ? apiClient.clientId : apiClient.userOverride,
                            apiClient.tokenOverride, authEnabled);
                }
                request.addRequestHeader("Authorization", authorization);
            }
            uriSource.toString();
            Objects.toString(localUri);
            downloadId = downloadManager.enqueue(request);

            // Loops until a terminal state or cancellation, sleeping two seconds on each pass, so
            // an ending can be noticed up to two seconds late.
            while (shouldRetry && !isCancelled()) {
                Cursor progressCursor = a_2.J(downloadManager, downloadId);
                float percent;
                // Bytes so far divided by total size, times 100. For example, 3 MB of 12 MB gives
                // 25. It is computed on every pass but published only while RUNNING.
                if (progressCursor.moveToFirst()) {
                    percent = (float) progressCursor.getLong(progressCursor.getColumnIndex("bytes_so_far"))
                            / progressCursor.getLong(progressCursor.getColumnIndex("total_size")) * 100;
                } else {
                    percent = 0;
                }
                progressCursor.close();
                double total = percent;

                Cursor statusCursor = a_2.J(downloadManager, downloadId);
                int mStatusCode;
                if (statusCursor.moveToFirst()) {
                    mStatusCode = statusCursor.getInt(statusCursor.getColumnIndex("status"));
                    int statusReason = statusCursor.getInt(statusCursor.getColumnIndex("reason"));
                    switch (mStatusCode) {
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_RUNNING:
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_SUCCESSFUL:
                        case DownloadManager.STATUS_FAILED:
                            break;
                        default:
                            String.valueOf(mStatusCode);
                    }
                    switch (statusReason) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 1000:
                        case 1001:
                        case 1002:
                        case 1004:
                        case 1005:
                        case 1006:
                        case 1007:
                        case 1008:
                        case 1009:
                            break;
                        default:
                            String.valueOf(statusReason);
                    }
                    statusCursor.close();
                } else {
                    statusCursor.close();
                    mStatusCode = -1;
                }

                Cursor reasonCursor = a_2.J(downloadManager, downloadId);
                int reason;
                if (reasonCursor.moveToFirst()) {
                    reason = reasonCursor.getInt(reasonCursor.getColumnIndex("reason"));
                    reasonCursor.close();
                } else {
                    reasonCursor.close();
                    reason = -1;
                }

                // Only SUCCESSFUL, FAILED, an unresolvable pause and a missing row end the loop;
                // PENDING and other pauses keep polling.
                switch (mStatusCode) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        downloadCompleted = true;
                        shouldRetry = false;
                        break;
                    case DownloadManager.STATUS_FAILED:
                        resultCode = 10000 + reason;
                        // Disk-full failures are also flagged in insufficientSpace, separately
                        // from resultCode.
                        if (reason == DownloadManager.ERROR_INSUFFICIENT_SPACE) {
                            insufficientSpace = true;
                        }
                        downloadCompleted = false;
                        shouldRetry = false;
                        break;

                    case DownloadManager.STATUS_PAUSED:
                        // Gives up only when nothing has arrived yet and the system is waiting to
                        // retry. That happens at once for an SD card source, otherwise once more
                        // than 60 seconds have passed since lastProgressTime. For example, a pause
                        // seen 61 s after enqueue with 0 bytes sets resultCode to 102.
                        if (bytesDownloaded == 0 && reason == DownloadManager.PAUSED_WAITING_TO_RETRY) {
                            // pause not resolvable, for instance when SD Card has been removed
                            if (importSource.sdCard || System.currentTimeMillis() - lastProgressTime > 60000) {
                                resultCode = 102;
                                downloadCompleted = false;
                                shouldRetry = false;
                            }
                        }
                        break;

                    case DownloadManager.STATUS_PENDING:
                        break;

                    case DownloadManager.STATUS_RUNNING:
                        // Refreshing the time here means the pause timeout counts from the last
                        // poll that saw activity.
                        lastProgressTime = System.currentTimeMillis();
                        Cursor bytesCursor = a_2.J(downloadManager, downloadId);
                        long downloaded;
                        if (bytesCursor.moveToFirst()) {
                            downloaded = bytesCursor.getLong(bytesCursor.getColumnIndex("bytes_so_far"));
                        } else {
                            downloaded = 0;
                        }
                        bytesCursor.close();
                        bytesDownloaded = downloaded;
                        Cursor sizeCursor = a_2.J(downloadManager, downloadId);
                        long totalSize = sizeCursor.moveToFirst() ? sizeCursor.getLong(sizeCursor.getColumnIndex("total_size")) : 0;
                        sizeCursor.close();
                        // Publishes the rounded percent, the bytes so far and the total size, in
                        // that order; the size is 0 if the row is gone by the time it is read.
                        publishProgress(Math.round(total), downloaded, totalSize);
                        break;
                    // Reached when no row exists for downloadId.
                    case -1: // error
                        shouldRetry = false;
                        downloadCompleted = false;
                        resultCode = 20000 + reason;
                        break;
                }
                try {
                    // An interrupt is caught and printed, and polling carries on. After
                    // cancel(true), the next isCancelled check ends the loop.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Every other ending, including cancellation, falls through to null.
            if (downloadCompleted) {
                return pdfFile;
            }
        }
        return null;
    }

    /**
     * Removes downloadId from the manager if one was obtained, then deletes the given file if it
     * still exists. A null file only skips the file steps.
     */
    public void cleanup(File pdfFile) {
        if (pdfFile != null) {
            pdfFile.getAbsolutePath();
        }
        if (downloadManager != null) {
            downloadManager.remove(downloadId);
        }
        if (pdfFile != null && pdfFile.exists()) {
            pdfFile.delete();
        }
    }

    /**
     * Runs after a cancelled doInBackground returns and receives its result, which is null unless
     * the download had already succeeded.
     */
    @Override
    public void onCancelled(File pdfFile) {
        cleanup(pdfFile);
    }
}
