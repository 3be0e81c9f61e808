/*
 * Converts between a database row and a UserBookEntity. fromCursor reads the per-user columns
 * (owner, last open page and date, expiration, download limit and count, local EPUB path, flags)
 * from the cursor's current row. It then runs BookEntityDatabaseMapper over that same row and
 * copies its book fields across, so the cursor must expose both the per-user and the book columns.
 * toContentValues writes back only the per-user columns. Dates are stored as epoch milliseconds
 * and flags as integers.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;

import fr.pelnodex.pubreader.data.entity.BookEntity;
import fr.pelnodex.pubreader.data.entity.UserBookEntity;

import java.util.Date;

public class UserBookEntityDatabaseMapper implements DatabaseMapper<UserBookEntity>
{
    private static final String TAG = "UserBookEntityDatabaseMapper";

    @Override
    public UserBookEntity fromCursor(Cursor cursor)
    {
        UserBookEntity entity = new UserBookEntity();
        entity.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
        entity.setOwnerId(cursor.getString(cursor.getColumnIndex("user_id")));
        entity.setLastOpenPageData(cursor.getString(cursor.getColumnIndex("book_last_open_page")));
        // The stored long is epoch milliseconds, so a stored 0 reads back as the epoch date rather
        // than as null.
        entity.setLastOpenDate(new Date(cursor.getLong(cursor.getColumnIndex("book_last_open_date"))));
        entity.setExpirationDate(new Date(cursor.getLong(cursor.getColumnIndex("book_expiration_date"))));
        // Any positive stored value counts as true, while 0 or a negative value counts as false;
        // writes always use 1 or 0.
        entity.setIsAssociated(cursor.getInt(cursor.getColumnIndex("book_is_associated")) > 0);
        entity.setDownloadLimit(cursor.getInt(cursor.getColumnIndex("book_number_limit")));
        entity.setDownloadCount(cursor.getInt(cursor.getColumnIndex("book_number_download")));
        entity.setEpubLocalUrl(cursor.getString(cursor.getColumnIndex("book_epub_local_url")));
        entity.setIsDownloadLocal(cursor.getInt(cursor.getColumnIndex("book_is_download_local")) > 0);
        entity.setOffline(cursor.getInt(cursor.getColumnIndex("book_is_offline")) > 0);
        entity.setSourceEAN(cursor.getString(cursor.getColumnIndex("book_source_ean")));

        // The same cursor row is decoded a second time as a plain book, and the book fields are
        // copied one by one onto this entity. Book columns missing from the row therefore affect
        // this mapper too.
        BookEntity bookEntity = new BookEntityDatabaseMapper().fromCursor(cursor);
        entity.setTitle(bookEntity.getTitle());
        entity.setStorageFormatVersion(bookEntity.getStorageFormatVersion());
        entity.setLastLocalUpdateDate(bookEntity.getLastLocalUpdateDate());
        entity.setLastServerUpdateDate(bookEntity.getLastServerUpdateDate());
        entity.setLastLocalIndexDate(bookEntity.getLastLocalIndexDate());
        entity.setLastServerIndexDate(bookEntity.getLastServerIndexDate());
        entity.setIsPublic(bookEntity.isPublic());
        entity.setEpubUrl(bookEntity.getEpubUrl());
        entity.setDownloadId(bookEntity.getDownloadId());
        entity.setDownloadDate(bookEntity.getDownloadDate());
        entity.setCreationDate(bookEntity.getCreationDate());
        entity.setIsbn(bookEntity.getIsbn());
        entity.setSize(bookEntity.getSize());
        entity.setStorageLocation(bookEntity.getStorageLocation());
        entity.setWidgetId(bookEntity.getWidgetId());

        return entity;
    }

    @Override
    public ContentValues toContentValues(UserBookEntity entity)
    {
        // Only the per-user columns are filled here; title, ISBN, URLs and the other book fields
        // read in fromCursor are not written.
        ContentValues values = new ContentValues();

        values.put("book_id", entity.getBookId());
        values.put("user_id", entity.getOwnerId());

        // The expiration and last-open dates must be non-null, because getTime() is called on them
        // directly.
        values.put("book_expiration_date", entity.getExpirationDate().getTime());

        values.put("book_last_open_page", entity.getLastOpenPageData());
        values.put("book_last_open_date", entity.getLastOpenDate().getTime());
        // Flags are written as 1 or 0, which fromCursor reads back through its greater-than-zero
        // test.
        values.put("book_is_associated", entity.isAssociated() ? 1 : 0);

        values.put("book_number_limit", entity.getDownloadLimit());
        values.put("book_number_download", entity.getDownloadCount());
        values.put("book_epub_local_url", entity.getEpubLocalUrl());
        values.put("book_is_download_local", entity.isDownloadLocal() ? 1 : 0);
        values.put("book_is_offline", entity.isOffline() ? 1 : 0);

        values.put("book_source_ean", entity.getSourceEAN());

        return values;
    }
}
