/*
 * Session object whose role is fixed by kind, with its untyped fields reused per role. The
 * Context-built instance (kind 0) runs logins and logout against shared preferences, the
 * AccountManager and the remote API, and keeps shelf listeners to refresh on logout. The kind-2
 * instance carries a book, dispatcher and sync task for syncLibrary, while getLibraryItems and the
 * kind-1 finalize treat target as a BookCache. Logins set loading, check expiry and connectivity,
 * accept an already authenticated account whose stored credential matches, and otherwise fetch a
 * crypto key and continue in a callback.
 */
package app.di;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.Matrix;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.widget.k3_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.annotation.AnnotationSyncTask;
import app.annotation.ShelfDispatcher;
import app.api.ApiClient;
import app.dispatch.ImageLoader;
import app.download.AppContainer;
import app.download.ShelfActionHandler;
import app.model.Book;
import app.model.ItemGroup;
import app.model.User;
import app.reader.BookCache;
import app.shelf2.BookOpenCallback;
import app.sync.SyncCallback;
import app.util.MediaUtils;
import app.util2.AppUtils;
import app.util3.AccountPrefs;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import fts.search.ElementRequest;
import fts.search.FtsException;
import fts.search.SearchHit;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public final class AuthSession {
    public static final int KIND_NONE = 0;
    public static AuthSession instance;
    // Selects the role this instance plays; each constructor sets its own value.
    public final int kind;
    /**
     * Role-dependent: the listener list for kind 0, the Book for kind 2, the BookCache searched by
     * getLibraryItems and closed in finalize.
     */
    public Object target;
    /**
     * Role-dependent: the Context for kind 0, the AnnotationSyncTask for kind 2, the
     * ElementRequest handed to the search.
     */
    public Object context;
    /**
     * Role-dependent: the Android AccountManager for kind 0, the ShelfDispatcher used by
     * syncLibrary for kind 2.
     */
    public Object accountManager;
    /**
     * Set by each login and token request; getLibraryItems searches only while it is true, and
     * syncLibrary picks its download variant from it.
     */
    public boolean loading;

    public AuthSession(int kind) {
        this.kind = kind;
    }

    /**
     * Offline check: the stored user's email field is the value the password must equal. No stored
     * user gives UNKNOWN_USERNAME, a mismatch gives INVALID_TOKEN, and success reports the stored
     * username with LOCAL.
     */
    public static void loginLocally(String accountName, String password, AnnotationSyncTask annotationSyncTask) {
        User user = AppContainer.config.loadUserData(accountName);
        if (user == null) {
            annotationSyncTask.onError(AuthError.UNKNOWN_USERNAME);
        }
        else if (TextUtils.equals(user.email, password)) {
            annotationSyncTask.onSuccess(user.username, password, AuthSource.LOCAL);
        }
        else {
            annotationSyncTask.onError(AuthError.INVALID_TOKEN);
        }
    }

    /**
     * Rebuilds fArr as a rotation about the Y axis from column-major fArr2, keeping only its
     * entries 8 and 10 divided by their length; everything else is reset to identity. Example:
     * entries 8=3 and 10=4 give length 5, so fArr[0]=fArr[10]=0.8, fArr[2]=0.6 and fArr[8]=-0.6.
     */
    public static void setOrientationMatrix(float[] fArr, float[] fArr2) {
        Matrix.setIdentityM(fArr, 0);
        float cos = (float)Math.sqrt((fArr2[10] * fArr2[10]) + (fArr2[8] * fArr2[8]));
        fArr[0] = fArr2[10] / cos;
        fArr[2] = fArr2[8] / cos;
        fArr[8] = -fArr2[8] / cos;
        fArr[10] = fArr2[10] / cos;
    }

    public void login(String accountName, String password, Date date, AuthCallback authCallback) {
        Objects.toString(authCallback);
        this.loading = true;
        final AnnotationSyncTask annotationSyncTask = new AnnotationSyncTask(this, authCallback, 1, false);
        // A non-null date already in the past ends the attempt with SESSION_EXPIRED; a null date
        // skips this check.
        if (date != null && date.before(new Date())) {
            annotationSyncTask.onError(AuthError.SESSION_EXPIRED);
        }
        else {
            final Context context = (Context)this.context;
            if (AppUtils.isNetworkAvailable(context)) {
                final AuthResultHandler authResultHandler = new AuthResultHandler(this, annotationSyncTask, accountName, password, 1);
                // Shortcut with no network call: the same account is already authenticated and the
                // password equals its stored email value, so the handler succeeds at once with
                // REMOTE.
                if (AppContainer.settings.isAuthenticated() && AppContainer.settings.getAuthenticatedAccountName().equals(accountName) && TextUtils.equals(password, AppContainer.config.loadUserData(accountName).email)) {
                    authResultHandler.onSuccess(accountName, password, AuthSource.REMOTE);
                    return;
                }
                final ApiClient imageLoader = AppContainer.imageLoader;
                final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                final SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                imageLoader.getClass();
                // Otherwise a crypto key is requested first; the k3_2 callback, given both
                // preference objects and the credentials, carries the login on after the reply.
                imageLoader.publicApi.cryptoKey(new SyncCallback(imageLoader, 6, new k3_2(this, authResultHandler, defaultSharedPreferences, edit, imageLoader, accountName, password, 2)));
            }
            else {
                // Without network the login falls back to the local record check, reported through
                // the same task.
                loginLocally(accountName, password, annotationSyncTask);
            }
        }
    }

    public void requestToken(String queryTerm, String password, final BookOpenCallback shelfActivity) {
        this.loading = true;
        final ApiClient imageLoader;
        final ShelfDispatcher isSerie = new ShelfDispatcher(this, shelfActivity, 1, false);
        imageLoader = AppContainer.imageLoader;
        imageLoader.getClass();
        // Flags 10 are URL_SAFE plus NO_WRAP, so '+' and '/' become '-' and '_' with no line
        // breaks, while padding is kept.
        final String stringEscapeUtils = Base64.encodeToString(queryTerm.getBytes(), 10);
        final SyncCallback success = new SyncCallback(imageLoader, 8, isSerie);
        // A null or empty password selects the overload without it.
        if (TextUtils.isEmpty(password)) {
            imageLoader.publicApi.token(stringEscapeUtils, success);
        }
        else {
            imageLoader.publicApi.token(stringEscapeUtils, password, success);
        }
    }

    /**
     * Like login but with no expiry check: the shortcut compares the password with the one
     * AccountManager holds for the account, and offline it fails with OFFLINE instead of checking
     * locally.
     */
    public void loginWithAccount(final String androidAccountType, final String password, final String axisAlignment, final AuthCallback authCallback) {
        Objects.toString(authCallback);
        this.loading = true;
        final ImageLoader imageLoader = new ImageLoader(this, axisAlignment, authCallback, 1);
        final Context context = (Context)this.context;
        if (AppUtils.isNetworkAvailable(context)) {
            final AuthResultHandler authResultHandler = new AuthResultHandler(this, imageLoader, androidAccountType, password, 0);
            if (AppContainer.settings.isAuthenticated() && AppContainer.settings.getAuthenticatedAccountName().equals(androidAccountType)) {
                final AuthSession settings = AppContainer.settings;
                final Account account = new Account(androidAccountType, "ean3133091123925.com.bordasnathan.bibliomanuels");
                // The shared settings instance must be the Context-built one, since its
                // accountManager field is cast to AccountManager here.
                if (TextUtils.equals(password, ((AccountManager)settings.accountManager).getPassword(account))) {
                    authResultHandler.onSuccess(androidAccountType, password, AuthSource.REMOTE);
                    return;
                }
            }
            final ApiClient imageLoader2 = AppContainer.imageLoader;
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            imageLoader2.getClass();
            imageLoader2.publicApi.cryptoKey(new SyncCallback(imageLoader2, 6, new k3_2(this, authResultHandler, defaultSharedPreferences, edit, imageLoader2, androidAccountType, password, 1)));
        }
        else {
            imageLoader.onError(AuthError.OFFLINE);
        }
    }

    public void logout() {
        final Context context = (Context)this.context;
        // Clears the authenticated name and both flags that isAuthenticated and the
        // auto-authentication setting read.
        final SharedPreferences.Editor edit = context.getSharedPreferences("authentication_preferences", 0).edit();
        edit.remove("pref_authenticated_account_name");
        edit.putBoolean("pref_auto_authentication", false);
        edit.putBoolean("pref_is_authenticated", false);
        edit.apply();
        AccountPrefs.saveAccount(context, null);
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // last_account is read first and written back unchanged, so it survives while
        // chosen_account and auth_token are blanked.
        final String string = defaultSharedPreferences.getString("last_account", "");
        final SharedPreferences.Editor edit2 = defaultSharedPreferences.edit();
        edit2.putString("chosen_account", "");
        edit2.putString("auth_token", "");
        edit2.putString("last_account", string);
        edit2.apply();
        MediaUtils.setAuthenticationMode(context, "loginouvragespourtous");
        // Each listener is cast to ShelfActivity and gets a fresh empty content fragment and a
        // rebuilt menu; commitAllowingStateLoss lets the swap run even after the activity saved
        // its state.
        for (final ShelfListener runner : (ArrayList<ShelfListener>)this.target) {
            final ShelfActivity shelfActivity = (ShelfActivity)runner;
            shelfActivity.getClass();
            shelfActivity.contentFragment = new Fragment();
            final FragmentManager supportFragmentManager = shelfActivity.getSupportFragmentManager();
            final FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.container, shelfActivity.contentFragment, "container");
            transaction.commitAllowingStateLoss();
            final ArrayList createMenuItems = shelfActivity.createMenuItems();
            shelfActivity.menuItems.clear();
            shelfActivity.menuItems.addAll(createMenuItems);
            shelfActivity.menuAdapter.notifyDataSetChanged();
            // The demo login runs once per listener inside the loop, with no callback; with no
            // listeners registered it does not run.
            AppContainer.settings.loginWithAccount("userdemopubreader", "userdemopubreader", null, null);
            shelfActivity.pendingBookId = null;
        }
    }

    /**
     * Only kind 1 does cleanup: it closes the BookCache if present, clears loading and context,
     * and prints rather than rethrows any failure, including one from super.finalize.
     */
    @Override
    public void finalize() throws Throwable {
        switch (kind) {
            default: {
                super.finalize();
                return;
            }
            case 1: {
                try {
                    final BookCache bookCache = (BookCache)this.target;
                    if (bookCache != null) {
                        bookCache.close();
                    }
                    this.loading = false;
                    this.context = null;
                    super.finalize();
                }
                catch (final FtsException ex) {
                    ex.printStackTrace();
                }
                catch (final Throwable t) {
                    t.printStackTrace();
                }
                return;
            }
        }
    }

    public String getAuthenticatedAccountName() {
        // Reads the same preferences file logout clears; an empty string means no name is stored.
        return ((Context)this.context).getSharedPreferences("authentication_preferences", 0).getString("pref_authenticated_account_name", "");
    }

    public boolean isAuthenticated() {
        return ((Context)this.context).getSharedPreferences("authentication_preferences", 0).getBoolean("pref_is_authenticated", false);
    }

    public boolean isDemoAccount() {
        // True only when chosen_account holds the demo name; an unset key yields null and the
        // blank value logout writes also gives false.
        return TextUtils.equals(PreferenceManager.getDefaultSharedPreferences((Context)this.context).getString("chosen_account", (String)null), "userdemopubreader");
    }

    /**
     * Turns search hits into groups: name from docId, id from snippet, items from cfis. The list
     * is empty when loading is false, the search returns null or it throws FtsException.
     */
    public ArrayList getLibraryItems() {
        final ArrayList list = new ArrayList();
        if (this.loading) {
            try {
                final ArrayList hits = ((BookCache)this.target).search((ElementRequest)this.context);
                if (hits != null) {
                    for (final SearchHit next : (ArrayList<SearchHit>)hits) {
                        final ItemGroup group = new ItemGroup();
                        group.items = new ArrayList();
                        group.name = next.docId;
                        group.id = next.snippet;
                        group.items = (ArrayList) next.cfis;
                        list.add(group);
                    }
                }
            }
            catch (final FtsException ex) {
                ex.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Kind-2 use: while loading is true the download passes true and a ShelfActionHandler bound to
     * this session, otherwise false and no handler.
     */
    public void syncLibrary() {
        if (this.loading) {
            final ShelfActionHandler shelfActionHandler = new ShelfActionHandler(1, this);
            ((ShelfDispatcher)this.accountManager).downloadBook((Book)this.target, null, false, true, shelfActionHandler);
        }
        else {
            ((ShelfDispatcher)this.accountManager).downloadBook((Book)this.target, null, false, false, null);
        }
    }

    public AuthSession(final ShelfDispatcher shelfActivity, final boolean loading, final Book book, final AnnotationSyncTask annotationSyncTask) {
        this.kind = 2;
        this.accountManager = shelfActivity;
        this.loading = loading;
        this.target = book;
        this.context = annotationSyncTask;
    }

    /**
     * Kind-0 role: keeps the Context and its AccountManager, and starts with an empty listener
     * list that logout walks.
     */
    public AuthSession(final Context context) {
        this.kind = 0;
        this.context = context;
        this.accountManager = AccountManager.get(context);
        this.target = new ArrayList();
    }
}
