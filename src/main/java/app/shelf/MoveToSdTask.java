/*
 * Copy task that moves a book between storage locations while driving a progress dialog supplied
 * by the caller. The dialog is shown at 0 before the copy, follows the first published progress
 * value, and is dismissed after the result is handled. Only a SUCCESS result changes the book: its
 * storageType becomes the target and the library is asked to save it.
 */
package app.shelf;

import android.app.ProgressDialog;
import android.content.Context;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.download.AppContainer;
import app.model.Book;
import app.model.StorageType;
import app.download2.CopyResult;
import app.download2.CopyTask;
import app.util2.AppUtils;

public final class MoveToSdTask extends CopyTask {
    public final ShelfFragment fragment;
    public final ProgressDialog progressDialog;
    public final Book book;
    public final StorageType targetStorage;

    public MoveToSdTask(final ShelfFragment fragment, final Context context, final StorageType sourceStorage, final ProgressDialog progressDialog, final Book book, final StorageType targetStorage) {
        super(context, sourceStorage);
        this.fragment = fragment;
        this.progressDialog = progressDialog;
        this.book = book;
        this.targetStorage = targetStorage;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        this.progressDialog.show();
        this.progressDialog.setProgress(0);
    }

    @Override
    public final void onProgressUpdate(final Integer... progress) {
        super.onProgressUpdate(progress);
        // Only progress[0] is used, and its scale must match the dialog's max, which moveToStorage
        // sets to 100.
        this.progressDialog.setProgress(progress[0]);
    }

    @Override
    public final void onPostExecute(final CopyResult result) {
        super.onPostExecute(result);
        switch (result) {
            // Results other than the three named ones show no toast; the dialog is still dismissed
            // below.
            default:
                break;
            case SUCCESS:
                this.book.storageType = this.targetStorage;
                AppContainer.library.updateBook(this.book);
                AppUtils.showToastResource(this.fragment.getContext(), R.string.shelf_toast_move_to_sd_ok);
                break;
            case FAILED:
                AppUtils.showToastResource(this.fragment.getContext(), R.string.shelf_toast_move_to_sd_ko);
                break;
            case INSUFFICIENT_SPACE:
                AppUtils.showToastResource(this.fragment.getContext(), R.string.shelf_toast_move_to_sd_ko_space);
                break;
        }
        // Runs after every branch, so the non-cancelable dialog does not stay on screen.
        this.progressDialog.dismiss();
    }
}
