/*
 * Handles the buttons of book dialogs about purging and downloading. Mode 0 runs BookAsyncTask and
 * sendDownloadCounts with no callback, then opens or downloads the book. Mode 1 confirms the
 * download directly. Mode 2 starts BackgroundTask(1, ...) and then confirms. Any other mode asks
 * for SD or local storage when a_2.c(owner.activity) is true, and otherwise starts with local
 * storage.
 */
package app.shelf;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.a_2;

import app.annotation.ShelfDispatcher;
import app.dialog.StorageChoiceDialogFragment;
import app.dialog.StorageChoiceListener;
import app.dispatch.ImageLoader;
import app.download.BookAsyncTask;
import app.model.Book;
import app.reader2.BackgroundTask;

/**
 * Callbacks qui gère le clic sur OK d'une popup pour supprimer le cache d'un livre
 */
public final class PurgeDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final ShelfAdapter owner;
    public final BookViewHolder holder;
    public final Book book;

    public PurgeDialogClickListener(ShelfAdapter _shelfAdapter, BookViewHolder _holder, Book _book, int mode) {
        super();
        this.mode = mode;
        this.owner = _shelfAdapter;
        this.holder = _holder;
        this.book = _book;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // Both the task and the counts request go through the shelf fragment's dispatcher,
                // before the row opens or downloads the book.
                ShelfDispatcher controller = owner.shelfFragment.downloadController;
                new BookAsyncTask(controller, book).execute();
                controller.sendDownloadCounts(book, new ImageLoader(controller, book, null, 7));

                owner.openOrDownloadBook(holder, book);
                break;
            case 1:
                owner.confirmDownload(holder, book);
                break;
            case 2:
                Context context = owner.shelfFragment.getActivity();
                // The background task is started but not awaited, so confirmDownload runs right
                // after it.
                new BackgroundTask(1, context).execute();
                owner.confirmDownload(holder, book);
                break;
            default:
                if (a_2.c(owner.activity)) {
                    StorageChoiceDialogFragment dialog2 = StorageChoiceDialogFragment.newInstance();
                    // The chosen storage goes with the download.
                    dialog2.listener = new StorageChoiceListener() {
                        @Override
                        public void onSdStorageChosen() {
                            // true selects SD-card storage; the local-storage callback below
                            // passes false.
                            ShelfAdapter.showDownloadProgress(owner, holder, book, true);
                        }

                        @Override
                        public void onLocalStorageChosen() {
                            ShelfAdapter.showDownloadProgress(owner, holder, book, false);
                        }
                    };
                    // The download starts only from one of the listener callbacks, not from this
                    // call.
                    dialog2.show(owner.shelfFragment.getFragmentManager(), StorageChoiceDialogFragment.class.getSimpleName());
                } else {
                    ShelfAdapter.showDownloadProgress(owner, holder, book, false);
                }
                break;
        }
    }

    /**
     * Takes its arguments in a different order and always sets mode 0.
     */
    public PurgeDialogClickListener(ShelfAdapter _shelfAdapter, Book _book, BookViewHolder _holder) {
        super();
        this.mode = 0;
        owner = _shelfAdapter;
        book = _book;
        holder = _holder;
    }
}
