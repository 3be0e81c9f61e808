/*
 * Starts, tracks and cancels downloads of three kinds of book assets (index, EPUB and thumbnails)
 * through the platform DownloadManager, and reports each download's lifecycle as
 * package-restricted broadcasts keyed by book id. A start intent enqueues a request and records
 * the DownloadManager id in a static map for that kind. It then blocks the IntentService worker
 * thread in a one-second polling loop that sends started, progress and final broadcasts. Index and
 * thumbnail files land in a separate File first and are moved or copied to the requested
 * destination on success, while EPUBs download straight to theirs. Cancel intents look up the
 * recorded id and remove that download, which the polling loop then sees as a missing row and ends
 * as a failure.
 */
package fr.pelnodex.pubreader.business;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.a_2;

import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

import java.io.File;
import java.util.HashMap;

import app.util3.AccountPrefs;
import app.files.FileUtils;

/**
 * IntentService handles queued intents one at a time on a single worker thread, so a running
 * download loop delays every later start until that download ends; only cancel actions get around
 * that queue, see onStartCommand.
 */
public class DownloadService extends IntentService {

    /**
     * Maps a book id to the DownloadManager id of its index download in flight; entries are put on
     * enqueue and removed by broadcastIndexSuccess or broadcastIndexFailure. The map is static, so
     * the ids stay reachable from the cancel path, which can run on the main thread while a loop
     * runs on the worker. A second start for the same book overwrites the id, so a cancel then
     * reaches only the newer download.
     */
    public static final HashMap<String, Long> indexDownloads = new HashMap<>();
    /**
     * Same contract for EPUB downloads, except that entries are removed inline in the EPUB polling
     * loop on success or failure.
     */
    public static final HashMap<String, Long> epubDownloads = new HashMap<>();
    /**
     * Same contract for thumbnail downloads, with entries cleared by broadcastThumbnailsSuccess or
     * broadcastThumbnailsFailure.
     */
    public static final HashMap<String, Long> thumbnailDownloads = new HashMap<>();
    public DownloadService() {
        super("DownloadService");
    }

    /**
     * Returns a cursor over at most one DownloadManager row, the one with the given id; it is
     * empty once the download has been removed or if the id was never issued. Callers own the
     * cursor and must close it.
     */
    public final Cursor queryDownload(long downloadId) {
        Cursor cursor;
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        cursor = manager.query(query);
        return cursor;
    }

    /**
     * Returns a percentage from 0 to 100 as a float. For example, 512 of 2048 bytes gives 512 /
     * 2048.0 * 100 = 25.0, which the loops round to 25 for the PROGRESS extra. Returns 0 when no
     * row exists.
     */
    public final float getDownloadProgress(long downloadId) {
        Cursor cursor = queryDownload(downloadId);
        float progress = 0.0F;
        if (cursor.moveToFirst()) {
            int downloadedBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // Casting the total to float forces floating division; with integer division every
            // partial download would report 0 until it completed.
            progress = downloadedBytes / (float) totalBytes * 100;
        }
        cursor.close();
        return progress;
    }

    /**
     * Returns the DownloadManager STATUS_ constant for the id, or -1 when no row exists. The loops
     * treat -1 the same as STATUS_FAILED, and this is how a cancelled download ends its loop.
     */
    public final int getDownloadStatus(long downloadId) {
        Cursor cursor = queryDownload(downloadId);
        int status = -1;
        if (cursor.moveToFirst()) {
            status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
            cursor.close();
        }
        return status;
    }

    public final void logDownloadReason(long downloadId) {
        Cursor cursor = queryDownload(downloadId);
        if (cursor.moveToFirst()) {
            cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
            cursor.close();
        }
    }

    // Failures are reported on the success action, without the URL extra.
    public final void broadcastIndexFailure(String bookId){
        // The map entry is cleared first, so a later cancel for this book finds no id and does
        // nothing.
        indexDownloads.remove(bookId);
        Intent indexBroadcast = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.action.BROADCAST_INDEX_DOWNLOAD_SUCCESS");
        indexBroadcast.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.BOOK_ID", bookId);
        indexBroadcast.setPackage(getApplicationContext().getPackageName());
        indexBroadcast.setClass(getApplicationContext(), ReaderActivity.class);
        sendBroadcast(indexBroadcast);
    }

    /**
     * Callers pass the remote index URL, not the local file, so INDEX_URL carries the address that
     * was requested; receivers match the book by BOOK_ID.
     */
    public final void broadcastIndexSuccess(Uri fileUri, String bookId) {
        indexDownloads.remove(bookId);
        Intent indexBroadcast = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.action.BROADCAST_INDEX_DOWNLOAD_SUCCESS");
        indexBroadcast.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.BOOK_ID", bookId);
        indexBroadcast.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.INDEX_URL", fileUri.toString());
        indexBroadcast.setPackage(getApplicationContext().getPackageName());
        sendBroadcast(indexBroadcast);
    }
    /**
     * As with index failures, this reuses the thumbnails success action and omits THUMBNAILS_URL,
     * so receivers can tell the two outcomes apart only by checking for that extra.
     */
    public final void broadcastThumbnailsFailure(String bookId){
        thumbnailDownloads.remove(bookId);
        Intent indexBroadcast = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.action.BROADCAST_THUMBNAILS_DOWNLOAD_SUCCESS");
        indexBroadcast.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.BOOK_ID", bookId);
        indexBroadcast.setPackage(getApplicationContext().getPackageName());
        sendBroadcast(indexBroadcast);
    }

    /**
     * Clears the thumbnail entry, then broadcasts success with the requested URL in
     * THUMBNAILS_URL; callers invoke it only after the file has been placed and unpacked.
     */
    public final void broadcastThumbnailsSuccess(Uri fileUri, String bookId) {
        thumbnailDownloads.remove(bookId);
        Intent indexBroadcast = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.action.BROADCAST_THUMBNAILS_DOWNLOAD_SUCCESS");
        indexBroadcast.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.BOOK_ID", bookId);
        indexBroadcast.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.THUMBNAILS_URL", fileUri.toString());
        indexBroadcast.setPackage(getApplicationContext().getPackageName());
        sendBroadcast(indexBroadcast);
    }

    /**
     * Runs on the main thread. Cancel actions are handled here at once because a start intent may
     * be blocking the worker thread in its polling loop, and a cancel waiting in the queue would
     * not run until that download had already ended.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null && intent.getAction().endsWith("_DOWNLOAD_CANCEL")) {
            onHandleIntent(intent);
        }
        // The intent is still passed to the superclass, so a cancel is handled a second time on
        // the worker thread. By then the loop for that download has ended and cleared its entry,
        // so this second pass normally finds nothing to remove.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Dispatches on the action string: every start case blocks until its download reaches a final
     * status, and every cancel case returns immediately.
     */
    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Bundle extras = intent.getExtras();
            // Missing extras default to empty strings, so a missing URL parses to an empty Uri
            // rather than null; the destination extras are read separately inside each start case.
            String actionBookId = extras.getString("ean3133091123925.com.bordasnathan.bibliomanuels.extra.BOOK_ID","");
            Uri actionEpubUrl = Uri.parse(extras.getString("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EPUB_URL",""));
            Uri actionIndexUrl = Uri.parse(extras.getString("ean3133091123925.com.bordasnathan.bibliomanuels.extra.INDEX_URL",""));
            Uri actionThumbnailsUrl = Uri.parse(extras.getString("ean3133091123925.com.bordasnathan.bibliomanuels.extra.THUMBNAILS_URL",""));
            // Passed to a_2.K together with this service; this is the flag's only use in the
            // class.
            boolean useExternalStorage = extras.getBoolean("ean3133091123925.com.bordasnathan.bibliomanuels.extra.IS_ON_SD_CARD", false);
            switch (action) {
                case "ean3133091123925.com.bordasnathan.bibliomanuels.action.ACTION_INDEX_DOWNLOAD_START": {
                    // Destination where the finished index must end up; the download itself is
                    // written to the File obtained below.
                    Uri actionIndexDestinationUrl = Uri.parse(intent.getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.INDEX_DESTINATION"));
                    try {
                        Thread.sleep(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The returned File becomes the download target; a null result ends the
                    // request with a failure broadcast before anything is enqueued.
                    File tempIndex = a_2.K(this, useExternalStorage);
                    if (tempIndex == null) {
                        broadcastIndexFailure(actionBookId);
                        break;
                    }
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request req = new DownloadManager.Request(actionIndexUrl);
                    // Allows Wi-Fi or mobile data but not roaming. The download is kept out of the
                    // Downloads app and shows no notification; on the platform, VISIBILITY_HIDDEN
                    // requires the DOWNLOAD_WITHOUT_NOTIFICATION permission.
                    req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    req.setAllowedOverRoaming(false);
                    req.setVisibleInDownloadsUi(false);
                    req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                    Uri zipUri = Uri.fromFile(tempIndex);
                    req.setDestinationUri(zipUri);
                    File destinationFile = new File(actionIndexDestinationUrl.getPath());
                    // An existing file at the destination is deleted, so the later rename or copy
                    // does not meet a stale file; otherwise the parent directories are created.
                    // Both results are ignored, so a failure here only shows up when the file is
                    // placed.
                    if(destinationFile.exists()){
                        //noinspection ResultOfMethodCallIgnored
                        destinationFile.delete();
                    } else {
                        //noinspection ResultOfMethodCallIgnored
                        destinationFile.getParentFile().mkdirs();
                    }
                        // The download is enqueued before its id is recorded, so a cancel arriving
                        // between these two lines finds no id.
                        long downloadId = downloadManager.enqueue(req);
                        indexDownloads.put(actionBookId, downloadId);
                        // The started broadcast carries the remote URL, which lets receivers match
                        // later progress and final broadcasts to this request by BOOK_ID and
                        // INDEX_URL.
                        Intent indexBroadcast = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.action.BROADCAST_INDEX_DOWNLOAD_STARTED");
                        indexBroadcast.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.BOOK_ID", actionBookId);
                        indexBroadcast.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.INDEX_URL", actionIndexUrl.toString());
                        indexBroadcast.setPackage(getApplicationContext().getPackageName());
                        indexBroadcast.setClass(getApplicationContext(), ReaderActivity.class);
                        sendBroadcast(indexBroadcast);
                        boolean isRunning = true;
                        // Polls once a second until a final status is reached. Progress and status
                        // come from separate queries, so they can describe slightly different
                        // moments of the same download.
                        while (isRunning) {
                            float progress = getDownloadProgress(downloadId);
                            int status = getDownloadStatus(downloadId);
                            logDownloadReason(downloadId);
                            // Trace: a download at 3 of 10 MB reports STATUS_RUNNING and a
                            // PROGRESS of 30. After a cancel the row vanishes, the status becomes
                            // -1, and the failure branch ends the loop.
                            switch(status){
                                case DownloadManager.STATUS_PENDING:
                                case DownloadManager.STATUS_RUNNING:
                                    Intent intent_progress = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.action.BROADCAST_INDEX_DOWNLOAD_PROGRESS");
                                    intent_progress.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.BOOK_ID", actionBookId);
                                    intent_progress.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.INDEX_URL", actionIndexUrl.toString());
                                    intent_progress.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.PROGRESS", Math.round(progress));
                                    intent_progress.setPackage(getApplicationContext().getPackageName());
                                    intent_progress.setClass(getApplicationContext(), ReaderActivity.class);
                                    sendBroadcast(intent_progress);
                                    break;
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    isRunning = false;
                                    // renameTo is tried first. It can fail, for example when the
                                    // two paths are on different storage volumes, and the content
                                    // is then copied instead.
                                    if(tempIndex.renameTo(destinationFile)){
                                        broadcastIndexSuccess(actionIndexUrl, actionBookId);
                                    } else {
                                        // The download target is deleted after the copy whether or
                                        // not the copy succeeded, so no stray file remains; only
                                        // the copy result decides which broadcast is sent.
                                        boolean copied = AccountPrefs.copyFile(tempIndex, destinationFile);
                                        //noinspection ResultOfMethodCallIgnored
                                        tempIndex.delete();
                                        if(copied){
                                            broadcastIndexSuccess(actionIndexUrl, actionBookId);
                                        } else {
                                            broadcastIndexFailure(actionBookId);
                                        }
                                    }
                                    break;
                                // -1 is what getDownloadStatus returns for a missing row, for
                                // example after ACTION_INDEX_DOWNLOAD_CANCEL has removed the
                                // download.
                                case -1:
                                case DownloadManager.STATUS_FAILED:
                                    isRunning = false;
                                    broadcastIndexFailure(actionBookId);
                                    break;
                                // A paused download sends no progress and keeps the loop polling
                                // until DownloadManager resumes it or fails it.
                                case DownloadManager.STATUS_PAUSED:
                                    break;
                            }
                            // The sleep runs after every branch, including a final one, so the
                            // handler returns about one second after the final broadcast. An
                            // interrupt cuts only one wait short.
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    break;
                }
                case "ean3133091123925.com.bordasnathan.bibliomanuels.action.ACTION_EPUB_DOWNLOAD_START": {
                    // DownloadManager writes EPUBs straight to this destination, with no
                    // intermediate file and no rename or copy step.
                    Uri actionEpubDestinationUrl = Uri.parse(intent.getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EPUB_DESTINATION"));
                    DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request epubDownloadReq = new DownloadManager.Request(actionEpubUrl);
                    epubDownloadReq.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    epubDownloadReq.setAllowedOverRoaming(false);
                    epubDownloadReq.setVisibleInDownloadsUi(false);
                    epubDownloadReq.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                    epubDownloadReq.setDestinationUri(actionEpubDestinationUrl);
                    File destinationFile = new File(actionEpubDestinationUrl.getPath());
                    // Same preparation as for the index: an old file is deleted, or missing parent
                    // directories are created.
                    if(destinationFile.exists()){
                        //noinspection ResultOfMethodCallIgnored
                        destinationFile.delete();
                    } else {
                        //noinspection ResultOfMethodCallIgnored
                        destinationFile.getParentFile().mkdirs();
                    }
                    // Unlike index and thumbnail entries, EPUB map entries are cleared inline in
                    // the final branches below rather than by helper methods.
                    long epubDownloadId = dm.enqueue(epubDownloadReq);
                    epubDownloads.put(actionBookId, epubDownloadId);
                    Intent epubBroadcast = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.action.BROADCAST_EPUB_DOWNLOAD_STARTED");
                    epubBroadcast.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.BOOK_ID", actionBookId);
                    epubBroadcast.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EPUB_URL", actionEpubUrl.toString());
                    epubBroadcast.setPackage(getApplicationContext().getPackageName());
                    epubBroadcast.setClass(getApplicationContext(), DownloadService.class);
                    sendBroadcast(epubBroadcast);
                    boolean isRunning = true;
                    // Same one-second polling as the index loop, using the EPUB action names and
                    // the EPUB_URL extra.
                    while (isRunning) {
                        float progress = getDownloadProgress(epubDownloadId);
                        int status = getDownloadStatus(epubDownloadId);
                        logDownloadReason(epubDownloadId);
                        switch(status){
                            case DownloadManager.STATUS_PENDING:
                            case DownloadManager.STATUS_RUNNING:
                                Intent intent_progress = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.action.BROADCAST_EPUB_DOWNLOAD_PROGRESS");
                                intent_progress.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.BOOK_ID", actionBookId);
                                intent_progress.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EPUB_URL", actionEpubUrl.toString());
                                intent_progress.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.PROGRESS", Math.round(progress));
                                intent_progress.setPackage(getApplicationContext().getPackageName());
                                intent_progress.setClass(getApplicationContext(), DownloadService.class);
                                sendBroadcast(intent_progress);
                                break;
                            // Success needs no file step because the file is already at its
                            // destination.
                            case DownloadManager.STATUS_SUCCESSFUL:
                                isRunning = false;
                                epubDownloads.remove(actionBookId);
                                Intent epubDownloadedBroadcast = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.action.BROADCAST_EPUB_DOWNLOAD_SUCCESS");
                                epubDownloadedBroadcast.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.BOOK_ID", actionBookId);
                                epubDownloadedBroadcast.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EPUB_URL", actionEpubUrl.toString());
                                epubDownloadedBroadcast.setPackage(getApplicationContext().getPackageName());
                                epubDownloadedBroadcast.setClass(getApplicationContext(), DownloadService.class);
                                sendBroadcast(epubDownloadedBroadcast);
                                break;
                            // Failure and a missing row share this branch; a missing row (-1)
                            // occurs, for example, after ACTION_EPUB_DOWNLOAD_CANCEL.
                            case -1:
                            case DownloadManager.STATUS_FAILED:
                                isRunning = false;
                                epubDownloads.remove(actionBookId);
                                // Like the other failures, this reuses the success action and
                                // leaves out EPUB_URL, so the absence of that extra is what marks
                                // a failure.
                                Intent epubDownloadedFailureBroadcast = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.action.BROADCAST_EPUB_DOWNLOAD_SUCCESS");
                                epubDownloadedFailureBroadcast.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.BOOK_ID", actionBookId);
                                epubDownloadedFailureBroadcast.setPackage(getApplicationContext().getPackageName());
                                epubDownloadedFailureBroadcast.setClass(getApplicationContext(), DownloadService.class);
                                sendBroadcast(epubDownloadedFailureBroadcast);
                                break;
                            case DownloadManager.STATUS_PAUSED:
                                break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case "ean3133091123925.com.bordasnathan.bibliomanuels.action.ACTION_THUMBNAILS_DOWNLOAD_START": {
                    // Destination of the thumbnails file, which is unpacked once it has been
                    // placed there.
                    Uri actionThumbnailsDestinationUrl = Uri.parse(intent.getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.THUMBNAILS_DESTINATION"));
                    try {
                        Thread.sleep(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // As for the index, the returned File becomes the download target, and null
                    // means an immediate failure broadcast.
                    File tempAsset = a_2.K(this, useExternalStorage);
                    if (tempAsset == null) {
                        broadcastThumbnailsFailure(actionBookId);
                        break;
                    }
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request req = new DownloadManager.Request(actionThumbnailsUrl);
                    req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    req.setAllowedOverRoaming(false);
                    req.setVisibleInDownloadsUi(false);
                    req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                    Uri zipUri = Uri.fromFile(tempAsset);
                    req.setDestinationUri(zipUri);
                    File destinationFile = new File(actionThumbnailsDestinationUrl.getPath());
                    if(destinationFile.exists()){
                        //noinspection ResultOfMethodCallIgnored
                        destinationFile.delete();
                    } else {
                        //noinspection ResultOfMethodCallIgnored
                        destinationFile.getParentFile().mkdirs();
                    }
                    // The download is enqueued only if the destination's parent exists and is
                    // writable after the preparation above. Otherwise the case ends with nothing
                    // enqueued, no map entry and no broadcast at all.
                    if(destinationFile.getParentFile().exists() && destinationFile.getParentFile().canWrite()) {
                        long downloadId = downloadManager.enqueue(req);
                        thumbnailDownloads.put(actionBookId, downloadId);
                        Intent indexBroadcast = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.action.BROADCAST_THUMBNAILS_DOWNLOAD_STARTED");
                        indexBroadcast.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.BOOK_ID", actionBookId);
                        indexBroadcast.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.THUMBNAILS_URL", actionThumbnailsUrl.toString());
                        indexBroadcast.setPackage(getApplicationContext().getPackageName());
                        indexBroadcast.setClass(getApplicationContext(), DownloadService.class);
                        sendBroadcast(indexBroadcast);
                        boolean isRunning = true;
                        while (isRunning) {
                            float progress = getDownloadProgress(downloadId);
                            int status = getDownloadStatus(downloadId);
                            logDownloadReason(downloadId);
                            switch(status){
                                case DownloadManager.STATUS_PENDING:
                                case DownloadManager.STATUS_RUNNING:
                                    Intent intent_progress = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.action.BROADCAST_THUMBNAILS_DOWNLOAD_PROGRESS");
                                    intent_progress.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.BOOK_ID", actionBookId);
                                    intent_progress.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.THUMBNAILS_URL", actionThumbnailsUrl.toString());
                                    intent_progress.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.PROGRESS", Math.round(progress));
                                    intent_progress.setPackage(getApplicationContext().getPackageName());
                                    intent_progress.setClass(getApplicationContext(), DownloadService.class);
                                    sendBroadcast(intent_progress);
                                    break;
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    isRunning = false;
                                    // Rename first and copy as a fallback, as for the index. On
                                    // either path, FileUtils.unpack runs on the placed file before
                                    // the success broadcast, so receivers learn of success only
                                    // after unpacking has returned.
                                    if(tempAsset.renameTo(destinationFile)){
                                        FileUtils.unpack(destinationFile);
                                        broadcastThumbnailsSuccess(actionThumbnailsUrl, actionBookId);
                                    } else {
                                        // The download target is deleted after the copy either
                                        // way; a failed copy skips unpacking and sends the failure
                                        // broadcast.
                                        boolean copied = AccountPrefs.copyFile(tempAsset, destinationFile);
                                        //noinspection ResultOfMethodCallIgnored
                                        tempAsset.delete();
                                        if(copied){
                                            FileUtils.unpack(destinationFile);
                                            broadcastThumbnailsSuccess(actionThumbnailsUrl, actionBookId);
                                        } else {
                                            broadcastThumbnailsFailure(actionBookId);
                                        }
                                    }
                                    break;
                                // -1 covers a row removed by ACTION_THUMBNAILS_DOWNLOAD_CANCEL,
                                // which ends the loop as a failure.
                                case -1:
                                case DownloadManager.STATUS_FAILED:
                                    isRunning = false;
                                    broadcastThumbnailsFailure(actionBookId);
                                    break;
                                case DownloadManager.STATUS_PAUSED:
                                    break;
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                // Removes the recorded index download if one is in flight; the start loop then
                // sees status -1, sends the failure broadcast and clears the entry. When no id is
                // recorded, the cancel is ignored.
                case "ean3133091123925.com.bordasnathan.bibliomanuels.action.ACTION_INDEX_DOWNLOAD_CANCEL": {
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    if (indexDownloads.containsKey(actionBookId)) {
                        downloadManager.remove(indexDownloads.get(actionBookId));
                    }
                    break;
                }
                // Same lookup for EPUB downloads; the removal lets the EPUB loop end through its
                // -1 branch.
                case "ean3133091123925.com.bordasnathan.bibliomanuels.action.ACTION_EPUB_DOWNLOAD_CANCEL": {
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    if (epubDownloads.containsKey(actionBookId)) {
                        downloadManager.remove(epubDownloads.get(actionBookId));
                    }
                    break;
                }
                // Same lookup for thumbnails. A thumbnail request rejected by the writability
                // check never recorded an id, so a cancel for it does nothing.
                case "ean3133091123925.com.bordasnathan.bibliomanuels.action.ACTION_THUMBNAILS_DOWNLOAD_CANCEL": {
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    if (thumbnailDownloads.containsKey(actionBookId)) {
                        downloadManager.remove(thumbnailDownloads.get(actionBookId));
                    }
                    break;
                }
            }
        }
    }
}
