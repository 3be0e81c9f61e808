/*
 * Saves and loads a user's book collections in two tables, "collections" for the collections and
 * "collections_books" for their book links, while the same class also supplies empty containers
 * and string decoding selected by kind. Loading maps the collection rows first, then resolves each
 * linked book_id through AppContainer.library, so collections depend on the book store being
 * reachable there. Saving writes the collection row and then rebuilds its links from scratch. For
 * kinds other than 0, construct hands Gson a fresh map, set, deque or list, and decodeString
 * chooses between URI and URL decoding. The listener methods do nothing apart from the Boolean
 * cast in onSuccess.
 */
package app.annotation;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.emoji2.text.n_2;

import app.api.ResultListener;
import app.callbacks.ErrorListener;
import app.dialog.DismissCallback;
import app.download.AppContainer;
import app.model.Book;
import app.model.BookShelf;
import app.shelf.LoadingListener;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;

import fr.pelnodex.pubreader.data.entity.CollectionEntity;
import fr.pelnodex.pubreader.data.entity.mapper.data.CollectionEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.CollectionEntityDatabaseMapper;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * kind picks the behavior of construct and decodeString. Kind 0 is the collections DAO: primary
 * holds the database helper and secondary the collection mapper.
 */
public class CollectionRepository implements ResultListener, LoadingListener, ObjectConstructor, ErrorListener, DismissCallback {
    /**
     * The shared kind-0 instance; only getInstance assigns it.
     */
    public static CollectionRepository instance;
    public final int kind;
    public Object primary;
    public Object secondary;

    /**
     * Leaves primary and secondary null; only getInstance fills them.
     */
    public CollectionRepository(int kind) {
        this.kind = kind;
    }

    private final void dispatch(int level, Serializable serializable) {
    }

    /**
     * Creates the shared kind-0 instance only once, with the helper in primary and the mapper in
     * secondary. Later calls return that same instance and ignore their arguments.
     */
    public static synchronized CollectionRepository getInstance(n_2 databaseHelper, CollectionEntityDataMapper collectionEntityDataMapper) {
        if (instance == null) {
            instance = new CollectionRepository(0);
            instance.primary = databaseHelper;
            instance.secondary = collectionEntityDataMapper;
        }
        return instance;
    }

    /**
     * The user's collections, each with the books linked to it in collections_books that the
     * books table still holds, in row order.
     */
    public List loadCollections(String userId) {
        SQLiteDatabase db = ((n_2) primary).b().database;
        // Only rows whose user_id equals userId are read, and the mapper is applied to the whole
        // list before any links are looked up.
        CollectionEntityDatabaseMapper dbMapper = new CollectionEntityDatabaseMapper();
        ArrayList<CollectionEntity> entities = new ArrayList<>();
        Cursor cursor = db.query("collections", null, "user_id=?", new String[]{userId}, null, null, "_id ASC");
        while (cursor.moveToNext()) {
            entities.add(dbMapper.fromCursor(cursor));
        }
        cursor.close();
        List<BookShelf> collections = ((CollectionEntityDataMapper) secondary).transform(entities);
        for (BookShelf collection : collections) {
            // One links query per collection, keyed by the id the mapped BookShelf carries.
            Cursor links = db.query("collections_books", new String[]{"book_id"}, "collection_id=?",
                    new String[]{collection.id}, null, null, "_id ASC");
            while (links.moveToNext()) {
                Book book = AppContainer.library.findBookById(links.getString(0));
                if (book != null) {
                    collection.books.add(book);
                }
            }
            links.close();
        }
        return collections;
    }

    /**
     * Writes the collection for the user and replaces its book links with the books it holds now.
     */
    public void saveCollection(BookShelf collection, String userId) {
        SQLiteDatabase db = ((n_2) primary).b().database;
        // The owner is set to userId here, overriding whatever the mapper put there.
        CollectionEntity entity = ((CollectionEntityDataMapper) secondary).transformToEntity(collection);
        entity.setOwnerId(userId);
        db.insert("collections", null, new CollectionEntityDatabaseMapper().toContentValues(entity));
        // Links are rebuilt, not merged. With stored links {a, b} and books [b, c], both old rows
        // are deleted and b and c are inserted; a book listed twice gets two link rows.
        db.delete("collections_books", "collection_id=?", new String[]{collection.id});
        for (Book book : collection.books) {
            ContentValues link = new ContentValues();
            link.put("collection_id", collection.id);
            link.put("book_id", book.id);
            db.insert("collections_books", null, link);
        }
    }

    /**
     * Removes the collection and its book links; the books stay.
     */
    public void deleteCollection(String collectionId) {
        SQLiteDatabase db = ((n_2) primary).b().database;
        db.delete("collections_books", "collection_id=?", new String[]{collectionId});
        db.delete("collections", "collection_id=?", new String[]{collectionId});
    }

    /**
     * The loading and error callbacks below are no-ops.
     */
    @Override
    public void onLoadingShown() {
    }

    public String decodeString(String str) {
        // Kind 22 uses Uri.decode, which keeps '+'; every other kind uses URLDecoder, which turns
        // '+' into a space. So "a+b%20c" gives "a+b c" under kind 22 and "a b c" otherwise.
        switch (this.kind) {
            case 22:
                return Uri.decode(str);
            default:
                return URLDecoder.decode(str);
        }
    }

    @Override
    public void onLoadingHidden() {
    }

    @Override
    public void onError(Exception exception) {
    }

    public Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        // Flag 64 is GET_SIGNATURES. A package that is not installed throws NameNotFoundException.
        return packageManager.getPackageInfo(packageName, 64).signatures;
    }

    public boolean matches(CharSequence charSequence) {
        return false;
    }

    @Override
    public void onSuccess(Object obj) {
        ((Boolean) obj).getClass();
    }

    @Override
    public Object construct() {
        // Kinds 8 to 12 give maps, 13 and 14 sets and 15 a deque; any other kind, including 0,
        // gives an ArrayList.
        switch (this.kind) {
            case 8:
                return new ConcurrentSkipListMap();
            case 9:
                return new ConcurrentHashMap();
            case 10:
                return new TreeMap();
            case 11:
                return new LinkedHashMap();
            case 12:
                return new LinkedTreeMap();
            case 13:
                return new TreeSet();
            case 14:
                return new LinkedHashSet();
            case 15:
                return new ArrayDeque();
            default:
                return new ArrayList();
        }
    }

    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void onDismissed() {
    }

    public CollectionRepository(int[] values, ValueAnimator animator) {
        // The kind is fixed at 5 and both slots stay null.
        this.kind = 5;
    }
}
