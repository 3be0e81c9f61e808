/*
 * Dialog-button handler whose target and payload are untyped and cast according to kind. Kind 0
 * searches the store by a file's extension. Kinds 1 and 2 start a book download through the shelf
 * activity, reached from different owners. Kind 3 creates a widget for a book, kind 4 opens the
 * system folder picker at a directory, and any other value runs a dispatcher and then opens the
 * shelf. The caller must pair kind with matching target and payload types, since a mismatch throws
 * ClassCastException on click.
 */
package app.shelf2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.download.ShelfActionHandler;
import app.model.Book;
import app.model.SyncedBook;
import app.util2.AppUtils;

import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;
import fr.pelnodex.pubreader.presentation.view.activity.SplashScreenActivity;

import java.io.File;

public final class MultiActionDialogListener implements DialogInterface.OnClickListener {
    /**
     * Decides how target and payload are cast in onClick.
     */
    public final int kind;

    public final Object target;
    public final Object payload;

    public MultiActionDialogListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                final ReaderActivity activity = (ReaderActivity) target;
                activity.getClass();
                String name = ((File) payload).getName();
                // Takes everything after the last dot. With no dot, lastIndexOf returns -1, so the
                // whole name is used: "report.tar.gz" gives "gz" and "README" gives "README".
                String extension = name.substring(name.lastIndexOf(".") + 1, name.length());
                // Search the store for an app able to open this file type
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uri.encode keeps characters such as spaces or ampersands in the extension from
                // breaking the query.
                intent.setData(Uri.parse("market://search?q=" + Uri.encode(extension)));
                activity.startActivity(intent);
                return;
            }
            case 1: {
                final BookOpenCallback owner = (BookOpenCallback) target;
                owner.getClass();
                owner.activity.startBookDownload((SyncedBook) payload);
                return;
            }
            case 2: {
                final BookSyncReceiver receiver = (BookSyncReceiver) target;
                // Kind 2 reaches the shelf one step further out than kind 1, through the
                // receiver's activity field, which must hold a BookOpenCallback.
                final BookOpenCallback owner = (BookOpenCallback) receiver.activity;
                final ShelfActivity shelf = owner.activity;
                shelf.startBookDownload((SyncedBook) payload);
                return;
            }
            case 3: {
                AppUtils.createWidget((ShelfActivity) ((ShelfActionHandler) target).owner, (Book) payload);
                return;
            }
            case 4: {
                final SplashScreenActivity activity = (SplashScreenActivity) target;
                activity.getClass();
                File root = (File) payload;
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // EXTRA_INITIAL_URI asks the picker to start at the given directory, as a file URI
                // built from the payload.
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(root));
                // Request code 2 identifies this picker's result when it returns to the activity.
                activity.startActivityForResult(intent, 2);
                return;
            }
            default: {
                final SplashScreenActivity activity = (SplashScreenActivity) target;
                activity.getClass();
                ActionDispatcher dispatcher = (ActionDispatcher) payload;
                // Dispatch action
                dispatcher.dispatch();
                // The shelf opens only after dispatch() returns, so the dispatched action runs
                // first.
                activity.openShelf();
                return;
            }
        }
    }
}
