/*
 * Maintains the signed-in account, reads and writes book rows, and drives slide and slideshow
 * uploads, all from one object whose two untyped slots, first and second, hold different things
 * depending on how it was built. Each method casts first and second to the types its own role
 * needs, so an instance built for one role throws ClassCastException in another role's methods.
 * The kind-0 singleton acts as the book store: first supplies a ShelfDatabase through b(), and
 * second maps between BookEntity and Book. As an auth callback it registers the account, records
 * the session in preferences, notifies shelf screens and then forwards to an optional callback in
 * first. As a click callback it either counts down slide uploads or pushes the current slideshow
 * to the REST API.
 */
package app.annotation;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import androidx.core.os.CancellationSignal;
import androidx.emoji2.text.n_2;

import app.api.ApiClient;
import app.api.ResultListener;
import app.callbacks2.ClickCallback;
import app.di.AuthCallback;
import app.di.AuthError;
import app.di.AuthSession;
import app.di.AuthSource;
import app.dialog.StorageChoiceListener;
import app.download.AppContainer;
import app.model.Book;
import app.model.Message2;
import app.storage.ShelfDatabase;
import app.sync.SlideSync;
import app.sync.SlideshowCallback;
import app.sync.SlideshowSync;
import app.util3.AccountPrefs;

import fr.pelnodex.pubreader.data.entity.BookEntity;
import fr.pelnodex.pubreader.data.entity.SlideshowEntityWeb;
import fr.pelnodex.pubreader.data.entity.mapper.data.BookEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.SlideshowEntityDataMapper;
import fr.pelnodex.pubreader.presentation.view.activity.ImportActivity;
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit.mime.TypedString;

public final class AnnotationSyncTask implements AuthCallback, CancellationSignal.OnCancelListener, ClickCallback, ResultListener, StorageChoiceListener {

    /**
     * The shared kind-0 instance; only getInstance assigns it.
     */
    public static AnnotationSyncTask instance;
    /**
     * Read only by the int constructor and by refresh; the other constructors take it as given.
     */
    public final int kind;

    /**
     * What this holds depends on the constructor and role; for the singleton it is the n_2 passed
     * to getInstance.
     */
    public Object first;
    public Object second;

    /**
     * Stores the arguments in order: obj goes to first, obj2 to second.
     */
    public AnnotationSyncTask(Object obj, int kind, Object obj2) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
    }

    /**
     * The instance is built once; later calls return it and ignore their arguments.
     */
    public static synchronized AnnotationSyncTask getInstance(n_2 databaseHelper, BookEntityDataMapper bookEntityDataMapper) {
        if (instance == null) {
            instance = new AnnotationSyncTask(databaseHelper, 0, bookEntityDataMapper);
        }
        return instance;
    }

    @Override
    public void onSuccess(String accountName, String token, AuthSource authSource) {
        Account account = new Account(accountName, "ean3133091123925.com.bordasnathan.bibliomanuels");
        account.toString();
        AuthSession authSession = (AuthSession) second;
        authSession.getClass();

        Account account2 = new Account(accountName, "ean3133091123925.com.bordasnathan.bibliomanuels");
        // Account equality compares name and type, so an account already on the device is not
        // added a second time.
        if (!Arrays.asList(((AccountManager) authSession.accountManager).getAccountsByType("ean3133091123925.com.bordasnathan.bibliomanuels")).contains(account2)) {
            ((AccountManager) authSession.accountManager).addAccountExplicitly(account, null, null);
        }
        ((AccountManager) authSession.accountManager).setAuthToken(account, "user.accesstoken", token);
        ContentResolver.setIsSyncable(account, "ean3133091123925.com.bordasnathan.bibliomanuels", 1);
        n_2.h(account, true);
        Context context = (Context) authSession.context;
        AccountPrefs.saveAccount(context, accountName);
        AccountPrefs.saveAuthToken(context, accountName);
        // Every preference change below is batched into one editor and written asynchronously by
        // apply().
        SharedPreferences.Editor editorEdit = context.getSharedPreferences("authentication_preferences", 0).edit();
        editorEdit.putString("pref_authenticated_account_name", accountName);
        // The guest account is never remembered as the last authenticated account.
        if (!"guestaccount".equals(accountName)) {
            editorEdit.putString("pref_last_authenticated_account_name", accountName);
        }
        // Remembers the previous account for switching. With "alice" signed in and "bob" arriving,
        // the entry becomes "alice"; if "alice" signs in again, it is left as it was; if the
        // previous account was the guest, it is removed.
        String authenticatedAccountName = authSession.getAuthenticatedAccountName();
        if (!"guestaccount".equals(authenticatedAccountName)) {
            if (!authenticatedAccountName.equals(accountName)) {
                editorEdit.putString("pref_last_account_name_for_switch", authenticatedAccountName);
            }
        } else {
            editorEdit.remove("pref_last_account_name_for_switch");
        }
        editorEdit.putBoolean("pref_auto_authentication", true);
        editorEdit.putBoolean("pref_is_authenticated", true);
        editorEdit.apply();
        // Each entry of the session's target list is cast to ShelfActivity and told to show the
        // shelf for the new account.
        for (Object shelfListener : (ArrayList) authSession.target) {
            ((ShelfActivity) shelfListener).showShelf(accountName);
        }
        // The downstream callback in first may be null; the session is updated either way.
        AuthCallback authCallback = (AuthCallback) this.first;
        if (authCallback != null) {
            authCallback.onSuccess(accountName, token, authSource);
        }
        // The loading flag is cleared only after the listeners and callback have run.
        authSession.loading = false;
    }

    @Override
    public void onSuccess(Object obj) {
        // obj must be a HashMap; the Boolean stored under the key held in second is passed on, and
        // is null if that key is absent.
        Boolean bool = (Boolean) ((HashMap) obj).get((String) second);
        ((ResultListener) this.first).onSuccess(bool);
    }

    /**
     * Note the order swap: obj goes to second and obj2 to first, the reverse of the three-argument
     * constructor.
     */
    public AnnotationSyncTask(Object obj, Object obj2, int kind, boolean z) {
        this.kind = kind;
        this.second = obj;
        this.first = obj2;
    }

    /**
     * Kind 9 keeps a map for getUnmodifiableMap. Kind 11 keeps a byte buffer, starting at 512
     * bytes, with a DataOutputStream writing into it.
     */
    public AnnotationSyncTask(int kind) {
        this.kind = kind;
        // Any kind other than 9 or 11 leaves both slots null.
        switch (kind) {
            case 9:
                this.first = new HashMap();
                break;
            case 11:
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
                this.first = byteArrayOutputStream;
                this.second = new DataOutputStream(byteArrayOutputStream);
                break;
        }
    }

    /**
     * Whatever findBook returns, including no match, is handed straight to the mapper.
     */
    public Book findBookById(String bookId) {
        ShelfDatabase shelfDatabase = ((n_2) this.first).b();
        return ((BookEntityDataMapper) this.second).transform(shelfDatabase.findBook(bookId));
    }

    public Book findBookByWidgetId(int widgetId) {
        ShelfDatabase shelfDatabase = ((n_2) this.first).b();
        BookEntity bookEntity = null;
        // If several rows share the widget id, only the first is used.
        Cursor cursorQuery = shelfDatabase.database.query("books", null, "book_widge_id=?", new String[]{String.valueOf(widgetId)}, null, null, null);
        // With no matching row, bookEntity stays null and null is passed to transform.
        if (cursorQuery.getCount() != 0) {
            cursorQuery.moveToFirst();
            bookEntity = shelfDatabase.bookMapper.fromCursor(cursorQuery);
            cursorQuery.close();
            // Metadata comes from a separate lookup and is attached key by key after the cursor is
            // closed.
            for (BookEntity.Metadata metadata : (ArrayList<BookEntity.Metadata>) shelfDatabase.getBookMetadatas(bookEntity.getBookId())) {
                bookEntity.addMetadata(metadata.getKey(), metadata.getValue());
            }
        } else {
            cursorQuery.close();
        }
        return ((BookEntityDataMapper) this.second).transform(bookEntity);
    }

    /**
     * SD storage passes true and local storage passes false. Otherwise the two handlers match.
     */
    @Override
    public void onSdStorageChosen() {
        int type = ImportActivity.NO_TYPE;
        ((ImportActivity) this.second).startImportFromFiles((File[]) this.first, true);
    }

    /**
     * Reads the whole books table and runs one metadata lookup per row, then maps the full list in
     * one call.
     */
    public List loadAllBooks() {
        ShelfDatabase shelfDatabase = ((n_2) this.first).b();
        ArrayList arrayList = new ArrayList();
        Cursor cursorQuery = shelfDatabase.database.query("books", null, null, null, null, null, null);
        while (cursorQuery.moveToNext()) {
            BookEntity bookEntityFromCursor = shelfDatabase.bookMapper.fromCursor(cursorQuery);
            arrayList.add(bookEntityFromCursor);
            for (BookEntity.Metadata metadata : (ArrayList<BookEntity.Metadata>) shelfDatabase.getBookMetadatas(bookEntityFromCursor.getBookId())) {
                bookEntityFromCursor.addMetadata(metadata.getKey(), metadata.getValue());
            }
        }
        cursorQuery.close();
        return ((BookEntityDataMapper) this.second).transform((List<BookEntity>) arrayList);
    }

    /**
     * Builds the snapshot of the kind-9 map on the first call and caches it in second, so later
     * changes to first never show up. Synchronization keeps two threads from building separate
     * snapshots.
     */
    public synchronized Map getUnmodifiableMap() {
        if ((Map) this.second == null) {
            this.second = Collections.unmodifiableMap(new HashMap<>((HashMap) this.first));
        }
        return (Map) this.second;
    }

    @Override
    public void onCancel() {
        ((Animator) this.first).end();
        if (Log.isLoggable("FragmentManager", 2)) {
            Objects.toString(this.second);
        }
    }

    @Override
    public void onError(int code, String message) {
        ((ResultListener) this.first).onError(code, message);
    }

    /**
     * Maps the book back to an entity and updates the row with the same book_id. Returns false
     * when no row matches, because nothing is inserted.
     */
    public boolean updateBook(Book book) {
        ShelfDatabase shelfDatabase = ((n_2) this.first).b();
        BookEntity bookEntityTransformToEntity = ((BookEntityDataMapper) this.second).transformToEntity(book);
        String[] strArr = {bookEntityTransformToEntity.getBookId()};
        ContentValues contentValues = shelfDatabase.bookMapper.toContentValues(bookEntityTransformToEntity);
        return shelfDatabase.database.update("books", contentValues, "book_id=?", strArr) > 0;
    }

    @Override
    public void refresh() {
        // In kind 6, index is decremented before it is tested. With index 2, it becomes 1 and a
        // slide is uploaded; when it drops from 0 to -1, the callback in first is refreshed
        // instead.
        switch (this.kind) {
            case 6:
                SlideSync slideSync = (SlideSync) this.second;
                int index = slideSync.index - 1;
                slideSync.index = index;
                ClickCallback clickCallback = (ClickCallback) this.first;
                if (index >= 0) {
                    slideSync.uploadSlide(clickCallback);
                    break;
                } else {
                    clickCallback.refresh();
                    break;
                }
            default:
                // Every other kind sends the current slideshow as a JSON body for its epub id and
                // subject. It is converted by the mapper held in AppContainer.syncState.second,
                // and the reply goes to a SlideshowCallback wrapping this task.
                ApiClient apiClient = AppContainer.imageLoader;
                SlideshowSync slideshowSync = (SlideshowSync) this.second;
                String epubId = slideshowSync.epubId;
                Message2 message2 = slideshowSync.currentSlideshow;
                SlideshowCallback slideshowCallback = new SlideshowCallback(2, this);
                apiClient.getClass();
                String subject = message2.subject;
                SlideshowEntityWeb slideshowEntityWeb = ((SlideshowEntityDataMapper) AppContainer.syncState.second).transformToEntityWeb(message2);
                String json = apiClient.gson.toJson(slideshowEntityWeb);
                TypedString typedString = new TypedString(json);
                apiClient.restApi.updateSlideshow(epubId, subject, typedString, slideshowCallback);
                break;
        }
    }

    @Override
    public void onError(AuthError authError) {
        authError.name();
        AuthSession authSession = (AuthSession) second;
        SharedPreferences.Editor editorEdit = ((Context) authSession.context).getSharedPreferences("authentication_preferences", 0).edit();
        editorEdit.remove("pref_authenticated_account_name");
        editorEdit.putBoolean("pref_auto_authentication", false);
        editorEdit.putBoolean("pref_is_authenticated", false);
        editorEdit.apply();
        AuthCallback authCallback = (AuthCallback) this.first;
        if (authCallback != null) {
            authCallback.onError(authError);
        }
        authSession.loading = false;
    }

    @Override
    public void onLocalStorageChosen() {
        int type = ImportActivity.NO_TYPE;
        ((ImportActivity) this.second).startImportFromFiles((File[]) this.first, false);
    }
}
