/*
 * Maps ad rows to AdEntity objects and back, column by column. Both directions must use the same
 * column names for a row to round-trip.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;

import fr.pelnodex.pubreader.data.entity.AdEntity;

import java.util.Date;

public class AdEntityDatabaseMapper
        implements DatabaseMapper<AdEntity> {

    @Override
    public AdEntity fromCursor(Cursor cursor) {
        AdEntity entity = new AdEntity();
        entity.setId(cursor.getString(cursor.getColumnIndex("ad_id")));
        entity.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
        // The duration column is read here into setDuration, and in toContentValues it is written
        // from getDisplayDuration.
        entity.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        entity.setTargetUrl(cursor.getString(cursor.getColumnIndex("target_url")));
        entity.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));

        // Timestamps are stored as epoch milliseconds and rebuilt with new Date(long).
        int column = cursor.getColumnIndex("last_modified");
        Date date = new Date(cursor.getLong(column));
        entity.setLastUpdateDate(date);

        column = cursor.getColumnIndex("image_last_modified");
        date = new Date(cursor.getLong(column));
        entity.setImageLastUpdateDate(date);

        return entity;
    }

    @Override
    public ContentValues toContentValues(AdEntity adEntity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ad_id", adEntity.getId());
        contentValues.put("position", adEntity.getPosition());
        contentValues.put("duration", adEntity.getDisplayDuration());
        contentValues.put("target_url", adEntity.getTargetUrl());
        contentValues.put("image_url", adEntity.getImageUrl());
        // Both dates must be non-null, because getTime() on a null date throws
        // NullPointerException.
        contentValues.put("last_modified", adEntity.getLastUpdateDate().getTime());
        contentValues.put("image_last_modified", adEntity.getImageLastUpdateDate().getTime());

        return contentValues;
    }

}
