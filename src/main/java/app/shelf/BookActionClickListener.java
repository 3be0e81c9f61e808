/*
 * Handles a click in a book's action dialog, and the mode fixed at construction picks one of four
 * actions. Mode 0 encrypts the last authenticated account name and its stored password with a key
 * from AccountPrefs. It packs them with the book id into a Base64 query and opens the resulting
 * URL in a viewer. Mode 1 opens the book or shows a limit through the fragment's dispatcher. Mode
 * 2 downloads the book again when a network is available, and any other mode cancels its download.
 */
package app.shelf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.util3.AccountPrefs;
import app.annotation.AnnotationSyncTask;
import app.annotation.ShelfDispatcher;
import app.di.AuthSession;
import app.dispatch.ImageLoader;
import app.util2.AppUtils;
import app.download.AppContainer;
import app.download.BookAsyncTask;
import app.model.Book;

/**
 * Le clic sur un menu d'action liée à un livre
 */
public final class BookActionClickListener
        implements DialogInterface.OnClickListener {

    /**
     * Picks the branch in onClick: 0, 1 and 2 have their own cases, and every other value cancels
     * the download.
     */
    public final int mode;
    public final ShelfAdapter owner;
    public final Book book;

    public BookActionClickListener(ShelfAdapter owner2, Book bookModel, int mode) {
        super();
        this.mode = mode;
        this.owner = owner2;
        this.book = bookModel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                String str = AccountPrefs.buildBaseKey();
                // The account name defaults to an empty string when none was stored, and the same
                // name identifies the Account whose password is read next.
                String str2 = ((Context) AppContainer.settings.context).getSharedPreferences("authentication_preferences", 0)
                        .getString("pref_last_authenticated_account_name", "");
                // If getPassword returns null, pass.getBytes() inside the try throws, the catch
                // prints it, and no URL is opened.
                String pass = AccountManager.get(owner.shelfFragment.getActivity()).getPassword(new Account(str2, "ean3133091123925.com.bordasnathan.bibliomanuels"));

                try {
                    // Flag 2 is Base64.NO_WRAP, so the encoded values carry no line breaks inside
                    // the query.
                    String userName = Base64.encodeToString(AccountPrefs.encryptAes(str, str2.getBytes()), 2);
                    String userPassword = Base64.encodeToString(AccountPrefs.encryptAes(str, pass.getBytes()), 2);

                    // The book id and the Base64 credential string are joined by "?" and
                    // URI-encoded together as the single openBook value.
                    String url = "https://library.example/?openBook=" + Uri.encode(book.id + "?" + Base64.encodeToString(("userName=" + userName + "&userPassword=" + userPassword).getBytes(), 2));
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    owner.shelfFragment.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                ShelfFragment fragment = owner.shelfFragment;
                fragment.downloadController.openBookOrShowLimit(book, fragment.getActivity(), "bibliotheque");
                break;
            case 2:
                ShelfFragment fragment1 = owner.shelfFragment;
                // Without a network the download is not started and only a toast is shown.
                if (AppUtils.isNetworkAvailable(fragment1.getContext())) {
                    ShelfDispatcher controller = fragment1.downloadController;
                    AnnotationSyncTask syncTask = new AnnotationSyncTask(fragment1, book, 4, false);
                    boolean downloaded = book.isOnSdCard();
                    // The sync task and the book's current SD-card flag go into AuthSession, which
                    // travels inside the ImageLoader passed to sendDownloadCounts.
                    // ShelfActionClickListener mode 3 runs the same sequence.
                    AuthSession refreshCallback = new AuthSession(controller, downloaded, book, syncTask);
                    new BookAsyncTask(controller, book).execute();
                    controller.sendDownloadCounts(book, new ImageLoader(controller, book, refreshCallback, 7));
                } else {
                    AppUtils.showToastResource(fragment1.getContext(), R.string.shelf_error_start_download_no_network);
                }
                break;
            default:
                // Every mode other than 0, 1 and 2 lands here.
                ShelfFragment.cancelDownload(owner.shelfFragment, book);
                break;
        }
    }
}
