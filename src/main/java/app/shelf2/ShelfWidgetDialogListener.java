/*
 * Dialog-button handler for a book tied to a BookSyncReceiver, whose activity field must hold a
 * ShelfActivity. Kind 0 starts the book's download, and any other value asks the shelf presenter
 * to open the book or show the limit. The pressed button index is ignored.
 */
package app.shelf2;

import android.content.DialogInterface;

import app.model.SyncedBook;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

public final class ShelfWidgetDialogListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final BookSyncReceiver owner;
    public final SyncedBook book;

    public ShelfWidgetDialogListener(BookSyncReceiver owner, SyncedBook book, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.book = book;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final SyncedBook book = this.book;
        final BookSyncReceiver owner = this.owner;
        switch (kind) {
            case 0: {
                // getClass() throws NullPointerException here if the receiver is null.
                owner.getClass();
                ((ShelfActivity) owner.activity).startBookDownload(book);
                return;
            }
            default: {
                final ShelfActivity activity = (ShelfActivity) owner.activity;
                // The shelf activity serves both as the presenter's context argument and as the
                // owner, with a fixed source label.
                activity.shelfPresenter.openBookOrShowLimit(book, activity, "openBookFromWidget");
            }
        }
    }
}
