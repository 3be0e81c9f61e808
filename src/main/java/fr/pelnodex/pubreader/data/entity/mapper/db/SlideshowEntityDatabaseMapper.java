/*
 * Maps slideshow rows to SlideshowEntity objects and back. The slideshow id is read from _id but
 * not written. The deleted flag is stored as 1 or 0 and reads back as true only for 1, and the
 * modification date is kept as epoch milliseconds.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;

import fr.pelnodex.pubreader.data.entity.SlideshowEntity;

import java.util.Date;

public class SlideshowEntityDatabaseMapper
        implements DatabaseMapper<SlideshowEntity> {

    @Override
    public SlideshowEntity fromCursor(Cursor cursor) {
        SlideshowEntity entity = new SlideshowEntity();
        entity.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        entity.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
        entity.setServerId(cursor.getString(cursor.getColumnIndex("slideshow_server_id")));
        int deleted = cursor.getInt(cursor.getColumnIndex("deleted"));
        entity.setDeleted(deleted == 1);

        entity.setSlideshowId(cursor.getString(cursor.getColumnIndex("_id")));
        entity.setName(cursor.getString(cursor.getColumnIndex("name")));
        // modification_date holds epoch milliseconds, which are rebuilt here into a Date.
        long modified = cursor.getLong(cursor.getColumnIndex("modification_date"));
        entity.setModificationDate(new Date(modified));

        return entity;
    }

    @Override
    public ContentValues toContentValues(SlideshowEntity entity) {
        ContentValues values = new ContentValues();
        values.put("user_id", entity.getUserId());
        values.put("book_id", entity.getBookId());
        values.put("slideshow_server_id", entity.getServerId());
        values.put("deleted", entity.isDeleted() ? 1 : 0 );

        values.put("name", entity.getName());
        // The modification date must be non-null, since getTime() is called on it.
        values.put("modification_date", entity.getModificationDate().getTime());

        return values;
    }

}
