/*
 * Maps slide rows to SlideEntity objects and back. fromCursor takes the slide id from the _id
 * column, while toContentValues writes every other column but not _id. The modification time stays
 * a raw long in both directions.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;

import fr.pelnodex.pubreader.data.entity.SlideEntity;

public class SlideEntityDatabaseMapper
        implements DatabaseMapper<SlideEntity> {

    @Override
    public SlideEntity fromCursor(Cursor cursor) {
        SlideEntity entity = new SlideEntity();
        entity.setSlideshowId(cursor.getString(cursor.getColumnIndex("slideshow_id")));
        entity.setSlideId(cursor.getString(cursor.getColumnIndex("_id")));
        entity.setServerId(cursor.getString(cursor.getColumnIndex("slide_server_id")));
        // modified_at is kept as a long and is not wrapped in a Date.
        entity.setModificationDate(cursor.getLong(cursor.getColumnIndex("modified_at")));
        entity.setName(cursor.getString(cursor.getColumnIndex("name")));
        entity.setType(cursor.getString(cursor.getColumnIndex("type")));
        // The sub-type is stored in the sous_type column in both directions.
        entity.setSubType(cursor.getString(cursor.getColumnIndex("sous_type")));
        entity.setIdref(cursor.getString(cursor.getColumnIndex("idref")));
        entity.setHref(cursor.getString(cursor.getColumnIndex("slide_href")));
        entity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        entity.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
        // Only a stored 1 reads as deleted.
        int deleted = cursor.getInt(cursor.getColumnIndex("deleted"));
        entity.setDeleted(deleted == 1);

        return entity;
    }

    @Override
    public ContentValues toContentValues(SlideEntity entity) {
        ContentValues values = new ContentValues();
        values.put("slideshow_id", entity.getSlideshowId());
        values.put("slide_server_id", entity.getServerId());
        values.put("modified_at", entity.getModificationDate());
        values.put("name", entity.getName());
        values.put("type", entity.getType());
        values.put("sous_type", entity.getSubType());
        values.put("idref", entity.getIdref());
        values.put("slide_href", entity.getHref());
        values.put("url", entity.getUrl());
        values.put("position", entity.getPosition());
        // The deleted flag is put as a boolean through ContentValues, and fromCursor reads it back
        // with the == 1 test.
        values.put("deleted", entity.isDeleted());

        return values;
    }

}
