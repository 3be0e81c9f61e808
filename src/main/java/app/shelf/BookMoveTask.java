/*
 * Moves a book to another storage through CopyTask and mirrors the copy's state into the book
 * model, saving it after each change. host.first holds the book and host.second the screen. Mode 0
 * expects a ShelfFragment whose dispatcher holds the BookRepository, and any other mode expects a
 * ShelfActivity whose presenter holds it. onPreExecute marks the book as moving at 0,
 * onProgressUpdate saves only at steps of 4 or more, and onPostExecute marks it successful at 100
 * and shows a toast for each result.
 */
package app.shelf;

import android.content.Context;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.annotation.AnnotationSyncTask;
import app.util2.AppUtils;
import app.download2.CopyResult;
import app.download2.CopyTask;
import app.model.Book;
import app.model.DownloadStatus;
import app.model.StorageType;
import app.shelf.view.BookRepository;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

/**
 * AsyncTask pour déplacer un livre vers une autre mémoire
 */
public final class BookMoveTask
        extends CopyTask {

    /**
     * Fixes the type host.second is cast to; a screen of the other type makes the first callback
     * throw ClassCastException.
     */
    public final int mode;
    public final AnnotationSyncTask host;
    /**
     * The last progress value that was saved. Because it starts at 0, the first save happens once
     * progress reaches 4.
     */
    public int lastProgress = 0;

    public BookMoveTask(AnnotationSyncTask context, Context _context, StorageType destinationStorage, int mode) {
        super(_context, destinationStorage);

        this.mode = mode;
        this.host = context;
    }

    @Override
    public final void onPreExecute() {
        switch (mode) {
            case 0:
                // The parent setup runs before the book is marked as moving and saved.
                super.onPreExecute();
                ((Book) host.first).setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_MOVING);
                ((Book) host.first).setDownloadProgress(0.0F);

                ((BookRepository) ((ShelfFragment) host.second).downloadController.secondary).save((Book) host.first);
                break;
            default:
                super.onPreExecute();
                ((Book) host.first).setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_MOVING);
                ((Book) host.first).setDownloadProgress(0.0F);

                ((BookRepository) ((ShelfActivity) host.second).shelfPresenter.secondary).save((Book) host.first);
                break;
        }
    }

    @Override
    public final void onProgressUpdate(Integer... values) {
        switch (mode) {
            case 0: {
                // values is already the Integer array, so the cast only renames it; progress[0] is
                // the current percentage.
                Integer[] progress = (Integer[]) values;
                super.onProgressUpdate(progress);
                int value = progress[0];
                // Saving only when the value rises by at least 4 limits repository writes.
                // Example: 1, 2 and 3 are skipped, 4 is saved, 5 to 7 are skipped and 8 is saved.
                // Values that go down are never saved.
                if (value >= lastProgress + 4) {
                    lastProgress = value;
                    ((Book) host.first).setDownloadProgress(value);
                    ((BookRepository) ((ShelfFragment) host.second).downloadController.secondary).save((Book) host.first);
                }
                break;
            }
            default: {
                Integer[] progress = (Integer[]) values;
                super.onProgressUpdate(progress);
                int value = progress[0];
                if (value >= lastProgress + 4) {
                    lastProgress = value;
                    ((Book) host.first).setDownloadProgress(value);
                    ((BookRepository) ((ShelfActivity) host.second).shelfPresenter.secondary).save((Book) host.first);
                }
                break;
            }
        }
    }

    @Override
    public final void onPostExecute(CopyResult result) {
        switch (mode) {
            case 0: {
                CopyResult returnedValue = (CopyResult) result;
                super.onPostExecute(returnedValue);
                // The returned name is not used.
                returnedValue.name();
                ((Book) host.first).setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL);

                Book book = (Book) host.first;
                book.setDownloadProgress(100.0F);

                // Ordinal 0 sets storageType to SDCARD and shows the success toast. Ordinal 1
                // shows the no-space toast and ordinal 2 the general failure toast. Any other
                // ordinal shows nothing.
                int resultIndex = returnedValue.ordinal();
                ShelfFragment fragment = (ShelfFragment) host.second;
                switch (resultIndex) {
                    case 0:
                        book.storageType = StorageType.SDCARD;
                        AppUtils.showToastResource(fragment.getActivity(), R.string.shelf_toast_move_to_sd_ok);
                        break;
                    case 1:
                        AppUtils.showToastResource(fragment.getActivity(), R.string.shelf_toast_move_to_sd_ko_space);
                        break;
                    case 2:
                        AppUtils.showToastResource(fragment.getActivity(), R.string.shelf_toast_move_to_sd_ko);
                        break;
                    default:
                        break;
                }

                ((BookRepository) fragment.downloadController.secondary).save(book);
                break;
            }
            // Same steps as mode 0, but the toasts use the activity itself and the repository
            // comes from its presenter.
            default: {
                CopyResult returnedValue = (CopyResult) result;
                super.onPostExecute(returnedValue);
                ((Book) host.first).setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL);

                Book book = (Book) host.first;
                book.setDownloadProgress(100.0F);

                int resultIndex = returnedValue.ordinal();
                ShelfActivity activity = (ShelfActivity) host.second;
                switch (resultIndex) {
                    case 0:
                        book.storageType = StorageType.SDCARD;
                        AppUtils.showToastResource(activity, R.string.shelf_toast_move_to_sd_ok);
                        break;
                    case 1:
                        AppUtils.showToastResource(activity, R.string.shelf_toast_move_to_sd_ko_space);
                        break;
                    case 2:
                        AppUtils.showToastResource(activity, R.string.shelf_toast_move_to_sd_ko);
                        break;
                    default:
                        break;
                }

                ((BookRepository) activity.shelfPresenter.secondary).save(book);
                break;
            }
        }
    }
}
