/*
 * Maps book rows to BookEntity objects and back. Dates are stored as epoch milliseconds and the
 * storage location as an enum constant name. The public flag is read back as true when its stored
 * value is greater than zero.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;

import fr.pelnodex.pubreader.data.entity.BookEntity;

import java.util.Date;

import app.model.StorageType;

public class BookEntityDatabaseMapper extends Object
        implements DatabaseMapper<BookEntity> {

    private static final String TAG = "BookEntityDbMapper";

    @Override
    public BookEntity fromCursor(Cursor cursor) {
        BookEntity book = new BookEntity();

        book.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
        book.setIsbn(cursor.getString(cursor.getColumnIndex("book_isbn")));
        book.setTitle(cursor.getString(cursor.getColumnIndex("book_title")));
        // Each date column holds epoch milliseconds and is wrapped in a new Date.
        book.setCreationDate(new Date(cursor.getLong(cursor.getColumnIndex("book_creation_date"))));
        book.setLastServerUpdateDate(new Date(cursor.getLong(cursor.getColumnIndex("book_last_server_update_date"))));
        book.setLastLocalUpdateDate(new Date(cursor.getLong(cursor.getColumnIndex("book_last_local_update_date"))));
        book.setLastServerIndexDate(new Date(cursor.getLong(cursor.getColumnIndex("book_last_server_index_date"))));
        book.setLastLocalIndexDate(new Date(cursor.getLong(cursor.getColumnIndex("book_last_local_index_date"))));
        book.setDownloadDate(new Date(cursor.getLong(cursor.getColumnIndex("book_download_date"))));
        book.setEpubUrl(cursor.getString(cursor.getColumnIndex("book_epub_url")));
        book.setDownloadId(cursor.getInt(cursor.getColumnIndex("book_download_id")));
        // Any value above zero reads as public.
        book.setIsPublic(cursor.getInt(cursor.getColumnIndex("book_public")) > 0);
        book.setStorageFormatVersion(cursor.getInt(cursor.getColumnIndex("book_storage_format_version")));
        book.setWidgetId(cursor.getInt(cursor.getColumnIndex("book_widge_id")));
        // If reading book_size throws IllegalStateException, the row is still mapped and the size
        // keeps whatever a new BookEntity holds.
        try {
            book.setSize(cursor.getInt(cursor.getColumnIndex("book_size")));
        } catch (IllegalStateException e) {
            // leave the size unset when it cannot be read
        }
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // a null one, so the stored name must match a StorageType constant.
        book.setStorageLocation(StorageType.valueOf(cursor.getString(cursor.getColumnIndex("book_storage_location"))));

        return book;
    }

    @Override
    public ContentValues toContentValues(BookEntity entity) {
        ContentValues values = new ContentValues();
        values.put("book_id", entity.getBookId());
        values.put("book_isbn", entity.getIsbn());
        values.put("book_title", entity.getTitle());
        // Every date must be non-null, since getTime() is called on each of them.
        values.put("book_creation_date", entity.getCreationDate().getTime());
        values.put("book_last_server_update_date", entity.getLastServerUpdateDate().getTime());
        values.put("book_last_local_update_date", entity.getLastLocalUpdateDate().getTime());
        values.put("book_last_server_index_date", entity.getLastServerIndexDate().getTime());
        values.put("book_last_local_index_date", entity.getLastLocalIndexDate().getTime());
        values.put("book_download_date", entity.getDownloadDate().getTime());
        values.put("book_epub_url", entity.getEpubUrl());
        values.put("book_download_id", entity.getDownloadId());
        // The boolean goes in through ContentValues and is read back by the > 0 test in
        // fromCursor.
        values.put("book_public", entity.isPublic());
        values.put("book_storage_format_version", entity.getStorageFormatVersion());
        values.put("book_guid", "");
        values.put("book_size", entity.getSize());
        // name() pairs with valueOf in fromCursor, and the storage location must be non-null.
        values.put("book_storage_location", entity.getStorageLocation().name());
        // The column is spelled book_widge_id in both directions, so any rename must change both
        // places.
        values.put("book_widge_id", entity.getWidgetId());

        return values;
    }
}
