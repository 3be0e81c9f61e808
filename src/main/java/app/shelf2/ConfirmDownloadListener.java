/*
 * Dialog-button handler for a shelf book, where kind is fixed at construction and picks the
 * action. Kind 1 starts the book's download. Kind 0 either shows a storage-choice dialog or opens
 * the book with download. Any other value asks the shelf presenter to open the book or show the
 * limit. The pressed button index is ignored, so the same action runs for any button this listener
 * is attached to.
 */
package app.shelf2;

import android.content.DialogInterface;

import app.annotation.ShelfDispatcher;
import app.dialog.StorageChoiceDialogFragment;
import app.model.SyncedBook;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

public final class ConfirmDownloadListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; every value other than 0 and 1 takes the default branch.
     */
    public final int kind;

    public final ShelfActivity activity;
    public final SyncedBook book;

    public ConfirmDownloadListener(ShelfActivity activity, SyncedBook book, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.book = book;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final SyncedBook book = this.book;
        final ShelfActivity activity = this.activity;
        switch (kind) {
            case 1: {
                activity.startBookDownload(book);
                return;
            }
            case 0: {
                // getClass() throws NullPointerException here if the activity is null, before any
                // dialog work starts.
                activity.getClass();
                // Ask for the storage first when possible, otherwise download directly
                if (androidx.appcompat.app.a_2.c(activity)) {
                    StorageChoiceDialogFragment sf = StorageChoiceDialogFragment.newInstance();
                    // The dialog reports back to this dispatcher, which carries the same activity
                    // and book.
                    sf.listener = new ShelfDispatcher(activity, book, 16, false);
                    // Shown through the activity's support fragment manager and tagged with the
                    // fragment's simple class name.
                    sf.show(activity.getSupportFragmentManager(), StorageChoiceDialogFragment.class.getSimpleName());
                } else {
                    activity.openBookWithDownload(book, false);
                }
                return;
            }
            default: {
                // The activity is passed both as the presenter's context argument and as the
                // owner, along with a fixed source label.
                activity.shelfPresenter.openBookOrShowLimit(book, activity, "openBookFromWidget");
            }
        }
    }
}
