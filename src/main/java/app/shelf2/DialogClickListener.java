/*
 * Dialog click handler whose action is fixed by kind when it is built: opening the shelf, asking
 * for storage read permission, adding a home-screen shortcut for a book, or returning result 100
 * from an import screen. The held activity is cast to the type the kind needs only at click time.
 */
package app.shelf2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.download.ShelfActionHandler;
import app.model.Book;
import app.util2.AppUtils;

import fr.pelnodex.pubreader.presentation.view.activity.ImportActivity;
import fr.pelnodex.pubreader.presentation.view.activity.SplashScreenActivity;
import androidx.core.app.ActivityCompat;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final androidx.fragment.app.FragmentActivity activity;
    public final int kind;

    public DialogClickListener(FragmentActivity activity, int kind) {
        this.kind = kind;
        this.activity=activity;
    }

    /** The book whose home-screen shortcut kind 3 adds. */
    public Object book;

    /**
     * Takes the activity from owner.owner, cast to FragmentActivity at construction; only this
     * constructor sets book.
     */
    public DialogClickListener(ShelfActionHandler owner, int kind, Object book) {
        this((FragmentActivity) owner.owner, kind);
        this.book = book;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which){
        switch (kind){
            // Kinds 0 and 1 require a SplashScreenActivity; kind 3 adds the shortcut of the book;
            // any other kind requires an ImportActivity. A mismatch throws ClassCastException on click.
            case 0:
                ((SplashScreenActivity) activity).openShelf();
                break;

            case 1:
                // Request code 1 is the code the activity's permission result callback receives
                // for this request.
                ActivityCompat.requestPermissions((SplashScreenActivity) activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
                break;

            case 3:
                // book must hold a Book here; the two-argument constructor leaves it null.
                AppUtils.createWidget(activity, (Book) book);
                break;

            // Result code 100 is set before finish, so the caller of the import screen receives
            // it.
            default:
                ((ImportActivity) activity).setResult(100);
                ((ImportActivity) this.activity).finish();
                break;
        }
    }
}
