/*
 * Handles the result of an authentication request made to open a book from the shelf. On success
 * it dismisses the progress dialog, filters the shelf for the user, picks a tag from the source,
 * then looks the book up locally. A present file leads to an update prompt or straight to the
 * reader, a missing file leads to a download when the network is up, and an unknown book registers
 * a BookSyncReceiver that repeats the lookup after the next sync. On failure it maps the error's
 * ordinal to a toast and, for some errors, a logout. BookOpenClickListener and BookSyncReceiver
 * read this callback's fields later.
 */
package app.shelf2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import app.di.AuthCallback;
import app.di.AuthError;
import app.di.AuthSource;
import app.download.AppContainer;
import app.model.DownloadStatus;
import app.model.SyncedBook;
import app.util.MediaUtils;
import fr.pelnodex.pubreader.business.BookDownloadService;
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;
import app.util2.AppUtils;
import app.receiver.ReceiverRegistry;

import java.io.File;
import java.util.Objects;

public final class BookOpenCallback implements AuthCallback {
    public final ShelfActivity activity;
    public final ProgressDialog progressDialog;
    /**
     * Passed to MediaUtils.setAuthenticationMode for every source except "openBookFromWidget".
     */
    public final String link;
    public final String bookId;
    /**
     * Compared in onSuccess to choose the tag handed to the presenter; it is not the AuthSource
     * received there.
     */
    public final String source;
    /**
     * true looks the book up with findBookByEanAndUser, false with loadUserBook, both keyed by
     * bookId and the signed-in user id; BookSyncReceiver repeats the same choice.
     */
    public final boolean useEntLookup;
    /**
     * contentTag, contentLabel and contentRef are optional: when all three are empty the book
     * opens through openBookOrShowLimit, otherwise openReader receives them.
     */
    public final String contentTag;
    public final String contentLabel;
    public final String contentRef;
    /**
     * When the book file is missing and the network is up, true calls openBookWithDownload(book,
     * false) directly, while false asks the user through confirmDownload.
     */
    public final boolean openInBackground;

    public BookOpenCallback(ShelfActivity shelfActivity, ProgressDialog progressDialog, String source,  String link, String bookId, boolean useEntLookup, String contentTag, String contentLabel, String contentRef, boolean openInBackground){
        this.activity = shelfActivity;
        this.progressDialog = progressDialog;
        this.source = source;
        this.link = link;
        this.bookId = bookId;
        this.useEntLookup = useEntLookup;
        this.contentTag = contentTag;
        this.contentLabel = contentLabel;
        this.contentRef = contentRef;
        this.openInBackground = openInBackground;
    }

    @Override
    public final void onSuccess(String userId, String token, AuthSource source) {
        // Dismissed first, so the dialog closes even when bookId is empty and nothing else
        // happens.
        progressDialog.dismiss();
        // Runs before any book check, so the shelf is filtered for userId even when no book is
        // opened.
        this.activity.shelfPresenter.filterCollections(userId);
        String tag="openbook";
        // Example: source "openBookFromWidget" gives that tag and leaves the authentication mode
        // alone; "openBookFromENT" gives that tag and sets the mode from link; any other source
        // keeps "openbook" and also sets the mode.
        switch (this.source) {
            case "openBookFromWidget":
                tag="openBookFromWidget";
                break;
            case "openBookFromENT":
                tag="openBookFromENT";
                MediaUtils.setAuthenticationMode(activity.getApplicationContext(), this.link);
                break;
                default: MediaUtils.setAuthenticationMode(activity.getApplicationContext(), this.link); break;
        }
        // An empty or null bookId ends the success path here.
        if (!TextUtils.isEmpty(bookId)) {
            SyncedBook currentBook = this.useEntLookup ?
                    AppContainer.readerPrefs.findBookByEanAndUser(this.bookId,userId) :
                    AppContainer.readerPrefs.loadUserBook(this.bookId,userId);
            if (currentBook != null) {
                // The file location depends on the ISBN and on whether the book is stored on the
                // SD card.
                File localFile = androidx.appcompat.app.a_2.L(activity, currentBook.isbn, currentBook.isOnSdCard());
                if (localFile.exists()) {
                    DownloadStatus downloadStatus = DownloadStatus.DOWNLOAD_STATUS_UNKNOWN;
                    // RUNNING, PENDING and FAILED are copied over; SUCCESS and any unlisted state
                    // become DOWNLOAD_STATUS_SUCCESSFUL when the file exists or the book is on the
                    // SD card, otherwise UNKNOWN remains.
                    switch (BookDownloadService.getStatus(currentBook.id)) {
                        case RUNNING:
                            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_RUNNING;
                            break;
                        case PENDING:
                            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_PENDING;
                            break;
                        case SUCCESS:
                            if (localFile.exists() || currentBook.isOnSdCard()) {
                                downloadStatus = DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL;
                                break;
                            }
                            break;
                        case FAILED:
                            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_FAILED;
                            break;
                        default:
                            if (localFile.exists() || currentBook.isOnSdCard()) {
                                downloadStatus = DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL;
                                break;
                            }
                            break;
                    }

                    // The mapped status is stored on the same book object that the dialog
                    // listeners and the presenter receive next.
                    currentBook.setDownloadStatus(downloadStatus);
                    if (currentBook.isDownloaded(this.activity)) {
                        // With a network the user chooses between an update and opening the
                        // current copy; without one only a toast appears and the book is not
                        // opened.
                        if (AppUtils.isNetworkAvailable(activity)) {
                            // BookOpenClickListener takes its arguments by position: contentTag,
                            // contentLabel and contentRef fill its source, link and bookId fields,
                            // tag fills contentTag, bookId fills contentLabel and userId fills
                            // contentRef. Its onClick reads them back in that same layout, and the
                            // positive button runs MultiActionDialogListener action 1 on the book.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                                    .setTitle(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_dialog_confirm_book_update_title).setMessage(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_dialog_confirm_book_update_message)
                                    .setPositiveButton(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_dialog_confirm_book_update_message_update, new MultiActionDialogListener(this, 1, currentBook))
                                    .setNegativeButton(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_dialog_confirm_book_update_message_later,
                                            new BookOpenClickListener(this, this.contentTag, this.contentLabel, this.contentRef, currentBook, tag, this.bookId, userId));
                            dialog.show();
                        } else {
                            AppUtils.showToast(activity, activity.getString(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_error_start_download_no_network));
                        }
                    } else {
                        // With none of the three content fields the presenter only needs the book
                        // object; otherwise openReader gets the ids plus the content fields and
                        // the tag.
                        if (TextUtils.isEmpty(this.contentTag) && TextUtils.isEmpty(this.contentLabel) && TextUtils.isEmpty(this.contentRef)) {
                            this.activity.shelfPresenter.openBookOrShowLimit(currentBook, this.activity, tag);
                        } else {
                            this.activity.shelfPresenter.openReader(this.bookId, userId, this.contentTag, this.contentLabel, this.contentRef, this.activity, tag);
                        }
                    }
                } else if (AppUtils.isNetworkAvailable(activity)) {
                    // Reached when the book is known but its file is absent and a network is
                    // available.
                    if (this.openInBackground) {
                        activity.openBookWithDownload(currentBook, false);
                    } else {
                        activity.confirmDownload(currentBook);
                    }
                } else {
                    // No file and no network: nothing can be fetched, so only the toast is shown.
                    AppUtils.showToast(this.activity, this.activity.getString(ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_error_start_download_no_network));
                }
            } else {
                // Book not known yet: wait for the next sync to finish and retry
                IntentFilter filter = new IntentFilter();
                filter.addAction("ean3133091123925.com.bordasnathan.bibliomanuels.sync.start");
                filter.addAction("ean3133091123925.com.bordasnathan.bibliomanuels.sync.stop");
                filter.addAction("ean3133091123925.com.bordasnathan.bibliomanuels.sync.fail");
                // The receiver gets userId in its bookId slot and tag in its source slot; kind 1
                // makes it treat its first argument as this callback and reuse its lookup
                // settings.
                ReceiverRegistry.register(this.activity, new BookSyncReceiver(this, userId, tag,1), filter);
                // Keeps the activity busy while the receiver waits for the sync to finish.
                this.activity.setBusy(true);
            }
        }
    }

    @Override
    public final void onError(AuthError error) {
        Objects.toString(error);
        // Branches on the ordinal, so reordering the AuthError constants changes the outcome.
        // Ordinal 1 logs out after the unauthorized toast, 5 shows that toast without logout, 0, 4
        // and 6 report the server unreachable, 7 and 8 log out only when a network is up and then
        // report bad credentials, and any other ordinal shows nothing.
        switch (error.ordinal()) {
            case 1:
                Toast.makeText(this.activity, ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_auth_error_unauthorized, Toast.LENGTH_LONG).show();
                AppContainer.settings.logout();
                break;
            case 4:
            case 6:
            case 0:
                Toast.makeText(this.activity, ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_auth_error_server_unreachable, Toast.LENGTH_LONG).show();
                break;
            case 5:
                Toast.makeText(this.activity, ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_auth_error_unauthorized, Toast.LENGTH_LONG).show();
                break;
            case 7:
            case 8:
                if (AppUtils.isNetworkAvailable(this.activity)) {
                    AppContainer.settings.logout();
                }
                Toast.makeText(this.activity, ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_auth_error_bad_credentials, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
        // Runs after the toast for every ordinal, unlisted ones included.
        this.progressDialog.dismiss();
    }
}
