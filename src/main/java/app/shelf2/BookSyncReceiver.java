/*
 * Waits for a sync cycle to finish, then retries opening a book that was not found locally. Sync
 * start, stop and fail broadcasts drive it. Start sets syncStarted, a stop seen before any start
 * only marks the activity busy, and the first stop after a start sets handled and reruns the
 * lookup and open steps of BookOpenCallback. Kind 0 works on a ShelfActivity directly. Any other
 * kind works through a BookOpenCallback, reading its activity, lookup mode, content fields and
 * background flag. A failed sync, or a book still unknown after the sync, shows an error and
 * unregisters the receiver from the activity.
 */
package app.shelf2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.download.AppContainer;
import app.model.DownloadStatus;
import app.model.SyncedBook;
import fr.pelnodex.pubreader.business.BookDownloadService;
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;
import app.support.DismissClickListener;
import app.util2.AppUtils;

import java.io.File;

public final class BookSyncReceiver extends BroadcastReceiver {
    // A ShelfActivity when kind is 0, otherwise a BookOpenCallback
    public final Object activity;
    /**
     * Set by a start broadcast; until then a stop broadcast does nothing beyond setBusy(true).
     */
    public boolean syncStarted = false;
    /**
     * In kind 1, as built by BookOpenCallback, this holds the user id and the book id comes from
     * the callback; in kind 0 it is the first argument to loadUserBook.
     */
    public final String bookId;
    /**
     * In kind 1 this is the open tag given to openReader and BookOpenClickListener; in kind 0 it
     * is the second argument to loadUserBook.
     */
    public final String source;
    /**
     * Set once and never cleared, so the lookup runs at most once per receiver instance.
     */
    public boolean handled = false;
    /**
     * 0 selects the ShelfActivity branch; every other value selects the BookOpenCallback branch.
     */
    public final int kind;

    public BookSyncReceiver(Object object, String bookId, String source, int kind){
        this.kind = kind;
        this.activity = object;
        this.bookId=bookId;
        this.source=source;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind){
            case 0: {
                switch (intent.getAction()) {
                    case "ean3133091123925.com.bordasnathan.bibliomanuels.sync.stop":
                        // Returns without touching handled, so the receiver keeps waiting for a
                        // stop that follows a start.
                        if (!syncStarted) {
                            ((ShelfActivity) activity).setBusy(true);
                            return;
                        }
                        if (handled) {
                            return;
                        }
                        // Set before the lookup, so every later stop returns at the check above.
                        handled = true;
                        SyncedBook currentBook = AppContainer.readerPrefs.loadUserBook(this.bookId,source);
                        if (currentBook != null) {
                            File localFile = androidx.appcompat.app.a_2.L(((ShelfActivity) activity), currentBook.isbn, currentBook.isOnSdCard());
                            if (localFile.exists()) {
                                DownloadStatus downloadStatus = DownloadStatus.DOWNLOAD_STATUS_UNKNOWN;
                                // RUNNING, PENDING and FAILED are copied; SUCCESS and unlisted
                                // states become successful when the file exists or the book is on
                                // the SD card, otherwise UNKNOWN remains.
                                switch (BookDownloadService.getStatus(currentBook.id)) {
                                    case RUNNING:
                                        downloadStatus = DownloadStatus.DOWNLOAD_STATUS_RUNNING;
                                        break;
                                    case PENDING:
                                        downloadStatus = DownloadStatus.DOWNLOAD_STATUS_PENDING;
                                        break;
                                    case SUCCESS:
                                        if (localFile.exists() || currentBook.isOnSdCard()) {
                                            localFile.getAbsolutePath();
                                            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL;
                                            break;
                                        }
                                        break;
                                    case FAILED:
                                        downloadStatus = DownloadStatus.DOWNLOAD_STATUS_FAILED;
                                        break;
                                    default:
                                        if (localFile.exists() || currentBook.isOnSdCard()) {
                                            localFile.getAbsolutePath();
                                            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL;
                                            break;
                                        }
                                        break;
                                }

                                currentBook.setDownloadStatus(downloadStatus);
                                // When isDownloaded is false the book opens through
                                // openBookOrShowLimit with the fixed tag "openBookFromWidget".
                                if (currentBook.isDownloaded(((ShelfActivity) activity))) {
                                    if (AppUtils.isNetworkAvailable(((ShelfActivity) activity))) {
                                        // Kind 0 uses ConfirmDownloadListener for both buttons,
                                        // action 1 on the positive one and 2 on the negative one.
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(((ShelfActivity) activity)).setTitle(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_dialog_confirm_book_update_title).setMessage(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_dialog_confirm_book_update_message).setPositiveButton(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_dialog_confirm_book_update_message_update, new ConfirmDownloadListener((ShelfActivity) activity, currentBook, 1)).setNegativeButton(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_dialog_confirm_book_update_message_later, new ConfirmDownloadListener((ShelfActivity) activity, currentBook, 2));
                                        dialog.show();
                                    } else {
                                        AppUtils.showToast(((ShelfActivity) activity), ((ShelfActivity) activity).getString(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_error_start_download_no_network));
                                    }
                                } else {
                                    ((ShelfActivity) this.activity).shelfPresenter.openBookOrShowLimit(currentBook, ((ShelfActivity) activity), "openBookFromWidget");
                                }
                            } else if (AppUtils.isNetworkAvailable(((ShelfActivity) activity))) {
                                ((ShelfActivity) activity).confirmDownload(currentBook);
                            } else {
                                AppUtils.showToast(((ShelfActivity) activity), ((ShelfActivity) activity).getString(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_error_start_download_no_network));
                            }
                        } else {
                            ((ShelfActivity) this.activity).pendingBookId = this.bookId;
                            // Still unknown after the sync: the book id is kept on the activity as
                            // pendingBookId, the user is told, and the receiver unregisters so no
                            // further broadcasts reach it.
                            AppUtils.showToast(((ShelfActivity) activity), ((ShelfActivity) activity).getString(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_error_book_not_found));
                            ((ShelfActivity) activity).unregisterReceiver(this);
                        }
                        break;

                    case "ean3133091123925.com.bordasnathan.bibliomanuels.sync.start":
                        // Only this arms the handling of the next stop.
                        syncStarted = true;
                        break;

                    case "ean3133091123925.com.bordasnathan.bibliomanuels.sync.fail":
                        // A failed sync ends the wait with a toast and an unregister; handled is
                        // left unchanged.
                        Toast.makeText(((ShelfActivity) activity), ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_error_sync_failed, Toast.LENGTH_LONG).show();
                        ((ShelfActivity) activity).unregisterReceiver(this);
                        break;
                }
                break;
            }
            default:{
                switch (intent.getAction()) {
                    case "ean3133091123925.com.bordasnathan.bibliomanuels.sync.stop":
                        if (!syncStarted) {
                            ((BookOpenCallback) activity).activity.setBusy(true);
                            return;
                        }
                        if (handled) {
                            return;
                        }
                       handled = true;
                        // Same lookup as BookOpenCallback: the callback's bookId and this
                        // receiver's bookId, the user id, go to findBookByEanAndUser or
                        // loadUserBook depending on useEntLookup.
                        SyncedBook currentBook = ((BookOpenCallback) activity).useEntLookup ?
                                AppContainer.readerPrefs.findBookByEanAndUser(((BookOpenCallback) activity).bookId,this.bookId) :
                                AppContainer.readerPrefs.loadUserBook(((BookOpenCallback) activity).bookId,this.bookId);
                        if (currentBook != null) {
                           File localFile = androidx.appcompat.app.a_2.L(((BookOpenCallback) activity).activity, currentBook.isbn, currentBook.isOnSdCard());
                            if (localFile.exists()) {
                                DownloadStatus downloadStatus = DownloadStatus.DOWNLOAD_STATUS_UNKNOWN;
                                // Same status mapping as the kind 0 branch.
                                switch (BookDownloadService.getStatus(currentBook.id)) {
                                    case RUNNING:
                                        downloadStatus = DownloadStatus.DOWNLOAD_STATUS_RUNNING;
                                        break;
                                    case PENDING:
                                        downloadStatus = DownloadStatus.DOWNLOAD_STATUS_PENDING;
                                        break;
                                    case SUCCESS:
                                        if (localFile.exists() || currentBook.isOnSdCard()) {
                                            localFile.getAbsolutePath();
                                            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL;
                                            break;
                                        }
                                        break;
                                    case FAILED:
                                        downloadStatus = DownloadStatus.DOWNLOAD_STATUS_FAILED;
                                        break;
                                    default:
                                        if (localFile.exists() || currentBook.isOnSdCard()) {
                                            localFile.getAbsolutePath();
                                            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL;
                                            break;
                                        }
                                        break;
                                }

                                currentBook.setDownloadStatus(downloadStatus);
                                // When isDownloaded is false, openReader is called whatever the
                                // content fields hold, with source as the tag.
                                if (currentBook.isDownloaded(((BookOpenCallback) activity).activity)) {
                                    if (AppUtils.isNetworkAvailable(((BookOpenCallback) activity).activity)) {
                                        // The positive button passes this receiver, not the
                                        // callback, to MultiActionDialogListener with action 2.
                                        // The negative button builds BookOpenClickListener with
                                        // the same positional layout as BookOpenCallback, with
                                        // source as the tag and bookId as the user id.
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(((BookOpenCallback) activity).activity).setTitle(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_dialog_confirm_book_update_title).setMessage(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_dialog_confirm_book_update_message).setPositiveButton(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_dialog_confirm_book_update_message_update, new MultiActionDialogListener(this, 2, currentBook)).setNegativeButton(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_dialog_confirm_book_update_message_later, new BookOpenClickListener((BookOpenCallback) activity, ((BookOpenCallback) activity).contentTag, ((BookOpenCallback) activity).contentLabel, ((BookOpenCallback) activity).contentRef, currentBook, source, ((BookOpenCallback) activity).bookId, bookId));
                                        dialog.show();
                                    } else {
                                        AppUtils.showToastResource(((BookOpenCallback) activity).activity, ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_error_start_download_no_network);
                                    }
                                } else {
                                    ((BookOpenCallback) activity).activity.shelfPresenter.openReader(((BookOpenCallback) activity).bookId,this.bookId, ((BookOpenCallback) activity).contentTag, ((BookOpenCallback) activity).contentLabel, ((BookOpenCallback) activity).contentRef, ((BookOpenCallback) activity).activity, source);
                                }
                            } else if (AppUtils.isNetworkAvailable(((BookOpenCallback) activity).activity)) {
                                // Same choice as BookOpenCallback: a background download when
                                // openInBackground is set, a confirmation otherwise.
                                if (((BookOpenCallback) activity).openInBackground) {
                                    ((BookOpenCallback) activity).activity.openBookWithDownload(currentBook, false);
                                } else {
                                    ((BookOpenCallback) activity).activity.confirmDownload(currentBook);
                                }
                            } else {
                                AppUtils.showToastResource(((BookOpenCallback) activity).activity, ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_error_start_download_no_network);
                            }
                        } else {
                            // Kind 1 reports an unknown book in a cancelable dialog whose OK
                            // button uses DismissClickListener(0), then unregisters; no pending id
                            // is recorded.
                            new AlertDialog.Builder(((BookOpenCallback) activity).activity).setTitle(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_error_book_not_found_title).setMessage(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_error_book_not_found_message).setCancelable(true).setPositiveButton(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.ok, new DismissClickListener(0)).show();
                            ((BookOpenCallback) activity).activity.unregisterReceiver(this);
                        }
                        break;

                    case "ean3133091123925.com.bordasnathan.bibliomanuels.sync.fail":
                        // As in kind 0, a failed sync shows a toast and unregisters the receiver.
                        AppUtils.showToastResource(((BookOpenCallback) activity).activity, ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_error_sync_failed);
                        ((BookOpenCallback) activity).activity.unregisterReceiver(this);
                        break;

                    case "ean3133091123925.com.bordasnathan.bibliomanuels.sync.start":
                        syncStarted = true;
                        break;
                }
            }
        }
    }
}
