/*
 * Reads and writes users, books, per-user book records and book metadata in one SQLite database.
 * The constructor creates the shared helper in LibraryDatabaseHelper.instance if none exists yet,
 * then takes its writable database, which every method here uses directly. Each book lookup maps
 * the row through a mapper field, then calls getBookMetadatas to load matching rows from
 * books_metadatas and attach them as key/value pairs. Writes go the other way: a mapper turns the
 * entity into ContentValues for update or insert.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.LibraryDatabaseHelper;

import fr.pelnodex.pubreader.data.entity.BookEntity;
import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.data.entity.UserEntity;
import fr.pelnodex.pubreader.data.entity.mapper.db.AdEntityDatabaseMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.AnnotationEntityDatabaseMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.BookEntityDatabaseMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.BookEntityMetadataDatabaseMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.CollectionEntityDatabaseMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.SlideEntityDatabaseMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.SlideshowEntityDatabaseMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.UserBookEntityDatabaseMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.UserEntityDatabaseMapper;

import java.util.ArrayList;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public final class ShelfDatabase {
    // Opened once in the constructor from the shared helper. Every query and write in this class
    // goes through it.
    public final SQLiteDatabase database;

    public final UserEntityDatabaseMapper userMapper = new UserEntityDatabaseMapper();
    public final BookEntityDatabaseMapper bookMapper = new BookEntityDatabaseMapper();
    public final UserBookEntityDatabaseMapper userBookMapper = new UserBookEntityDatabaseMapper();
    public final BookEntityMetadataDatabaseMapper metadataMapper = new BookEntityMetadataDatabaseMapper();
    public final AnnotationEntityDatabaseMapper annotationMapper;
    public final SlideshowEntityDatabaseMapper slideshowMapper;
    public final SlideEntityDatabaseMapper slideMapper;

    // Only the first instance builds the helper, with the database name shelf.db and version 51.
    // Later instances reuse that helper, whatever context they are passed.
    public ShelfDatabase(Context context) {
        // Collection and ad mappers are constructed but not kept
        new CollectionEntityDatabaseMapper();
        annotationMapper = new AnnotationEntityDatabaseMapper();
        new AdEntityDatabaseMapper();
        slideshowMapper = new SlideshowEntityDatabaseMapper();
        slideMapper = new SlideEntityDatabaseMapper();
        // Lazily creates the shared helper on first use
        if (LibraryDatabaseHelper.instance == null) {
            // The helper is stored statically, so it is given the application context rather than
            // the caller's context.
            Context applicationContext = context.getApplicationContext();
            LibraryDatabaseHelper helper = new LibraryDatabaseHelper(applicationContext, "shelf.db", null, 51);
            helper.context = applicationContext;
            LibraryDatabaseHelper.instance = helper;
        }
        database = LibraryDatabaseHelper.instance.getWritableDatabase();
    }

    // Returns null when no row has this book_id. If several rows match, only the first is mapped.
    public BookEntity findBook(String bookId) {
        String selection = "book_id=?";
        String[] selectionArgs = {bookId};
        Cursor cursor = database.query(
            "books",
            null,
            selection,
            selectionArgs,
            null,
            null,
            null
        );
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        BookEntity book = bookMapper.fromCursor(cursor);
        cursor.close();
        // Metadata is loaded with the mapped book's id after the books cursor is closed, so the
        // two cursors never overlap.
        for (BookEntity.Metadata metadata : getBookMetadatas(book.getBookId())) {
            book.addMetadata(metadata.getKey(), metadata.getValue());
        }
        return book;
    }

    public UserEntity findUser(String userId) {
        // COLLATE NOCASE makes the id match regardless of letter case, so "Alice" and "alice" find
        // the same row. The first match is returned.
        String selection = "user_id=? COLLATE NOCASE";
        String[] selectionArgs = {userId};
        Cursor cursor = database.query(
            "users",
            null,
            selection,
            selectionArgs,
            null,
            null,
            null
        );
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        UserEntity user = userMapper.fromCursor(cursor);
        cursor.close();
        return user;
    }

    public UserBookEntity findUserBook(String bookId, String userId) {
        // The filter is on users_books columns, so joined rows with no users_books match are
        // dropped, and the left join returns only books the user has a record for. Here user_id is
        // compared case-sensitively, unlike in findUserBooks and updateUserBook.
        String selection = "users_books.book_id=? AND users_books.user_id=?";
        String[] selectionArgs = {bookId, userId};
        Cursor cursor = database.query(
            "books LEFT OUTER JOIN users_books ON books.book_id=users_books.book_id",
            null,
            selection,
            selectionArgs,
            null,
            null,
            null
        );
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        // The mapper reads the joined row, so columns from both books and users_books are
        // available. The metadata query opens its own cursor while this one is still open.
        UserBookEntity userBook = userBookMapper.fromCursor(cursor);
        for (BookEntity.Metadata metadata : getBookMetadatas(userBook.getBookId())) {
            userBook.addMetadata(metadata.getKey(), metadata.getValue());
        }
        cursor.close();
        return userBook;
    }

    // Returns an empty list, not null, when the user has no records. Each book costs one extra
    // metadata query.
    public ArrayList<UserBookEntity> findUserBooks(String userId) {
        ArrayList<UserBookEntity> userBooks = new ArrayList<>();
        String selection = "users_books.user_id=? COLLATE NOCASE";
        String[] selectionArgs = {userId};
        Cursor cursor = database.query(
            "books LEFT OUTER JOIN users_books ON books.book_id=users_books.book_id",
            null,
            selection,
            selectionArgs,
            null,
            null,
            null
        );
        // A new cursor starts before the first row, so moveToNext visits every row, including the
        // first.
        while (cursor.moveToNext()) {
            UserBookEntity userBook = userBookMapper.fromCursor(cursor);
            for (BookEntity.Metadata metadata : getBookMetadatas(userBook.getBookId())) {
                userBook.addMetadata(metadata.getKey(), metadata.getValue());
            }
            userBooks.add(userBook);
        }
        cursor.close();
        return userBooks;
    }

    // Returns an empty list when the book has no metadata rows.
    public ArrayList<BookEntity.Metadata> getBookMetadatas(String bookId) {
        ArrayList<BookEntity.Metadata> metadatas = new ArrayList<>();
        String selection = "book_id=?";
        String[] selectionArgs = {bookId};
        Cursor cursor = database.query(
            "books_metadatas",
            null,
            selection,
            selectionArgs,
            null,
            null,
            null
        );
        while (cursor.moveToNext()) {
            metadatas.add(metadataMapper.fromCursor(cursor));
        }
        cursor.close();
        return metadatas;
    }

    // Returns true when at least one users_books row matched the book id and owner id. COLLATE
    // NOCASE applies only to the user_id comparison.
    public boolean updateUserBook(UserBookEntity userBook) {
        String whereClause = "book_id=? AND user_id=? COLLATE NOCASE";
        String[] whereArgs = {userBook.getBookId(), userBook.getOwnerId()};
        ContentValues values = userBookMapper.toContentValues(userBook);
        return database.update("users_books", values, whereClause, whereArgs) > 0;
    }

    public void updateUser(UserEntity user) {
        String whereClause = "user_id=? COLLATE NOCASE";
        String[] whereArgs = {user.getUserId()};
        ContentValues values = userMapper.toContentValues(user);
        // The row count is ignored, so an unknown user id silently updates nothing.
        database.update("users", values, whereClause, whereArgs);
    }

    public void insertUser(UserEntity user) {
        ContentValues values = userMapper.toContentValues(user);
        // SQLiteDatabase.insert returns -1 on failure, and that result is discarded here.
        database.insert("users", null, values);
    }

    // Adds one row per metadata entry. A book with no metadata inserts nothing.
    public void insertBookMetadata(BookEntity book) {
        for (BookEntity.Metadata metadata : book.getMetadatas()) {
            ContentValues values = metadataMapper.toContentValues(metadata);
            // book_id is put after mapping, so it replaces any book_id the mapper may have set and
            // ties each row to this book.
            values.put("book_id", book.getBookId());
            database.insert("books_metadatas", null, values);
        }
    }
}
