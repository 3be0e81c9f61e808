/*
 * Creates and migrates the app's SQLite library database through SQLiteOpenHelper. On a fresh
 * install, onCreate builds the current schema in one pass. On an older database, onUpgrade runs,
 * in ascending order, every versioned step whose number is above the stored version. Tables link
 * by text keys such as user_id and book_id rather than by _id. The version 19 and 25 steps look up
 * a File through a_2.L for each stored book, so they read the context field, and the version 23
 * step rekeys books from their old book_id to their ISBN.
 */
package app.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.appcompat.app.a_2;

import java.io.File;

public final class LibraryDatabaseHelper extends SQLiteOpenHelper {
    public static LibraryDatabaseHelper instance;
    /**
     * Passed to a_2.L during the version 19 and 25 upgrade steps. The constructor does not assign
     * it, so it must be set before the database is opened if those steps can run.
     */
    public Context context;

    /**
     * SQLiteOpenHelper calls this only when the database has no schema yet, and then skips
     * onUpgrade. A schema change therefore has to be made both here and as a new onUpgrade step
     * for existing installs to match fresh ones.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // ON CONFLICT REPLACE on user_id means inserting a user whose user_id already exists
        // deletes the old row and writes a new one with a new _id. Columns left out of that insert
        // fall back to their defaults, so has_notifications returns to 0 rather than keeping 1.
        database.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT NOT NULL," +
                "user_username TEXT NOT NULL," +
                "user_password TEXT NOT NULL," +
                "user_access_token TEXT," +
                "user_access_token_exp INTEGER," +
                "books_external TEXT," +
                "user_demo INTEGER DEFAULT 0," +
                "user_rne TEXT," +
                "profile TEXT," +
                "local_link_rule TEXT," +
                "last_connection INTEGER," +
                "has_notifications INTEGER DEFAULT 0," +
                "has_mobidys INTEGER DEFAULT 0," +
                "video_proxy TEXT," +
                "youtube_regex TEXT," +
                "stream_url TEXT," +
                "consent_url TEXT," +
                "external_id TEXT,"+
                "server_id TEXT," +
                "video_services TEXT," +
                "UNIQUE (user_id) ON CONFLICT REPLACE)");
        // collection_id is unique across all users, so saving the same collection_id for a second
        // user replaces the first user's row instead of adding one.
        database.execSQL("CREATE TABLE collections (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT REFERENCES users(user_id)," +
                "collection_id TEXT NOT NULL," +
                "collection_label TEXT NOT NULL," +
                "UNIQUE (collection_id) ON CONFLICT REPLACE)");
        // Uniqueness is on the pair (book_id, book_isbn), so the same book_id with a different
        // ISBN makes a second row. book_storage_location can never be null and starts as 'NONE',
        // and book_widge_id starts at -1.
        database.execSQL("CREATE TABLE books (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "book_id TEXT NOT NULL," +
                "book_guid TEXT NOT NULL," +
                "book_isbn TEXT NOT NULL," +
                "book_title TEXT," +
                "book_creation_date INTEGER," +
                "book_last_server_update_date INTEGER," +
                "book_last_local_update_date INTEGER," +
                "book_last_server_index_date INTEGER," +
                "book_last_local_index_date INTEGER," +
                "book_download_date INTEGER," +
                "book_download_state INTEGER," +
                "book_download_progress INTEGER," +
                "book_download_id INTEGER," +
                "book_epub_url TEXT," +
                "book_epub_path TEXT," +
                "book_cover_url TEXT," +
                "book_cover_path TEXT," +
                "book_public INTEGER," +
                "book_storage_format_version INTEGER," +
                "book_size INTEGER," +
                "book_storage_location TEXT NOT NULL DEFAULT 'NONE'," +
                "book_widge_id INTEGER DEFAULT -1," +
                "UNIQUE (book_id,book_isbn) ON CONFLICT REPLACE)");
        // Holds per-user state for a book, one row per (user_id, book_id) pair, and a repeated
        // pair replaces the row. New rows start with book_number_limit 3, book_number_download 0,
        // book_is_associated 0, book_is_download_local 0 and book_is_offline 1. Nothing in this
        // class turns on SQLite foreign key checks, which are off by default, so REFERENCES
        // clauses do not block rows that point at missing users or books.
        database.execSQL("CREATE TABLE users_books (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "book_id TEXT NOT NULL REFERENCES books(book_id)," +
                "user_id TEXT NOT NULL REFERENCES users(user_id)," +
                "book_expiration_date INTEGER," +
                "book_last_open_date INTEGER," +
                "book_last_open_page TEXT," +
                "book_number_limit INTEGER DEFAULT 3," +
                "book_number_download INTEGER DEFAULT 0," +
                "book_is_associated INTEGER DEFAULT 0,"+
                "book_epub_local_url TEXT," +
                "book_is_download_local INTEGER DEFAULT 0,"+
                "book_is_offline INTEGER DEFAULT 1," +
                "book_source_ean TEXT," +
                "UNIQUE (user_id,book_id) ON CONFLICT REPLACE)");
        // Stores key/value pairs per book with no uniqueness constraint, so writing the same
        // metadata_key twice for a book keeps both rows.
        database.execSQL("CREATE TABLE books_metadatas (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "book_id TEXT NOT NULL REFERENCES books(book_id)," +
                "metadata_key TEXT NOT NULL," +
                "metadata_value TEXT)");
        // Joins collections and books. A repeated (collection_id, book_id) pair replaces the
        // existing row rather than duplicating it.
        database.execSQL("CREATE TABLE collections_books (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "collection_id TEXT NOT NULL REFERENCES collections(collection_id)," +
                "book_id TEXT NOT NULL REFERENCES books(book_id)," +
                "UNIQUE (collection_id,book_id) ON CONFLICT REPLACE)");
        // annotation_id is the unique key, so re-inserting an annotation with the same id
        // overwrites the whole row. annotation_id, spine_item_index, idref, coord_x, coord_y,
        // annotation_type, origin and widget_type are NOT NULL with no default and must be
        // supplied on insert. created_at defaults to SQLite's CURRENT_TIMESTAMP, which is UTC text
        // in the form YYYY-MM-DD HH:MM:SS.
        database.execSQL("CREATE TABLE annotations (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "annotation_id TEXT NOT NULL," +
                "annotation_server_id TEXT," +
                "user_id TEXT REFERENCES users(user_id)," +
                "book_id TEXT REFERENCES books(book_id)," +
                "spine_item_index INTEGER NOT NULL," +
                "idref TEXT NOT NULL," +
                "cfi TEXT," +
                "coord_x INTEGER NOT NULL," +
                "coord_y INTEGER NOT NULL," +
                "annotation_type TEXT NOT NULL," +
                "color TEXT," +
                "annotated_text TEXT," +
                "annotation_content TEXT," +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP," +
                "modified_at INTEGER," +
                "deleted INTEGER," +
                "origin TEXT NOT NULL," +
                "slide_id TEXT REFERENCES slides(_id)," +
                "widget_type TEXT NOT NULL," +
                "widget_id TEXT," +
                "widget_value TEXT," +
                "audio_path TEXT," +
                "UNIQUE (annotation_id) ON CONFLICT REPLACE)");

        // Keyed by ad_id with replace on conflict. position, duration and image_url are required,
        // and both modification columns default to the insert time.
        database.execSQL("CREATE TABLE ads (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "ad_id TEXT NOT NULL," +
                "position INTEGER NOT NULL," +
                "duration INTEGER NOT NULL," +
                "target_url TEXT," +
                "image_url TEXT NOT NULL," +
                "last_modified DATETIME DEFAULT CURRENT_TIMESTAMP," +
                "image_last_modified DATETIME DEFAULT CURRENT_TIMESTAMP," +
                "UNIQUE (ad_id) ON CONFLICT REPLACE)");
        // Each slideshow belongs to a user and a book by their text ids. Slides point back to it
        // through slideshow_id, which holds this table's _id as text.
        database.execSQL("CREATE TABLE slideshows (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "slideshow_server_id TEXT," +
                "user_id TEXT REFERENCES users(user_id)," +
                "book_id TEXT REFERENCES books(book_id)," +
                "name TEXT," +
                "modification_date DATETIME DEFAULT CURRENT_TIMESTAMP," +
                "deleted INTEGER," +
                "UNIQUE (_id) ON CONFLICT REPLACE)");
        // position defaults to 0 when not given. Annotations link to a slide through slide_id,
        // which references this table's _id.
        database.execSQL("CREATE TABLE slides (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "slide_server_id TEXT," +
                "slideshow_id TEXT REFERENCES slideshows(_id)," +
                "name TEXT," +
                "type TEXT," +
                "sous_type TEXT," +
                "idref TEXT," +
                "slide_href TEXT," +
                "url TEXT," +
                "position INTEGER DEFAULT 0," +
                "modified_at INTEGER," +
                "deleted INTEGER," +
                "UNIQUE (_id) ON CONFLICT REPLACE)");
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is below the constructor's version, and
     * runs it inside a transaction, so an exception rolls back every step. The guards are
     * cumulative: from stored version 45, only the blocks for 46, 47, 48, 49, 50 and 51 run, in
     * that order. newVersion is never read.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Cursor cursor;
        ContentValues contentValues;
        // Stop any running sync before the schema changes
        ContentResolver.cancelSync(null, "ean3133091123925.com.bordasnathan.bibliomanuels");
        // Each guard names the first version that has the change. A database at version 13 gets
        // book_last_open_page here, while one already at 14 skips it.
        if (oldVersion < 14) {
            database.execSQL("ALTER TABLE books ADD COLUMN book_last_open_page TEXT;");
        }
        if (oldVersion < 15) {
            database.execSQL("ALTER TABLE annotations ADD COLUMN created_at DATETIME;");
        }
        if (oldVersion < 16) {
            database.execSQL("ALTER TABLE annotations ADD COLUMN annotated_text TEXT;");
            database.execSQL("ALTER TABLE annotations ADD COLUMN color TEXT;");
        }
        if (oldVersion < 17) {
            database.execSQL("ALTER TABLE books ADD COLUMN book_public INTEGER;");
        }
        if (oldVersion < 18) {
            database.execSQL("ALTER TABLE annotations ADD COLUMN user_id TEXT;");
            // Rewrites every existing annotation_type in upper case, so a stored 'note' becomes
            // 'NOTE'.
            database.execSQL("UPDATE annotations SET annotation_type = UPPER(annotation_type);");
        }
        if (oldVersion < 19) {
            database.execSQL("ALTER TABLE books ADD COLUMN book_download_date INTEGER;");
            database.execSQL("ALTER TABLE books ADD COLUMN book_last_open_date INTEGER;");
            database.execSQL("ALTER TABLE books ADD COLUMN book_last_server_update_date INTEGER;");
            database.execSQL("ALTER TABLE books ADD COLUMN book_last_local_update_date INTEGER;");
            // Backfills the two new date columns from File.lastModified, in milliseconds since the
            // epoch. Books whose file is missing or reports 0 keep NULL.
            cursor = database.query("books", (String[]) null, (String) null, (String[]) null, (String) null, (String) null, (String) null);
            while (cursor.moveToNext()) {
                String book_isbn = cursor.getString(cursor.getColumnIndex("book_isbn"));
                File file = a_2.L(this.context, book_isbn, false);
                if (file.exists() && file.lastModified() > 0) {
                    ContentValues downloadValues = new ContentValues();
                    downloadValues.put("book_download_date", Long.valueOf(file.lastModified()));
                    downloadValues.put("book_last_local_update_date", Long.valueOf(file.lastModified()));
                    // Matches by ISBN, so every books row sharing that ISBN gets the same dates.
                    database.update("books", downloadValues, "book_isbn=?", new String[]{book_isbn});
                }
            }
            cursor.close();
        }
        if (oldVersion < 20) {
            database.execSQL("CREATE TABLE books_metadatas (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "book_id TEXT NOT NULL REFERENCES books(book_id)," +
                    "metadata_key TEXT NOT NULL," +
                    "metadata_value TEXT)");
        }
        if (oldVersion < 21) {
            database.execSQL("ALTER TABLE books ADD COLUMN book_last_server_index_date INTEGER;");
            database.execSQL("ALTER TABLE books ADD COLUMN book_last_local_index_date INTEGER;");
        }
        if (oldVersion < 22) {
            database.execSQL("ALTER TABLE books ADD COLUMN book_storage_format_version INTEGER;");
        }
        if (oldVersion < 23) {
            // Created with only the columns of this version. The 25, 26, 30, 38, 44 and 47 steps
            // add the rest, so those steps must stay after this one.
            database.execSQL("CREATE TABLE IF NOT EXISTS users_books (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "book_id TEXT NOT NULL REFERENCES books(book_id)," +
                    "user_id TEXT NOT NULL REFERENCES users(user_id)," +
                    "book_expiration_date INTEGER," +
                    "book_last_open_date INTEGER," +
                    "book_last_open_page TEXT," +
                    "UNIQUE (user_id,book_id) ON CONFLICT REPLACE)");
            // Books become keyed by their ISBN; per-user data moves to users_books
            cursor = database.query("books", (String[]) null, (String) null, (String[]) null, (String) null, (String) null, (String) null);
            // Reads the per-user fields stored on each books row. getLong is called only when the
            // column is not NULL, so a NULL expiration or open date carries over as NULL rather
            // than 0.
            while (cursor.moveToNext()) {
                String bookId = cursor.getString(cursor.getColumnIndex("book_id"));
                String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                String isbn = cursor.getString(cursor.getColumnIndex("book_isbn"));
                Long expirationDate = cursor.isNull(cursor.getColumnIndex("book_expiration_date")) ? null : Long.valueOf(cursor.getLong(cursor.getColumnIndex("book_expiration_date")));
                Long lastOpenDate = cursor.isNull(cursor.getColumnIndex("book_last_open_date")) ? null : Long.valueOf(cursor.getLong(cursor.getColumnIndex("book_last_open_date")));
                String lastOpenPage = cursor.getString(cursor.getColumnIndex("book_last_open_page"));
                // A users_books row needs all three ids. Because of UNIQUE (user_id, book_id), old
                // rows with the same user and ISBN collapse into the last one read: rows (b1, u1,
                // X) and (b2, u1, X) both insert (u1, X), leaving only b2's data.
                if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(isbn)) {
                    contentValues = new ContentValues();
                    contentValues.put("book_id", isbn);
                    contentValues.put("user_id", userId);
                    contentValues.put("book_last_open_date", lastOpenDate);
                    contentValues.put("book_last_open_page", lastOpenPage);
                    contentValues.put("book_expiration_date", expirationDate);
                    database.insert("users_books", null, contentValues);
                }
                // Rekeying needs only the old id and the ISBN, so a row without a user_id is still
                // rekeyed, while a row with an empty ISBN keeps its old book_id everywhere. The
                // books row itself is updated last, after annotations, books_metadatas and
                // collections_books.
                if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(isbn)) {
                    ContentValues annotationValues = new ContentValues();
                    annotationValues.put("book_id", isbn);
                    database.update("annotations", annotationValues, "book_id=?", new String[]{bookId});
                    ContentValues metadataValues = new ContentValues();
                    metadataValues.put("book_id", isbn);
                    database.update("books_metadatas", metadataValues, "book_id=?", new String[]{bookId});
                    ContentValues collectionValues = new ContentValues();
                    collectionValues.put("book_id", isbn);
                    database.update("collections_books", collectionValues, "book_id=?", new String[]{bookId});
                    ContentValues bookValues = new ContentValues();
                    bookValues.put("book_id", isbn);
                    database.update("books", bookValues, "book_id=?", new String[]{bookId});
                }
            }
            cursor.close();
        }
        if (oldVersion < 25) {
            // ADD COLUMN with DEFAULT 0 fills existing rows with 0. The loop then sets it to 1 for
            // each pair whose file exists.
            database.execSQL("ALTER TABLE users_books ADD COLUMN book_is_associated INTEGER DEFAULT 0;");
            cursor = database.query("users_books", (String[]) null, (String) null, (String[]) null, (String) null, (String) null, (String) null);
            while (cursor.moveToNext()) {
                String bookId = cursor.getString(cursor.getColumnIndex("book_id"));
                String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                // After the version 23 step, book_id holds the ISBN, so a_2.L receives the same
                // kind of key here as in the version 19 step.
                if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(bookId)) {
                    File file = a_2.L(this.context, bookId, false);
                    if (file.exists() && file.lastModified() > 0) {
                        ContentValues associatedValues = new ContentValues();
                        associatedValues.put("book_is_associated", 1);
                        database.update("users_books", associatedValues, "book_id=? AND user_id=?", new String[]{bookId, userId});
                    }
                }
            }
            cursor.close();
        }

        if (oldVersion < 26) {
            // Existing rows take the defaults, so every upgraded pair starts with a limit of 3 and
            // 0 downloads.
            database.execSQL("ALTER TABLE users_books ADD COLUMN book_number_limit INTEGER DEFAULT 3;");
            database.execSQL("ALTER TABLE users_books ADD COLUMN book_number_download INTEGER DEFAULT 0;");
        }

        if (oldVersion < 27) {
            database.execSQL("CREATE TABLE ads (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ad_id TEXT NOT NULL," +
                    "position INTEGER NOT NULL," +
                    "duration INTEGER NOT NULL," +
                    "target_url TEXT," +
                    "image_url TEXT NOT NULL," +
                    "last_modified DATETIME DEFAULT CURRENT_TIMESTAMP," +
                    "image_last_modified DATETIME DEFAULT CURRENT_TIMESTAMP," +
                    "UNIQUE (ad_id) ON CONFLICT REPLACE)");
        }

        if (oldVersion < 28) {
            // The version 33 step adds slideshow_server_id and deleted to slideshows, and
            // slide_server_id, modified_at and deleted to slides, which brings both tables to the
            // onCreate shape. Both steps must stay in this order.
            database.execSQL("CREATE TABLE slideshows (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "user_id TEXT REFERENCES users(user_id)," +
                    "book_id TEXT REFERENCES books(book_id)," +
                    "name TEXT," +
                    "modification_date DATETIME DEFAULT CURRENT_TIMESTAMP," +
                    "UNIQUE (_id) ON CONFLICT REPLACE)");
            database.execSQL("CREATE TABLE slides (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "slideshow_id TEXT REFERENCES slideshows(_id)," +
                    "name TEXT," +
                    "type TEXT," +
                    "sous_type TEXT," +
                    "idref TEXT," +
                    "slide_href TEXT," +
                    "url TEXT," +
                    "position INTEGER DEFAULT 0," +
                    "UNIQUE (_id) ON CONFLICT REPLACE)");
        }

        if (oldVersion < 29) {
            database.execSQL("ALTER TABLE annotations ADD COLUMN slide_id TEXT REFERENCES slides(_id)");
            // SQLite accepts ADD COLUMN with NOT NULL only when the column has a non-null default,
            // which is why origin, and later widget_type and book_storage_location, carry one.
            // Existing rows receive that default.
            database.execSQL("ALTER TABLE annotations ADD COLUMN origin TEXT NOT NULL DEFAULT 'READER'");
            // Marks annotations tied to a slide as 'SLIDESHOW', while all others keep 'READER'.
            database.execSQL("UPDATE annotations SET origin = 'SLIDESHOW' WHERE slide_id NOT NULL");
        }

        if (oldVersion < 30) {
            database.execSQL("ALTER TABLE users_books ADD COLUMN book_epub_local_url TEXT");
        }

        if (oldVersion < 32) {
            // Adds a server id, modification time and deletion flag to annotations. Existing rows
            // get NULL in all three.
            database.execSQL("ALTER TABLE annotations ADD COLUMN annotation_server_id TEXT");
            database.execSQL("ALTER TABLE annotations ADD COLUMN modified_at INTEGER");
            database.execSQL("ALTER TABLE annotations ADD COLUMN deleted INTEGER");
        }

        if (oldVersion < 33) {
            database.execSQL("ALTER TABLE slideshows ADD COLUMN slideshow_server_id TEXT");
            database.execSQL("ALTER TABLE slideshows ADD COLUMN deleted INTEGER");

            database.execSQL("ALTER TABLE slides ADD COLUMN slide_server_id TEXT");
            database.execSQL("ALTER TABLE slides ADD COLUMN modified_at INTEGER");
            database.execSQL("ALTER TABLE slides ADD COLUMN deleted INTEGER");
        }

        if (oldVersion < 34) {
            database.execSQL("ALTER TABLE books ADD COLUMN book_size INTEGER");
        }

        if (oldVersion < 35) {
            // Existing annotations get widget_type 'UNKNOWN', and widget_id and widget_value stay
            // NULL.
            database.execSQL("ALTER TABLE annotations ADD COLUMN widget_type TEXT NOT NULL DEFAULT 'UNKNOWN'");
            database.execSQL("ALTER TABLE annotations ADD COLUMN widget_id TEXT");
            database.execSQL("ALTER TABLE annotations ADD COLUMN widget_value TEXT");
        }

        if (oldVersion < 36) {
            database.execSQL("ALTER TABLE annotations ADD COLUMN audio_path TEXT");
        }

        if (oldVersion < 37) {
            database.execSQL("ALTER TABLE users ADD COLUMN books_external TEXT");
        }

        if (oldVersion < 38) {
            database.execSQL("ALTER TABLE users_books ADD COLUMN book_is_download_local INTEGER DEFAULT 0");
        }

        if(oldVersion < 39) {
            database.execSQL("ALTER TABLE books ADD COLUMN book_storage_location TEXT NOT NULL DEFAULT 'NONE'");
        }
        if(oldVersion < 40) {
            // Existing books get book_widge_id -1, the same default onCreate uses.
            database.execSQL("ALTER TABLE books ADD COLUMN book_widge_id INTEGER DEFAULT -1");
        }

        if(oldVersion < 41) {
            database.execSQL("ALTER TABLE users ADD COLUMN user_demo INTEGER DEFAULT 0");
        }

        if(oldVersion < 42) {
            database.execSQL("ALTER TABLE users ADD COLUMN user_rne TEXT");
        }

        if(oldVersion < 43) {
            database.execSQL("ALTER TABLE users ADD COLUMN profile TEXT");
            database.execSQL("ALTER TABLE users ADD COLUMN local_link_rule TEXT");
            database.execSQL("ALTER TABLE users ADD COLUMN last_connection INTEGER");
        }

        if(oldVersion < 44) {
            // Existing pairs get book_is_offline 1, the same value new rows get from onCreate.
            database.execSQL("ALTER TABLE users_books ADD COLUMN book_is_offline INTEGER DEFAULT 1");
        }

        if(oldVersion < 45) {
            database.execSQL("ALTER TABLE users ADD COLUMN has_notifications INTEGER DEFAULT 0");
        }

        if(oldVersion < 46) {
            database.execSQL("ALTER TABLE users ADD COLUMN video_proxy TEXT");
            database.execSQL("ALTER TABLE users ADD COLUMN youtube_regex TEXT");
            database.execSQL("ALTER TABLE users ADD COLUMN stream_url TEXT");
            database.execSQL("ALTER TABLE users ADD COLUMN consent_url TEXT");
            database.execSQL("ALTER TABLE users ADD COLUMN external_id TEXT");
        }

        if(oldVersion < 47) {
            database.execSQL("ALTER TABLE users_books ADD COLUMN book_source_ean TEXT");
        }

        if(oldVersion < 48) {
            // The access token and its expiry start as NULL for existing users.
            database.execSQL("ALTER TABLE users ADD COLUMN user_access_token TEXT");
            database.execSQL("ALTER TABLE users ADD COLUMN user_access_token_exp INTEGER");

        }

        if(oldVersion < 49) {
            database.execSQL("ALTER TABLE users ADD COLUMN has_mobidys INTEGER DEFAULT 0");
        }
        if(oldVersion < 50) {
            database.execSQL("ALTER TABLE users ADD COLUMN server_id TEXT");
        }

        if(oldVersion < 51) {
            // This is the last step. A later schema change needs both a new guard below it and the
            // matching column in onCreate.
            database.execSQL("ALTER TABLE users ADD COLUMN video_services TEXT");
        }
    }

    /**
     * version decides which callback runs: a missing database gets onCreate, and a lower stored
     * version gets onUpgrade with the stored and given values. A null name gives an in-memory
     * database.
     */
    public LibraryDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
