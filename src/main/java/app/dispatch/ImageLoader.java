/*
 * Bundles several unrelated callbacks into one class, with the variant field choosing the
 * behaviour and the untyped slots first, second and third holding objects specific to that
 * variant. One role wraps a TypedArray and its Context, so colour and drawable attributes resolve
 * through AppCompatResources before falling back to the array. Another handles a login result: it
 * adds or updates the account, writes authentication flags to shared preferences, refreshes each
 * shelf activity and forwards the result to the caller's callback. The ResultListener role does
 * one of three things: merges fetched user-book data into a book, unlocks a book after a status
 * check, or unlocks listed books and counts down a latch.
 */
package app.dispatch;

import app.reader4.ImportExportDialogListener;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;

import app.annotation.ShelfDispatcher;
import app.api.ApiClient;
import app.api.DownloadCounterBody;
import app.api.ResultListener;
import app.api.StatusCallback;
import app.callbacks2.ClickCallback;

import app.di.AuthCallback;
import app.di.AuthError;
import app.di.AuthSession;
import app.di.AuthSource;

import app.model.Book;
import app.model.DownloadStatus;
import app.model.SyncedBook;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import app.download.AppContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import app.util2.AppUtils;
import app.util3.AccountPrefs;

import org.json.JSONArray;

import app.shelf.view.BookRepository;

/**
 * A single class whose behaviour is picked by variant. first, second and third hold different
 * types in each variant, so a method called on the wrong variant fails with a ClassCastException.
 * Variant 1: login result (third the session, second the caller's callback; first is not read).
 * Variant 6: the user's books fetched for a book (first the book, second the activity,
 * third the shelf presenter). Variant 7: a book's state checked (first the book, second the
 * session to refresh, third the shelf presenter). Other variants (counters of several books):
 * first the book ids, second the user id, third a latch. Variant 9: the reader's page history,
 * first the current page request, second the previous one (null when there is none), third the
 * listener told of page changes. Variant 11: the end of one slideshow's slide walk (first the
 * slides, second the next step, third the slide sync). Variant 4 (obtain): styled attributes, first
 * the context, second the TypedArray.
 */
public final class ImageLoader implements AuthCallback,
						ResultListener,
						ClickCallback {

    /* Selects which of the merged behaviours this instance provides. */
    public final int variant;
    /**
     * The constructor and the variant decide what each slot holds, so the casts in every method
     * depend on the instance being built for the matching variant.
     */
    public Object first;
    public Object second;
    public Object third;

    /**
     * Leaves all three slots null, so any method that reads a slot fails unless the slot is
     * assigned afterwards.
     */
    public ImageLoader(int variant) {
	this.variant = variant;
    }

    /**
     * Builds a variant 4 wrapper around a new TypedArray, which should be released through recycle
     * once reading is done.
     */
    public static ImageLoader obtain(Context context, AttributeSet set, int[] attrs) {
	return new ImageLoader(context, context.obtainStyledAttributes(set, attrs));
    }

    /**
     * Same as above, but applies defStyleAttr as the default style attribute, with 0 as the
     * default style resource.
     */
    public static ImageLoader obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
	return new ImageLoader(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    private final void onStatus(int code, String message) {}

    /**
     * Resolves the resource id through AppCompatResources first. It falls back to the array's own
     * value when there is no id or that returns null.
     */
    public ColorStateList getColorStateList(int index) {
	TypedArray typedArray = (TypedArray) this.second;
	// hasValue skips attributes absent from the set; getResourceId returns 0 for inline values
	// such as a literal colour, which bypasses the AppCompat lookup.
	if (typedArray.hasValue(index)) {
	    int resourceId = typedArray.getResourceId(index, 0);
	    if (resourceId != 0) {
		ColorStateList list = AppCompatResources.getColorStateList((Context) this.first, resourceId);
		if (list != null) {
		    return list;
		}
	    }
	}
	return typedArray.getColorStateList(index);
    }

    /**
     * Unlike getColorStateList, a non-zero resource id returns the AppCompatResources result
     * directly, even when it is null, with no fallback to the array.
     */
    public Drawable getDrawable(int index) {
	TypedArray typedArray = (TypedArray) this.second;
	if (typedArray.hasValue(index)) {
	    int resourceId = typedArray.getResourceId(index, 0);
	    if (resourceId != 0) {
		return AppCompatResources.getDrawable((Context) this.first, resourceId);
	    }
	}
	return typedArray.getDrawable(index);
    }

    public void recycle() {
	((TypedArray) this.second).recycle();
    }

    @Override
    public void onSuccess(String accountName, String password, AuthSource authInfo) {
	AuthSession authActivity = (AuthSession) this.third;
	Account account = new Account(accountName, "ean3133091123925.com.bordasnathan.bibliomanuels");
	account.toString();
	Account account2 = new Account(accountName, "ean3133091123925.com.bordasnathan.bibliomanuels");
	// Account equality compares name and type, so an existing account only gets its new password,
	// while a new one is added with no extras.
	if (Arrays.asList(((AccountManager) authActivity.accountManager).getAccountsByType("ean3133091123925.com.bordasnathan.bibliomanuels")).contains(account2)) {
	    ((AccountManager) authActivity.accountManager).setPassword(account, password);
	} else {
	    ((AccountManager) authActivity.accountManager).addAccountExplicitly(account, password, null);
	}
	ContentResolver.setIsSyncable(account, "ean3133091123925.com.bordasnathan.bibliomanuels", 1);
	androidx.emoji2.text.n_2.h(account, true);
	Context context = (Context) authActivity.context;
	AccountPrefs.saveAccount(context, accountName);
	AccountPrefs.saveAuthToken(context, accountName);
	SharedPreferences.Editor edit = context.getSharedPreferences("authentication_preferences", 0).edit();
	edit.putString("pref_authenticated_account_name", accountName);
	// The fixed account name compared here is never stored as the last authenticated account.
	if (!"userdemopubreader".equals(accountName)) {
	    edit.putString("pref_last_authenticated_account_name", accountName);
	}
	// The session's current name is read before apply runs. A change between two different names,
	// neither of them the fixed one, records the previous name for switching. A previous name
	// equal to the fixed one clears any stored switch target.
	String authenticatedAccountName = authActivity.getAuthenticatedAccountName();
	if (!"userdemopubreader".equals(authenticatedAccountName)) {
	    if (!authenticatedAccountName.equals(accountName)) {
		edit.putString("pref_last_account_name_for_switch", authenticatedAccountName);
	    }
	} else {
	    edit.remove("pref_last_account_name_for_switch");
	}
	// These flags are set to true only here; onError(AuthError) resets them to false.
	edit.putBoolean("pref_auto_authentication", true);
	edit.putBoolean("pref_is_authenticated", true);
	edit.apply();
	// Each registered shelf activity shows the shelf for the new account before the caller's
	// callback runs.
	for (Object shelfListener : (ArrayList) authActivity.target) {
	    ((ShelfActivity) shelfListener).showShelf(accountName);
	}
	AuthCallback authCallback = (AuthCallback) this.second;
	if (authCallback != null) {
	    authCallback.onSuccess(accountName, password, authInfo);
	}
	// loading is cleared last, after the callback, on both success and error.
	authActivity.loading = false;
    }

    @Override
    public void onSuccess(Object obj) {
	// The type of obj depends on the variant: a collection of user books for 6, a Boolean for 7,
	// and otherwise a map from book id to Boolean.
	switch (this.variant) {
	    case 6:
		{
		    Collection collection = (Collection) obj;
		    // A null or empty result leaves the book untouched.
		    if (collection != null && collection.size() > 0) {
			for (UserBookEntity entity : (Collection<UserBookEntity>) collection) {
			    String bookId = entity.getBookId();
			    Book baseBook = (Book) this.first;
			    // Only entities whose id matches the tracked book are applied; the loop keeps
			    // scanning, so each matching entity is applied in turn.
			    if (bookId.equals(baseBook.id)) {
				SyncedBook book = (SyncedBook) baseBook;
				boolean zIsExpired = book.isExpired();
				FragmentActivity context = (FragmentActivity) this.second;
				ShelfDispatcher listenerDispatch = (ShelfDispatcher) this.third;
				boolean zIsExpired2;
				// If the book is expired and its server expiry date has already passed, a toast
				// shows the formatted date; zIsExpired2 records this so the limit-reached message
				// below is not also shown.
				if (zIsExpired && entity.getExpirationDate().before(new Date())) {
				    Object[] objArr = {androidx.appcompat.app.a_2.C(((ShelfActivity) listenerDispatch.primary)
					    .getString(R.string.date_simple_format), entity.getExpirationDate())};
				    AppUtils.showToast(context,
					    ((ShelfActivity) listenerDispatch.primary).getString(R.string.shelf_book_expired_since, objArr));
				    zIsExpired2 = true;
				} else {
				    zIsExpired2 = false;
				}
				// The server's limit, count and expiry overwrite the book's fields in memory
				// before any of the branches below.
				book.pageCount2 = entity.getDownloadLimit();
				book.pagesRead2 = entity.getDownloadCount();
				book.expiryDate = entity.getExpirationDate();
				// Example: count 2 with limit 3 takes this branch; count 3 with limit 3 falls
				// through to the limit-reached handling.
				if (entity.getDownloadCount() < entity.getDownloadLimit()) {
				    // A downloaded, unlocked book reports one download for its id to the server
				    // instead of being saved here; the answer goes to a listener built from this
				    // instance and the expiry flag.
				    if (baseBook.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL && !book.locked) {
					ApiClient apiClient = AppContainer.imageLoader;
					ImportExportDialogListener resultListener = new ImportExportDialogListener(this, zIsExpired2, 2);
					String assetPrefix = baseBook.id;
					ArrayList arrayList = new ArrayList<>();
					arrayList.add(assetPrefix);
					ShelfDispatcher listenerDispatch3 = new ShelfDispatcher(resultListener, 13, assetPrefix);
					new JSONArray(arrayList).toString();
					DownloadCounterBody downloadCounterBody = new DownloadCounterBody(1, arrayList);
					StatusCallback statusCallback = new StatusCallback(apiClient, arrayList, listenerDispatch3, 1);
					apiClient.restApi.downloadCounter(downloadCounterBody, statusCallback);
					continue;
				    }
				    // Otherwise the updated book is saved and the repository notified, with no
				    // server call.
				    BookRepository bookRepository = (BookRepository) listenerDispatch.secondary;
				    AppContainer.readerPrefs.saveUserBook(book);
				    bookRepository.notifyBookChanged(book);
				    continue;
				}
				// Limit reached: save and notify, then show the limit message unless the expiry
				// toast was already shown.
				BookRepository bookRepository2 = (BookRepository) listenerDispatch.secondary;
				AppContainer.readerPrefs.saveUserBook(book);
				bookRepository2.notifyBookChanged(book);
				if (!zIsExpired2) {
				    AppUtils.showToastResource(context, R.string.shelf_download_limit_reached_message);
				}
			    }
			}
		    }
		    return;
		}
	    case 7:
		{
		    // Variant 7: true unlocks and saves the book, then fetches user details for it through
		    // the shelf presenter; in every case the session in second, if set, resyncs the
		    // library.
		    if ((Boolean) obj) {
			Book baseBook = (Book) this.first;
			SyncedBook book = (SyncedBook) baseBook;
			book.locked = false;
			AppContainer.readerPrefs.saveUserBook(book);
			ShelfDispatcher listenerDispatch = (ShelfDispatcher) this.third;
			listenerDispatch.fetchUserDetails(baseBook, (ShelfActivity) listenerDispatch.primary);
		    }
		    AuthSession authActivity = (AuthSession) this.second;
		    if (authActivity != null) {
			authActivity.syncLibrary();
		    }
		    return;
		}
	    default:
		{
		    // Each listed id whose map entry is true is reloaded for the user id in second,
		    // unlocked and saved. Example: ids [a, b] with map {a=true, b=false} unlocks only a.
		    HashMap map = (HashMap) obj;
		    map.toString();
		    // The latch is counted down after the loop whatever the map holds, and onError does
		    // the same, so a waiting thread is released on both outcomes.
		    for (String bookId : (ArrayList<String>) this.first) {
			if (map.containsKey(bookId)) {
			    SyncedBook book3 = AppContainer.readerPrefs.loadUserBook(bookId, (String) this.second);
			    if ((Boolean) map.get(bookId)) {
				book3.locked = false;
				AppContainer.readerPrefs.saveUserBook(book3);
			    }
			}
		    }
		    ((CountDownLatch) this.third).countDown();
		    return;
		}
	}
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
	// Variant 6 ignores errors, variant 7 still resyncs the library, and other variants release
	// the latch just as on success.
	switch (this.variant) {
	    case 6:
		break;
	    case 7:
		{
		    AuthSession authActivity = (AuthSession) this.second;
		    if (authActivity != null) {
			authActivity.syncLibrary();
		    }
		    break;
		}
	    default:
		((CountDownLatch) this.third).countDown();
		return;
	}
    }

    @Override
    public String toString() {
	switch (this.variant) {
	    default:
		return super.toString();
	}
    }

    @Override
    public void onError(AuthError authError) {
	authError.name();
	AuthSession authActivity = (AuthSession) this.third;
	SharedPreferences.Editor edit = ((Context) authActivity.context).getSharedPreferences("authentication_preferences", 0).edit();
	edit.remove("pref_authenticated_account_name");
	edit.putBoolean("pref_auto_authentication", false);
	edit.putBoolean("pref_is_authenticated", false);
	edit.apply();
	AuthCallback authCallback = (AuthCallback) this.second;
	if (authCallback != null) {
	    authCallback.onError(authError);
	}
	authActivity.loading = false;
    }

    /**
     * Variant 11: the slide sync finished the slides of one slideshow; the next step takes over.
     */
    @Override
    public void refresh() {
	switch (this.variant) {
	    case 11:
		((ClickCallback) this.second).refresh();
		return;
	    default:
		return;
	}
    }

    /**
     * Variant 4 constructor used by obtain; third stays null.
     */
    public ImageLoader(Context context, TypedArray typedArray) {
	this.variant = 4;
	this.first = context;
	this.second = typedArray;
    }

    /**
     * The argument order differs from the next constructor: obj goes to third, obj2 to first and
     * obj3 to second.
     */
    public ImageLoader(Object obj, Object obj2, Object obj3, int i) {
	this.variant = i;
	this.third = obj;
	this.first = obj2;
	this.second = obj3;
    }

    /**
     * Stores the arguments in order as first, second and third.
     */
    public ImageLoader(Object obj, Object obj2, Object obj3, int i, boolean z) {
	this.variant = i;
	this.first = obj;
	this.second = obj2;
	this.third = obj3;
    }

}
