/*
 * Hosts the bookshelf screen inside a drawer menu and routes each launch URI, chosen by its host,
 * into a login, open, download or import flow. onCreate builds the repository and its dispatcher,
 * hands the dispatcher to every ShelfFragment it creates, and then branches on the intent data;
 * with no URI it either starts a background loader or filters the shelf for the signed-in account.
 * Login flows end in callback objects that carry the progress dialog, and showShelf later opens
 * any book named by pendingBookId. refreshCallback links the activity to the visible fragment's
 * swipe-to-refresh state, and broadcast receivers are registered and unregistered in matching
 * lifecycle pairs.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import app.shelf.view.BookRepository;

import app.di.ShelfListener;
import app.di.AuthSession;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.emoji2.text.n_2;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.download.ReaderTask;
import app.download.ActionReceiver;
import app.download.AppContainer;
import app.download.BookAsyncTask;
import app.download.ShelfActionHandler;

import app.shelf.ShelfActions;
import app.shelf.ShelfFragment;
import app.shelf.ShelfRefreshListener;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Events;
import com.atinternet.tracker.Tracker;

import app.reader2.DismissDialogListener;
import app.reader2.BackgroundTask;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.business.BookDownloadService;
import fr.pelnodex.pubreader.core.preferences.SettingsActivity;

import fts.search.ElementRequest;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import app.annotation.ShelfDispatcher;
import app.annotation.AnnotationSyncTask;
import app.annotation.ConfigStore;

import app.model.Book;
import app.model.BookShelf;
import app.model.DownloadStatus;
import app.model.SyncedBook;
import app.model.User;

import app.shelf2.ConfirmDownloadListener;
import app.shelf2.SwitchUserListener;
import app.shelf2.BookSyncReceiver;
import app.shelf2.BookOpenCallback;
import app.shelf2.ShelfSyncReceiver;

import drawer.MenuEntry;
import drawer.MenuItemEntry;
import drawer.MenuHeaderEntry;

import app.purge.PurgeDialogFragment;

import app.storage.PurgeCallback;

import app.dispatch.ImageLoader;

import app.util.MediaUtils;

import app.util2.AppUtils;

import app.util3.AccountPrefs;

import app.receiver.ReceiverRegistry;

/**
 * Acts as both the shelf's action sink (ShelfActions) and its listener (ShelfListener); the drawer
 * entries come from createMenuItems and are handled by selectItem through matching numeric ids.
 */
public class ShelfActivity extends DrawerMenuActivity implements ShelfActions, ShelfListener {
    public static final int DEFAULT_CODE = 0;
    /**
     * Built in onCreate with this activity. Its target is read back as the current account name
     * when the reader returns a cross-resource result.
     */
    public BookRepository bookStore;
    /**
     * Dispatcher over bookStore, handed to every ShelfFragment as its downloadController in
     * onStart, createContentFragment and showShelf, so each fragment drives downloads through the
     * same instance.
     */
    public ShelfDispatcher shelfPresenter;
    /**
     * Created in onCreate with mode 2, registered in onResume for the sync start, stop and fail
     * actions and unregistered in onPause.
     */
    public ShelfSyncReceiver syncReceiver;
    /**
     * Set through setRefreshListener and used to reach the shelf fragment's refresh spinner;
     * onRefresh clears it, and setBusy and showShelf check it for null before use.
     */
    public ShelfRefreshListener refreshCallback;
    /**
     * Holds the background loader started by onCreate when there is no session; onPause drops the
     * reference while the thread is still alive.
     */
    public Thread loadThread;
    /**
     * Reset to false just before the loader starts and raised by onPause; the thread is not
     * stopped here, only this flag changes.
     */
    public boolean loadCancelled;
    /**
     * showShelf clears this only when it is called with the demo account name "userdemopubreader".
     */
    public boolean demoModePending;
    /**
     * Final receivers built with the activity, each with its own mode number; this one and the
     * media one are registered in onResume and removed in onPause.
     */
    public final ShelfSyncReceiver unauthorizedReceiver = new ShelfSyncReceiver(this, 0);
    public final ShelfSyncReceiver mediaMountedReceiver = new ShelfSyncReceiver(this, 1);
    /**
     * Registered in onCreate and removed in onDestroy, so it stays active while the activity is
     * paused; unregistering a receiver that is not registered throws IllegalArgumentException, so
     * the pairing must stay intact.
     */
    public final ActionReceiver connectivityReceiver = new ActionReceiver(2);
    /**
     * Instance field, so the storage-format scan in onCreate runs once per activity instance; a
     * recreated activity scans again.
     */
    public boolean updatesChecked = false;
    /**
     * Cleared at the start of URI handling in onCreate; showShelf reads it to open or offer a
     * download for that book, then resets it.
     */
    public String pendingBookId = null;

    /*
     * Signs in again with the stored token, or with the account manager password.
     */
    public static void loginWithAccount(final ShelfActivity activity, final String selectedLinkRule) {
        // A null account name does nothing at all: no dialog is shown and no login starts.
        if (selectedLinkRule != null) {
            // The dialog is shown first and passed into the ConfigStore callback (with 15 and
            // false), so whichever login call runs receives it.
            final ProgressDialog progressDialog = AccountPrefs.showProgressDialog
                    (activity, activity.getString(R.string.shelf_auth_dialog_login_in_progress));
            final ConfigStore endOpenBookRunnable = new ConfigStore(activity,
                    progressDialog, 15, false);
            // The result is dereferenced without a null check, so loadUserData must return an
            // object for any account name passed here.
            final User user = AppContainer.config.loadUserData(selectedLinkRule);

            // A non-empty stored email selects login with the email and the last open date;
            // otherwise the password is fetched from the platform AccountManager.
            if (!TextUtils.isEmpty(user.email)) {
                AppContainer.settings.login
                        (selectedLinkRule, user.email, user.lastOpenDate, endOpenBookRunnable);
            } else {
                // The account type string must match the one used when the account was added, or
                // getPassword finds no account; a null password is passed on unchanged.
                final Account account = new Account(selectedLinkRule, "ean3133091123925.com.bordasnathan.bibliomanuels");
                final String password = AccountManager.get(activity)
                        .getPassword(account);
                AppContainer.settings.loginWithAccount(selectedLinkRule, password,
                        null, endOpenBookRunnable);
            }
        }
    }

    @Override
    public final void setRefreshListener(final ShelfRefreshListener refreshListener) {
        // A later call replaces any earlier listener; there is only one slot.
        refreshCallback = refreshListener;

    }

    @Override
    public final void onRefresh() {
        // A download that succeeds refreshes the shelf and clears the callback; the pause that
        // follows (opening the book) finds none until the next resume.
        if (refreshCallback == null) {
            return;
        }
        // Stops the spinner and asks the dispatcher to refresh for the account held in its
        // repository's target, with true as the second argument.
        final ShelfFragment shelfFragment = refreshCallback.shelf;
        shelfFragment.swipeRefreshLayout.setRefreshing(false);
        final ShelfDispatcher dispatcher = shelfFragment.downloadController;
        dispatcher.refreshShelf((String) ((BookRepository) dispatcher.secondary).target, true);
        // Clearing hasMenu and then the callback makes a second onRefresh before the next
        // setRefreshListener return early.
        shelfFragment.hasMenu = false;
        refreshCallback = null;
    }


    @Override
    public final void onActivityResult(final int requestCode, final int resultCode,
                                          final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled; the reader is started with code 1 below, so its results
        // arrive here and can chain. Result 400 jumps to another book, result 500 opens a recent
        // one.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 400:
                        // data is used without a null check, so result 400 must come with an
                        // intent carrying the book id and folio extras.
                        final String bookId = data
                                .getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_BOOK_ID");
                        final String targetFolio = data
                                .getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_FOLIO");

                        final String accountName = (String) bookStore.target;
                        final BookRepository repository = (BookRepository) shelfPresenter.secondary;
                        // The book is looked up in the dispatcher's repository, the same one
                        // passed to it in onCreate.
                        final Book book = repository.findBookById(bookId);
                        // Tracking runs only when cookie consent allows it: one click.action event
                        // with the sanitized title and isbn of the destination book, sent at once
                        // by dispatch().
                        if (MediaUtils.isCookiesAllowed(this)) {
                            final Tracker defaultTracker = ATInternet.getInstance().getDefaultTracker();
                            final Events events = defaultTracker.Events();
                            final AbstractMap map = new ElementRequest(10);
                            map.put("click", "lien-cross-ressources");
                            map.put("manuel_destination", MediaUtils.sanitizeName(book.title));
                            map.put("ean_destination", MediaUtils.sanitizeName(book.isbn));
                            events.add("click.action", map);
                            defaultTracker.dispatch();
                        }

                        // The stored per-account copy of the book supplies the path handed to the
                        // reader, together with the target folio and the "cross-ressources" source
                        // tag.
                        final SyncedBook syncedBook = AppContainer.readerPrefs.loadUserBook(bookId, accountName);
                        final Intent readerIntent = ReaderActivity.createIntent(this, bookId, accountName,
                                androidx.appcompat.app.a_2.M(getApplicationContext(), syncedBook).getPath(), null, null,
                                targetFolio, "cross-ressources", true);
                        readerIntent.setFlags(536870912);
                        // Started with request code 1 again, so a further jump from the new reader
                        // also lands in this switch.
                        startActivityForResult(readerIntent, 1);

                        // The repository entry must be a SyncedBook for this cast to succeed; its
                        // access date is stamped, saved, and the repository is notified so the
                        // shelf shows the change.
                        final SyncedBook openedBook = (SyncedBook) book;
                        openedBook.lastAccessDate = new Date();
                        AppContainer.readerPrefs.saveUserBook(openedBook);
                        repository.notifyBookChanged(openedBook);

                        final boolean authenticated = AppContainer.settings.isAuthenticated();
                        final boolean demoMode = AppContainer.settings.isDemoAccount();
                        // The last-read collection is updated only for a signed-in account that is
                        // not the demo account.
                        if (authenticated && !demoMode) {
                            // Keep only the five most recently read books in the collection
                            final BookShelf lastReadShelf = repository.findSectionById("last_read_collection");
                            if (lastReadShelf != null) {
                                // moveItem with index 0 puts the book first; if that makes six
                                // entries, index 5 is the oldest and is removed. Example: five
                                // books plus a newly opened one gives indices 0..5, and the one at
                                // 5 goes. Only one entry is removed per call.
                                repository.moveItem(0, book, lastReadShelf);
                                final ArrayList shelfBooks = lastReadShelf.books;
                                if (shelfBooks.size() > 5) {
                                    repository.removeItem((Book) shelfBooks.get(5), lastReadShelf);
                                }
                            }
                        }

                        break;

                    case 500:
                        // Requests two recent books and opens the second, at index 1; the list
                        // must therefore hold at least two.
                        shelfPresenter.openBookOrShowLimit((Book) bookStore.getRecentBooks(2).get(1),
                                this, "cross-ressources");

                        break;
                }

                break;
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        ((ArrayList) AppContainer.settings.target).add(this);

        // Created before super.onCreate so that anything the superclass calls back into, such as
        // createContentFragment, finds a non-null dispatcher.
        bookStore = new BookRepository(this);
        shelfPresenter = new ShelfDispatcher(this, bookStore);

        super.onCreate(savedInstanceState);

        // Created after super.onCreate but before onResume registers it; mode 2 sets it apart from
        // the two receivers made with 0 and 1.
        syncReceiver = new ShelfSyncReceiver(this, 2);

        final IntentFilter intentFilterNetwork = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        ReceiverRegistry.register(this, connectivityReceiver, intentFilterNetwork);

        // Collects books stored in format version 0 or below that finished downloading and whose
        // file from a_2.L still exists, and passes them to one ReaderTask.
        if (!updatesChecked) {
            final Collection<Book> books = AppContainer.library.loadAllBooks();
            final ArrayList<Book> downloadedBooks = new ArrayList<>();

            for (final Book book : books) {
                if (book.storageFormatVersion < 1
                        && book.downloadStatus
                        .equals(DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL)
                        && androidx.appcompat.app.a_2.L(this, book.isbn, book.isOnSdCard())
                        .exists()) {
                    downloadedBooks.add(book);
                }
            }

            if (!downloadedBooks.isEmpty()) {
                // toArray allocates a right-sized array when the list is larger than the one
                // given. Example: three matches yield a new Book[3], one match fills the supplied
                // Book[1].
                new ReaderTask(this).execute(downloadedBooks
                        .toArray(new Book[1]));
            }

            // Set even when nothing matched, so the scan is not repeated for this instance.
            updatesChecked = true;
        }

        final Intent receivedIntent = getIntent();
        final Uri uri = receivedIntent.getData();

        // Cleared before routing, so a value left from an earlier launch is never reused.
        pendingBookId = null;
        // Dispatches on the URI host: "clean", "openBookFromWidget", "openBook",
        // "openBookFromENT", and "connect" or "importSD"; any other host falls through without
        // action.
        if (uri != null) {
            final String domain = uri.getHost();
            // Collects books not on the SD card whose file from a_2.M exists; if any are found
            // they go to downloadAll, otherwise the two import locations are checked.
            if (TextUtils.equals(domain, "clean")) {
                final Collection<Book> books = AppContainer.library.loadAllBooks();
                final ArrayList<Book> downloadedBooks = new ArrayList<>();
                if (books != null) {
                    for (final Book book : books) {
                        final File bookFile = androidx.appcompat.app.a_2.M(this, book);
                        if (!book.isOnSdCard() && bookFile.exists()) {
                            downloadedBooks.add(book);
                        }
                    }

                    if (!downloadedBooks.isEmpty()) {
                        shelfPresenter.downloadAll(downloadedBooks);
                    } else {
                        final File dir = Environment
                                .getExternalStoragePublicDirectory("import_jdp");

                        final File[] emulDir = androidx.appcompat.app.a_2.U(dir);
                        // The test depends on the API level: from Q on only the directory's
                        // existence counts, below Q a non-null, non-empty array from a_2.U is
                        // required. Example: on API 28 an empty array makes the condition true, so
                        // the second location is tried.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                ? !dir.exists()
                                : emulDir == null || emulDir.length <= 0) {
                            final File moveDir = androidx.appcompat.app.a_2.a0(this);

                            final File[] movedEmulDir = androidx.appcompat.app.a_2.U(moveDir);
                            // The same test is applied to the second location; only when both fail
                            // does the toast appear and the method return.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                    ? !moveDir.exists()
                                    : movedEmulDir == null || movedEmulDir.length <= 0) {
                                AppUtils.showToast(this,
                                        getString(R.string.purge_protocol_no_books));
                                // The return only skips the BackgroundTask below; nothing else in
                                // onCreate follows the URI branch.
                                return;
                            }
                        }

                        // Runs when either location passed its test.
                        new BackgroundTask(1, this)
                                .execute(new Void[0]);
                    }
                } else {
                    AppUtils.showToast(this,
                            getString(R.string.purge_protocol_no_books));
                }
            }
            else if (TextUtils.equals(domain, "openBookFromWidget")) {
                // An empty last path segment finishes the activity at once, since there is no book
                // to open.
                final String bookId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(bookId)) {
                    finish();
                } else {
                    final String currentAccount = AppContainer.settings.getAuthenticatedAccountName();
                    // The shelf is filtered only when a session exists and is not still loading.
                    if (AppContainer.settings.isAuthenticated()
                            && !AppContainer.settings.loading) {
                        shelfPresenter.filterCollections(AppContainer.settings.getAuthenticatedAccountName());
                    }

                    if (!TextUtils.isEmpty(bookId)) {
                        final SyncedBook book = AppContainer.readerPrefs.loadUserBook
                                (bookId, currentAccount);
                        // A stored and locked book is opened or offered for download at once;
                        // otherwise the activity waits for a sync broadcast to supply the book.
                        if (book != null && book.locked) {
                            final File bookFile = androidx.appcompat.app.a_2.L(this, book.isbn, book.isOnSdCard());
                            if (bookFile.exists()) {
                                // Starts as UNKNOWN and is replaced from the download service
                                // state. Inside this branch the file has just been seen to exist,
                                // so SUCCESS and unlisted states both resolve to SUCCESSFUL.
                                DownloadStatus status = DownloadStatus.DOWNLOAD_STATUS_UNKNOWN;
                                switch (BookDownloadService.getStatus(book.id)) {
                                    case SUCCESS:
                                        if (bookFile.exists() || book.isOnSdCard()) {
                                            status = DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL;
                                        }
                                        break;
                                    case FAILED:
                                        status = DownloadStatus.DOWNLOAD_STATUS_FAILED;
                                        break;
                                    case RUNNING:
                                        status = DownloadStatus.DOWNLOAD_STATUS_RUNNING;
                                        break;
                                    case PENDING:
                                        status = DownloadStatus.DOWNLOAD_STATUS_PENDING;
                                        break;
                                    default:
                                        if (bookFile.exists() || book.isOnSdCard()) {
                                            status = DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL;
                                        }
                                        break;
                                }

                                book.setDownloadStatus(status);

                                // When isDownloaded reports true the user is asked whether to
                                // update first, with ConfirmDownloadListener modes 1 (update) and
                                // 2 (later); offline, only a toast is shown.
                                if (book.isDownloaded(this)) {
                                    if (AppUtils.isNetworkAvailable(this)) {
                                        new AlertDialog.Builder(this)
                                                .setTitle(R.string.shelf_dialog_confirm_book_update_title)
                                                .setMessage(R.string.shelf_dialog_confirm_book_update_message)
                                                .setPositiveButton(R.string.shelf_dialog_confirm_book_update_message_update,
                                                        new ConfirmDownloadListener(this, book, 1))
                                                .setNegativeButton(
                                                        R.string.shelf_dialog_confirm_book_update_message_later,
                                                        new ConfirmDownloadListener(this, book, 2))
                                                .show();
                                    } else {
                                        AppUtils.showToast(this,
                                                getString(R.string.shelf_error_start_download_no_network));
                                    }
                                } else {
                                    // The "openBookFromWidget" tag is passed for tracking and the
                                    // dispatcher chooses between opening and the limit message.
                                    shelfPresenter.openBookOrShowLimit(book, this, "openBookFromWidget");
                                }
                            } else {
                                // With no file on disk a download is offered, but only when the
                                // network is available.
                                if (AppUtils.isNetworkAvailable(this)) {
                                    confirmDownload(book);
                                } else {
                                    AppUtils.showToast(this,
                                            getString(R.string.shelf_error_start_download_no_network));
                                }
                            }
                        } else {
                            // Listens for sync start, stop and fail; BookSyncReceiver gets the
                            // book id and account so it can act once sync completes, and
                            // setBusy(true) marks the wait.
                            final IntentFilter bookSyncIntentFilter = new IntentFilter();
                            bookSyncIntentFilter
                                    .addAction("ean3133091123925.com.bordasnathan.bibliomanuels.sync.start");
                            bookSyncIntentFilter
                                    .addAction("ean3133091123925.com.bordasnathan.bibliomanuels.sync.stop");
                            bookSyncIntentFilter
                                    .addAction("ean3133091123925.com.bordasnathan.bibliomanuels.sync.fail");

                            final BookSyncReceiver syncReceiver = new BookSyncReceiver
                                    (this, bookId, currentAccount, 0);
                            ReceiverRegistry.register(this, syncReceiver, bookSyncIntentFilter);
                            setBusy(true);
                        }
                    }
                }
            }
            else if (TextUtils.equals(domain, "openBook")) {
                final String bookId = uri.getLastPathSegment();

                String cfi = null;
                String idref = null;
                String folio = null;
                String token = null;
                String userToken = null;
                String userName = null;
                String userPassword = null;

                if (!TextUtils.isEmpty(uri.getQuery())) {
                    // The query is a Base64-encoded list of key=value pairs joined by '&'
                    try {
                        // Flag 0 is Base64.DEFAULT. Malformed Base64 throws
                        // IllegalArgumentException before any pair is read, so every value stays
                        // null and the checks below end the flow.
                        final String query = new String(Base64.decode(uri.getQuery(), 0));
                        final String[] params = query.split("&");
                        for (final String param : params) {
                            // Parts without '=' are skipped, and the split is at the first '=', so
                            // values may contain '='. Example: "cfi=a=b" gives key "cfi", value
                            // "a=b". Repeated keys keep the last value; unknown keys are ignored.
                            final int index = param.indexOf('=');
                            if (index < 0) {
                                continue;
                            }
                            final String key = param.substring(0, index);
                            final String value = param.substring(index + 1);

                            switch (key) {
                                case "cfi": {
                                    cfi = value;
                                    break;
                                }
                                case "idref": {
                                    idref = value;
                                    break;
                                }
                                case "folio": {
                                    folio = value;
                                    break;
                                }
                                case "accessToken": {
                                    token = value;
                                    break;
                                }
                                case "userToken": {
                                    userToken = value;
                                    break;
                                }
                                case "userName": {
                                    userName = value;
                                    break;
                                }
                                case "userPassword": {
                                    userPassword = value;
                                    break;
                                }
                            }
                        }
                    } catch (IllegalArgumentException e) {
                    }
                }

                // A book id and either a user name or a user token are required; otherwise the
                // activity finishes.
                if (TextUtils.isEmpty(bookId) ||
                        (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userToken))) {
                    finish();
                } else {
                    final ProgressDialog progressDialog = AccountPrefs.showProgressDialog
                            (this, getString(R.string.shelf_auth_dialog_login_in_progress));

                    // Picks the tracking tag: token alone gives "openbookticketcas", name with
                    // accessToken gives "openbooktoken", name with password gives
                    // "openbookloginauto". A name with neither leaves "" and none of the login
                    // branches below runs.
                    String loginTag = "";
                    if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userPassword) && !TextUtils.isEmpty(userToken)) {
                        loginTag = "openbookticketcas";
                    } else if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token)) {
                        loginTag = "openbooktoken";
                    } else if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPassword)) {
                        loginTag = "openbookloginauto";
                    }

                    // The callback carries the dialog, host, tag, book id and reader position
                    // (idref, cfi, folio) so the book can be opened at that spot once login ends.
                    final BookOpenCallback endOpenBookRunnable = new BookOpenCallback(this,
                            progressDialog, domain, loginTag,
                            bookId, false, idref, cfi, folio, false);
                    // Token only: offline, the already signed-in account is reused with its stored
                    // AccountManager password; online, the token is exchanged through
                    // requestToken.
                    if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userPassword) && !TextUtils.isEmpty(userToken)) {
                        if (!AppUtils.isNetworkAvailable(this)) {
                            final String account = AppContainer.settings.getAuthenticatedAccountName();
                            final Account accounts = new Account(account, "ean3133091123925.com.bordasnathan.bibliomanuels");
                            final String passwordAccounts = AccountManager.get(this).getPassword(accounts);
                            AppContainer.settings.loginWithAccount(account, passwordAccounts, null, endOpenBookRunnable);
                        } else {
                            AppContainer.settings.requestToken(userToken, null, endOpenBookRunnable);
                        }
                    } else if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token)) {
                        // A name with an access token is checked before a password, so if both are
                        // present the token path wins. The name is Base64-decoded and decrypted
                        // with the key from buildBaseKey; any failure shows an error and finishes.
                        try {
                            String secretKey = AccountPrefs.buildBaseKey();
                            String account = new String(AccountPrefs.decryptAes
                                    (secretKey, Base64.decode(userName, Base64.DEFAULT)));
                            AppContainer.settings.login(account, token, null, endOpenBookRunnable);
                        } catch (Exception e) {
                            Toast.makeText(this, R.string.shelf_auth_error_unknown_error, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPassword)) {
                        // Both the name and password are decrypted with the same key; any
                        // exception in decoding or decryption shows the error and finishes.
                        try {
                            String secretKey = AccountPrefs.buildBaseKey();
                            String account = new String(AccountPrefs.decryptAes
                                    (secretKey, Base64.decode(userName, Base64.DEFAULT)));
                            String password = new String(AccountPrefs.decryptAes
                                    (secretKey, Base64.decode(userPassword, Base64.DEFAULT)));
                            AppContainer.settings.loginWithAccount(account, password, null, endOpenBookRunnable);
                        } catch (Exception e) {
                            Toast.makeText(this, R.string.shelf_auth_error_unknown_error, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }
            }
            else if (TextUtils.equals(domain, "openBookFromENT")) {
                final String bookId = uri.getLastPathSegment();

                // Without a query nothing happens and the activity stays on the shelf.
                if (!TextUtils.isEmpty(uri.getQuery())) {
                    boolean download = false;
                    String token = null;
                    String source = null;

                    try {
                        final String query = new String(Base64.decode(uri.getQuery(), 0));
                        final String[] params = query.split("&");
                        for (final String param : params) {
                            final int index = param.indexOf('=');
                            if (index < 0) {
                                continue;
                            }
                            final String key = param.substring(0, index);
                            final String value = param.substring(index + 1);

                            switch (key) {
                                case "userToken": {
                                    token = value;
                                    break;
                                }
                                case "source": {
                                    source = value;
                                    break;
                                }
                                case "download": {
                                    // parseBoolean yields true only for "true" in any letter case;
                                    // any other value or a missing key leaves false.
                                    download = Boolean.parseBoolean(value);
                                    break;
                                }
                            }
                        }
                    } catch (IllegalArgumentException e) {
                    }

                    // The token is required; a bad Base64 query leaves it null and finishes the
                    // activity.
                    if (TextUtils.isEmpty(token)) {
                        finish();
                    } else {
                        if (!AppUtils.isNetworkAvailable(this)) {
                            // Offline, a dialog names the source from the query (null when absent)
                            // instead of trying to log in.
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.shelf_token_with_ean_error_title)
                                    .setMessage(getString(R.string.shelf_token_with_ean_error_message, source))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        } else {
                            final ProgressDialog progressDialog = AccountPrefs.showProgressDialog
                                    (this, getString(R.string.shelf_auth_dialog_login_in_progress));

                            // The book id is passed both to the callback (with true) and to
                            // requestToken, and the download flag decides whether the book is
                            // downloaded after login.
                            final BookOpenCallback endOpenBookRunnable = new BookOpenCallback(this,
                                    progressDialog, domain, "openbookticketcas",
                                    bookId, true, null, null, null, download);
                            AppContainer.settings.requestToken(token, bookId, endOpenBookRunnable);
                        }
                    }
                }
            }
            else if (TextUtils.equals(domain, "connect") || TextUtils.equals(domain, "importSD")) {
                // Here the last path segment is not a book id: it feeds buildSecretFromInput as
                // the decryption key input, and the callback receives null for the book.
                final String bookId = uri.getLastPathSegment();

                if (!TextUtils.isEmpty(uri.getQuery())) {
                    String token = null;
                    String userName = null;
                    String userPassword = null;

                    try {
                        final String query = new String(Base64.decode(uri.getQuery(), 0));
                        final String[] params = query.split("&");
                        for (final String param : params) {
                            final int index = param.indexOf('=');
                            if (index < 0) {
                                continue;
                            }
                            final String key = param.substring(0, index);
                            final String value = param.substring(index + 1);

                            switch (key) {
                                case "accessToken": {
                                    token = value;
                                    break;
                                }
                                case "userName": {
                                    userName = value;
                                    break;
                                }
                                case "userPassword": {
                                    userPassword = value;
                                    break;
                                }
                            }
                        }
                    } catch (IllegalArgumentException e) {
                    }

                    // Same tag choice as in openBook without the token-only case.
                    String loginTag = "";
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token)) {
                        loginTag = "openbooktoken";
                    } else if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPassword)) {
                        loginTag = "openbookloginauto";
                    }

                    final ProgressDialog progressDialog = AccountPrefs.showProgressDialog
                            (this, getResources()
                                    .getString(R.string.shelf_auth_dialog_login_in_progress));

                    final BookOpenCallback endOpenBookRunnable = new BookOpenCallback(this,
                            progressDialog, domain, loginTag,
                            null, false, null, null, null, false);
                    // Unlike openBook, a name with a password is checked before a name with a
                    // token. On failure the session is logged out and the dialog dismissed, but
                    // the activity stays open.
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPassword)) {
                        try {
                            String secretKey = AccountPrefs.buildSecretFromInput(bookId);
                            String account = new String(AccountPrefs.decryptAes
                                    (secretKey, Base64.decode(userName, Base64.DEFAULT)));
                            String password = new String(AccountPrefs.decryptAes
                                    (secretKey, Base64.decode(userPassword, Base64.DEFAULT)));
                            AppContainer.settings.loginWithAccount(account, password, null, endOpenBookRunnable);
                        } catch (Exception e) {
                            Toast.makeText(this, R.string.shelf_auth_error_unknown_error, Toast.LENGTH_LONG).show();
                            AppContainer.settings.logout();
                            progressDialog.dismiss();
                        }
                    } else if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token)) {
                        try {
                            String secretKey = AccountPrefs.buildSecretFromInput(bookId);
                            String account = new String(AccountPrefs.decryptAes
                                    (secretKey, Base64.decode(userName, Base64.DEFAULT)));
                            AppContainer.settings.login(account, token, null, endOpenBookRunnable);
                        } catch (Exception e) {
                            Toast.makeText(this, R.string.shelf_auth_error_unknown_error, Toast.LENGTH_LONG).show();
                            AppContainer.settings.logout();
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        } else {
            // No session yet: start the background loader
            if (!AppContainer.settings.isAuthenticated() && !AppContainer.settings.loading) {
                // loadCancelled is reset just before start so a cancellation raised by an earlier
                // onPause does not affect this run.
                loadThread = new Thread(new androidx.activity.ActivityTask(13, this));

                loadCancelled = false;
                loadThread.start();
            } else {
                // With a session, or one still loading, the shelf is filtered for the signed-in
                // account and the busy state is cleared.
                shelfPresenter.filterCollections(AppContainer.settings.getAuthenticatedAccountName());
                setBusy(false);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate; the
        // session's listener list is cleaned after.
        unregisterReceiver(connectivityReceiver);

        super.onDestroy();

        ((ArrayList) AppContainer.settings.target).remove(this);
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        // Stored first so later getIntent calls in showShelf and createContentFragment see the new
        // data. URI routing lives in onCreate, so this method does not route it.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Only a live loader is flagged as cancelled; the reference is dropped either way while it
        // runs, and the thread keeps running.
        if (loadThread != null) {
            if (loadThread.isAlive()) {
                loadCancelled = true;
                loadThread = null;
            }
        }

        // The three receivers registered in onResume are removed here, keeping each register and
        // unregister in the same pair of callbacks.
        unregisterReceiver(unauthorizedReceiver);
        unregisterReceiver(syncReceiver);
        unregisterReceiver(mediaMountedReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Refreshes the shelf on every resume once a session exists and has finished loading.
        if (AppContainer.settings.isAuthenticated()) {
            if (!AppContainer.settings.loading) {
                shelfPresenter.filterCollections(AppContainer.settings.getAuthenticatedAccountName());
                setBusy(false);
            }
        }

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ean3133091123925.com.bordasnathan.bibliomanuels.sync.start");
        intentFilter.addAction("ean3133091123925.com.bordasnathan.bibliomanuels.sync.stop");
        intentFilter.addAction("ean3133091123925.com.bordasnathan.bibliomanuels.sync.fail");
        // Registered again on each resume because onPause removed it.
        ReceiverRegistry.register(this, syncReceiver, intentFilter);

        final IntentFilter mediaMountedIntentFilter = new IntentFilter(
                Intent.ACTION_MEDIA_MOUNTED);
        // ACTION_MEDIA_MOUNTED intents carry a file: URI, and a filter with no data scheme does
        // not match intents that carry data.
        mediaMountedIntentFilter.addDataScheme("file");
        mediaMountedIntentFilter.setPriority(1000);
        ReceiverRegistry.register(this, mediaMountedReceiver, mediaMountedIntentFilter);

        final IntentFilter unauthorizationIntentFilter = new IntentFilter(
                "ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_WEBSERVICE_UNAUTHORIZED");
        // Receives the webservice-unauthorized broadcast only while the activity is resumed.
        ReceiverRegistry.register(this, unauthorizedReceiver, unauthorizationIntentFilter);
    }

    @Override
    public final void onStart() {
        // Re-attaches the dispatcher to an existing fragment, such as one restored by the system,
        // before super.onStart starts the fragments.
        if (contentFragment instanceof ShelfFragment) {
            final ShelfFragment shelfFragment = (ShelfFragment) contentFragment;
            shelfFragment.downloadController = shelfPresenter;
        }

        super.onStart();
    }

    @Override
    public final ArrayList<MenuEntry> createMenuItems() {
        final ArrayList<MenuEntry> menuItems = new ArrayList<MenuEntry>();
        // Entry ids 1 to 7 must match the cases in selectItem.
        menuItems.add(new MenuHeaderEntry());
        menuItems.add(MenuItemEntry.create(
                1, R.drawable.menu_param, getString(
                        R.string.shelf_menu_parameters)));
        final AuthSession session = AppContainer.settings;
        // Logout is listed only for a signed-in account other than "userdemopubreader".
        if (session.isAuthenticated()
                && !TextUtils.equals(session.getAuthenticatedAccountName(), "userdemopubreader")) {
            menuItems.add(MenuItemEntry.create(2, R.drawable.menu_disconnect,
                    getString(R.string.shelf_menu_logout)));
        }

        menuItems.add(MenuItemEntry.create(
                3, R.drawable.menu_support, getString(
                        R.string.shelf_menu_support)));
        menuItems.add(MenuItemEntry.create(4, R.drawable.ic_menu_storage,
                getString(R.string.purge_menu_entry)));
        // The switch entries need both the current user and the user stored under
        // pref_last_account_name_for_switch ("" when none) to be non-null, non-demo and of the
        // same non-null profile.
        final String selectedLinkRule = AuthSession.instance.getAuthenticatedAccountName();
        if (!TextUtils.equals(selectedLinkRule, "userdemopubreader")) {
            final User user = AppContainer.config.loadUserData(selectedLinkRule);
            final String lastSwitchSelectedLinkRule = ((Context) AuthSession.instance.context)
                    .getSharedPreferences("authentication_preferences", 0)
                    .getString("pref_last_account_name_for_switch", "");
            final User lastSwitchSelectedLinkRuleUse = AppContainer.config.loadUserData(lastSwitchSelectedLinkRule);

            if (lastSwitchSelectedLinkRuleUse != null && user != null && !user.userDemo && !lastSwitchSelectedLinkRuleUse.userDemo) {
                String lastSwitchProfile = lastSwitchSelectedLinkRuleUse.profile;
                if (lastSwitchProfile != null) {
                    String currentProfile = user.profile;

                    if (currentProfile != null && lastSwitchProfile.equals(currentProfile)) {
                        // Ajout du passage au compte BBM
                        if ("GAR-BBM".equals(user.localLinkRule)
                                && "GAR-IMAN".equals(lastSwitchSelectedLinkRuleUse.localLinkRule)
                                || "GAR-IMAN".equals(user.localLinkRule)
                                && "GAR-BBM".equals(lastSwitchSelectedLinkRuleUse.localLinkRule)) {
                            final String msg = getString(R.string.shelf_menu_bbm);
                            menuItems.add(MenuItemEntry.create(
                                    5, ("GAR-BBM".equals(user.localLinkRule)) ? R.drawable.ic_menu_bbm_selected : R.drawable.ic_menu_bbm, msg));
                        }

                        // Ajout du passage au compte iManuels
                        if ("GAR-IMAN".equals(user.localLinkRule)
                                && "GAR-BBM".equals(lastSwitchSelectedLinkRuleUse.localLinkRule)
                                || "GAR-BBM".equals(user.localLinkRule)
                                && "GAR-IMAN".equals(lastSwitchSelectedLinkRuleUse.localLinkRule)) {

                            final String msg = getString(R.string.shelf_menu_iman);
                            menuItems.add(MenuItemEntry.create(
                                    6, ("GAR-IMAN".equals(user.localLinkRule)) ? R.drawable.ic_menu_im_selected : R.drawable.ic_menu_im_normal, msg));
                        }
                    }
                }
            }

        }
        // About is always last.
        menuItems.add(MenuItemEntry.create(
                7, R.drawable.menu_about, getString(
                        R.string.shelf_menu_about)));
        return menuItems;
    }

    @Override
    public final ShelfFragment createContentFragment() {
        final Intent intent = getIntent();
        // Built the same way as in showShelf: the shared dispatcher plus arguments derived from
        // the current intent.
        final ShelfFragment shelfFragment = new ShelfFragment();
        shelfFragment.downloadController = shelfPresenter;
        shelfFragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
        return shelfFragment;
    }

    @Override
    public final void selectItem(final MenuEntry menuEntry) {
        final int menuId = menuEntry.getId();
        // Used when no session object exists, so the logout message still starts with a blank line
        // pair.
        final String emptyName = "";
        switch (menuId) {
            case 1:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case 2: {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.shelf_menu_logout_title);
                final AuthSession session = AppContainer.settings;
                // The message is the account name, a blank line, then the logout text; the confirm
                // button is handled by DismissDialogListener with mode 3.
                builder.setMessage(new StringBuilder(
                                session != null ? session.getAuthenticatedAccountName() : emptyName).append("\n\n")
                        .append(getString(R.string.shelf_menu_logout_message))
                        .toString());
                builder.setPositiveButton(R.string.yes, new DismissDialogListener(3));
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
            }
            case 3: {
                final String supportUrl = getResources().getString(R.string.support_url);
                // A mailto: support address is split into recipient, subject and body; any other
                // value is passed to a_2.o0 as is.
                if (MailTo.isMailTo(supportUrl)) {
                    final MailTo mailTo = MailTo.parse(supportUrl);
                    startActivity(androidx.appcompat.app.a_2.x0(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody()));
                    break;
                }
                startActivity(androidx.appcompat.app.a_2.o0(supportUrl));
                break;
            }
            case 4: {
                // The purge dialog opens with type 2 only when AccountPrefs.collectBooks finds
                // something; otherwise a dialog says storage is already optimized.
                if (!AccountPrefs.collectBooks(this).isEmpty()) {
                    final Bundle arguments = new Bundle();
                    arguments.putInt("PurgeDialog.EXTRA_TYPE", 2);
                    final PurgeDialogFragment purgeDialog = new PurgeDialogFragment();
                    purgeDialog.setArguments(arguments);
                    purgeDialog.listener = new PurgeCallback(this);
                    purgeDialog.show(getSupportFragmentManager(), ShelfFragment.class.getSimpleName());
                    break;
                }
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_purge_title)
                        .setMessage(R.string.purge_storage_optimized)
                        .setPositiveButton(R.string.ok, null)
                        .show();
                break;
            }
            case 5: {
                // The last-switch user is dereferenced without a null check, so loadUserData must
                // return an object even for "".
                final User lastSwitchUser = AppContainer.config.loadUserData(((Context) AppContainer.settings.context)
                        .getSharedPreferences("authentication_preferences", 0)
                        .getString("pref_last_account_name_for_switch", ""));
                // Confirmation is shown only when the stored switch target is GAR-BBM;
                // SwitchUserListener gets mode 1 here and mode 0 in the GAR-IMAN case.
                if ("GAR-BBM".equals(lastSwitchUser.localLinkRule)) {
                    new AlertDialog.Builder(this)
                            .setTitle(Html.fromHtml(getString(R.string.shelf_dialog_switchuser_title)))
                            .setMessage(Html.fromHtml(getString(R.string.shelf_dialog_switchuser_bbm)))
                            .setPositiveButton(R.string.confirm, new SwitchUserListener(this, lastSwitchUser, 1))
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
                break;
            }
            case 6: {
                final User lastSwitchUser = AppContainer.config.loadUserData(((Context) AppContainer.settings.context)
                        .getSharedPreferences("authentication_preferences", 0)
                        .getString("pref_last_account_name_for_switch", ""));
                if ("GAR-IMAN".equals(lastSwitchUser.localLinkRule)) {
                    new AlertDialog.Builder(this)
                            .setTitle(Html.fromHtml(getString(R.string.shelf_dialog_switchuser_title)))
                            .setMessage(Html.fromHtml(getString(R.string.shelf_dialog_switchuser_iman)))
                            .setPositiveButton(R.string.confirm, new SwitchUserListener(this, lastSwitchUser, 0))
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
                break;
            }
            case 7:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public final void setBusy(final boolean busy) {
        // Offline, the spinner is stopped and hasMenu cleared whatever busy says; online, the flag
        // is passed on with the chosen account.
        if (!AppUtils.isNetworkAvailable(this)) {
            if (refreshCallback != null) {
                final ShelfFragment shelfFragment = refreshCallback.shelf;
                shelfFragment.swipeRefreshLayout.setRefreshing(false);
                shelfFragment.hasMenu = false;
            }
        } else {
            final SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            final String accountName = preferences.getString(
                    "chosen_account", null);
            // A missing or empty "chosen_account" preference gives a null account rather than an
            // Account with an empty name.
            final Account account = !TextUtils.isEmpty(accountName) ? new Account(
                    accountName, "ean3133091123925.com.bordasnathan.bibliomanuels") : null;

            n_2.h(account, busy);
        }
    }


    public final void confirmDownload(final SyncedBook book) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.shelf_dialog_confirm_book_download_title);
        builder.setMessage(R.string.shelf_dialog_confirm_book_download_message);
        // Yes starts ConfirmDownloadListener in mode 0; No just closes the dialog.
        builder.setPositiveButton(R.string.yes, new ConfirmDownloadListener(this, book, 0));
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    public final void openBookWithDownload(SyncedBook book, boolean download) {
        // Passes a ShelfActionHandler with mode 2 as the completion handler, false for the third
        // argument, the caller's download flag, and null for the last.
        shelfPresenter.downloadBook(book, new ShelfActionHandler(2, this), false, download, null);
    }

    public final void showShelf(final String localLinkRule) {
        // The old fragment is set to refreshing and its active downloads are cleared before it is
        // replaced.
        if (refreshCallback != null) {
            final ShelfFragment shelf = refreshCallback.shelf;
            shelf.swipeRefreshLayout.setRefreshing(true);
            shelf.activeDownloads.clear();
            shelf.hasMenu = false;
        }

        Intent intent = getIntent();

        final ShelfFragment shelfFragment = new ShelfFragment();
        shelfFragment.downloadController = shelfPresenter;
        shelfFragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
        contentFragment = shelfFragment;

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, contentFragment, "container");
        // commitAllowingStateLoss lets the replacement go through even after the state has been
        // saved, at the cost that it may not be restored with that state.
        transaction.commitAllowingStateLoss();

        setBusy(true);
        shelfPresenter.filterCollections(AppContainer.settings.getAuthenticatedAccountName());
        final ArrayList<MenuEntry> menuItems = createMenuItems();
        // The existing list is refilled in place because the drawer adapter holds that same
        // object; replacing the field would leave the adapter showing stale entries.
        this.menuItems.clear();
        this.menuItems.addAll(menuItems);
        menuAdapter.notifyDataSetChanged();

        if (demoModePending && TextUtils.equals(localLinkRule, "userdemopubreader")) {
            demoModePending = false;
        }

        // A book requested before login is handled now: opened when its file exists, otherwise
        // offered for download when online.
        if (pendingBookId != null) {
            final SyncedBook book = AppContainer.readerPrefs.loadUserBook
                    (pendingBookId, AppContainer.settings.getAuthenticatedAccountName());
            if (book != null) {
                if (androidx.appcompat.app.a_2.L(this, book.isbn, book.isOnSdCard()).exists()) {
                    // Tracking uses the launch host: the widget and ENT hosts pass their own
                    // names, any other host passes "openbook".
                    String trackingScreen = "openbook";
                    Intent intent2 = getIntent();
                    if (intent2 != null && intent2.getData() != null) {
                        String currentUri = intent2.getData().getHost();
                        switch (currentUri) {
                            case "openBookFromWidget": {
                                trackingScreen = "openBookFromWidget";
                                break;
                            }
                            case "openBookFromENT": {
                                trackingScreen = "openBookFromENT";
                                break;
                            }
                        }
                    }

                    shelfPresenter.openBookOrShowLimit(book, this, trackingScreen);
                } else {
                    if (AppUtils.isNetworkAvailable(this)) {
                        confirmDownload(book);
                    } else {
                        AppUtils.showToast(this,
                                getString(R.string.shelf_error_start_download_no_network));
                    }
                }
            }

            // Cleared whether or not the book was found, so it is acted on at most once.
            pendingBookId = null;
        }
    }

    public final void startBookDownload(final Book book) {
        final ShelfDispatcher dispatcher = shelfPresenter;
        // The AnnotationSyncTask (15, false) is wrapped with the dispatcher, SD-card flag and book
        // in an AuthSession that the ImageLoader below receives.
        final AnnotationSyncTask callback = new AnnotationSyncTask(this, book, 15, false);
        final boolean onSdCard = book.isOnSdCard();
        final AuthSession session = new AuthSession(dispatcher, onSdCard, book, callback);
        // The book task is started before the download counts are sent with the ImageLoader in
        // mode 7.
        new BookAsyncTask(dispatcher, book).execute(new Void[0]);
        dispatcher.sendDownloadCounts(book, new ImageLoader(dispatcher, book, session, 7));
    }

}
