/*
 * Listens for book download broadcasts whose action names all share one prefix and passes each
 * step to a single DownloadListener. The part of the action after the prefix selects the listener
 * method. Extras carry the book id and the data for each step, and their keys are a second shared
 * prefix followed by a fixed name. A broadcast with no action, no book id, or an action outside
 * the prefix is dropped before the switch.
 */
package fr.pelnodex.pubreader.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.download.DownloadListener;

/**
 * Book download events: BookDownloadService reports each step as a broadcast, and the receiver
 * below hands them to the download listeners.
 */
public final class DownloadBookManager {
    /**
     * Each handled action is this prefix followed by one step name such as START or PROGRESS, and
     * a sender must build exactly this string.
     */
    public static final String ACTION_PREFIX = "ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_BOOK_DOWNLOAD_";
    /**
     * Extra keys are this prefix followed by a name such as BOOK_ID, PROGRESS or ERROR_CODE.
     */
    public static final String EXTRA_PREFIX = "ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.extra.BROADCAST_EXTRA_";

    /**
     * The class only holds the constants and the nested receiver, so it is never instantiated.
     */
    private DownloadBookManager() {
    }

    /**
     * Turns the BROADCAST_BOOK_DOWNLOAD_* broadcasts into calls of one DownloadListener (the
     * registry's dispatcher): START -> onPending, PROGRESS -> onProgress, SUCCESS -> onSuccess,
     * FAILURE -> onErrorCode, INSUFFICIENT_STORAGE -> onFailed, FAILURE_SD_REMOVED -> onError,
     * CANCEL -> onCancelled.
     */
    public static final class BookDownloadBroadcastReceiver extends BroadcastReceiver {
        public final DownloadListener listener;

        public BookDownloadBroadcastReceiver(DownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String bookId = intent.getStringExtra(EXTRA_PREFIX + "BOOK_ID");
            // Checking the prefix here also ensures that the substring taken below can't fail.
            if (action == null || bookId == null || !action.startsWith(ACTION_PREFIX)) {
                return;
            }
            // Strips the prefix, so ACTION_PREFIX + "PROGRESS" gives "PROGRESS".
            switch (action.substring(ACTION_PREFIX.length())) {
                case "START":
                    // Both flags read as false when the sender leaves them out.
                    listener.onPending(bookId,
                            intent.getBooleanExtra(EXTRA_PREFIX + "IS_DOWNLOAD_LOCAL", false),
                            intent.getBooleanExtra(EXTRA_PREFIX + "STORAGE_SD", false));
                    break;
                case "PROGRESS":
                    // The second argument is always 0L because the broadcast carries only one int
                    // progress value; a missing value reads as 0.
                    listener.onProgress(intent.getIntExtra(EXTRA_PREFIX + "PROGRESS", 0), 0L, bookId);
                    break;
                case "SUCCESS":
                    listener.onSuccess(bookId);
                    break;
                case "FAILURE":
                    // A missing error code is passed on as 0.
                    listener.onErrorCode(intent.getIntExtra(EXTRA_PREFIX + "ERROR_CODE", 0), bookId);
                    break;
                case "INSUFFICIENT_STORAGE":
                    listener.onFailed(bookId);
                    break;
                case "FAILURE_SD_REMOVED":
                    listener.onError(bookId);
                    break;
                case "CANCEL":
                    listener.onCancelled(bookId);
                    break;
                // Any other step name is ignored.
                default:
                    break;
            }
        }
    }
}
