/*
 * Reacts on the shelf side to download outcomes, chosen by kind. Kind 2 belongs to a ShelfActivity
 * and turns storage problems and refusals into toasts, and a finished download into a yes/no
 * dialog. Kind 1 belongs to an AuthSession: when a download fails it shows a toast and starts the
 * download again with a kind-0 handler wrapping itself, and that handler, on success, runs a
 * BookMoveTask toward the SD card. Any event a kind does not handle is ignored.
 */
package app.download;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import app.annotation.AnnotationSyncTask;
import app.annotation.ShelfDispatcher;
import app.di.AuthSession;
import app.model.Book;
import app.model.StorageType;
import app.util3.AccountPrefs;
import app.shelf.BookMoveTask;
import app.shelf.ShelfFragment;
import app.shelf2.DialogClickListener;
import app.util2.AppUtils;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

public final class ShelfActionHandler extends AccountPrefs {
    /**
     * 0, 1 or 2; each selects which owner type the casts below expect.
     */
    public final int kind;
    /**
     * A ShelfActionHandler for kind 0, an AuthSession for kind 1, a ShelfActivity for kind 2.
     */
    public final Object owner;

    @Override // app.util3.AccountPrefs
    public void onStorageRemoved(Book book) {
        switch (this.kind) {
            case 2:
                Context context = (ShelfActivity) this.owner;
                Toast.makeText(context, context.getString(R.string.storage_sd_removed), Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }

    @Override // app.util3.AccountPrefs
    public void onDownloadFailed(Book book, int code) {
        switch (this.kind) {
            case 1:
                AuthSession authSession = (AuthSession) this.owner;
                AnnotationSyncTask syncTask = (AnnotationSyncTask) authSession.context;
                // The sync task's kind says what its second object is: under kind 4 a
                // ShelfFragment whose activity shows the toast, otherwise the ShelfActivity
                // itself.
                switch (syncTask.kind) {
                    case 4:
                        AppUtils.showToastResource(((ShelfFragment) syncTask.second).getActivity(), R.string.shelf_toast_download_ko_move_to_sd);
                        break;
                    default:
                        AppUtils.showToastResource((ShelfActivity) syncTask.second, R.string.shelf_toast_download_ko_move_to_sd);
                        break;
                }
                ((ShelfDispatcher) authSession.accountManager).downloadBook(book, null, false, false, new ShelfActionHandler(0, this));
                return;
            default:
                return;
        }
    }

    @Override // app.util3.AccountPrefs
    public void onDownloadSucceeded(Book book) {
        switch (this.kind) {
            case 0:
                // Kind 0 reaches the AuthSession through its parent handler of kind 1.
                ShelfActionHandler parent = (ShelfActionHandler) this.owner;
                AuthSession authSession = (AuthSession) parent.owner;
                AnnotationSyncTask syncTask = (AnnotationSyncTask) authSession.context;
                switch (syncTask.kind) {
                    case 4:
                        // The book moved is the sync task's first object, passed by ISBN; the last
                        // argument follows the same fragment-or-activity split as the toast above.
                        new BookMoveTask(syncTask, ((ShelfFragment) syncTask.second).getActivity(), StorageType.SDCARD, 0)
                                .execute(new String[]{((Book) syncTask.first).isbn});
                        break;
                    default:
                        new BookMoveTask(syncTask, (ShelfActivity) syncTask.second, StorageType.SDCARD, 1)
                                .execute(new String[]{((Book) syncTask.first).isbn});
                        break;
                }
                return;
            case 2:
                // The yes button hands the book to a DialogClickListener of kind 3, and the no
                // button has no listener, so it only closes the dialog.
                new AlertDialog.Builder((ShelfActivity) this.owner).setTitle(R.string.widget_creation_title).setMessage(R.string.dialog_add_shortcut_message).setPositiveButton(R.string.yes, new DialogClickListener(this, 3, book)).setNegativeButton(R.string.no, null).show();
                return;
            default:
                return;
        }
    }

    @Override // app.util3.AccountPrefs
    public void onStorageInsufficient(Book book) {
        switch (this.kind) {
            case 2:
                Toast.makeText((ShelfActivity) this.owner, ((ShelfActivity) this.owner).getString(R.string.storage_space_insuficcient), Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }

    @Override // app.util3.AccountPrefs
    public void onUnauthorized() {
        switch (this.kind) {
            case 2:
                // Kind 2 shows a fixed text here rather than a string resource.
                Toast.makeText((ShelfActivity) this.owner, "Unauthorized", Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }

    public ShelfActionHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
