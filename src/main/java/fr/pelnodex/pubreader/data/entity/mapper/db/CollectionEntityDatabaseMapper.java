/*
 * Maps collection rows to CollectionEntity objects and back. The owner id is stored in the user_id
 * column and the label in collection_label. All three values are strings copied as they are in
 * both directions.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;

import fr.pelnodex.pubreader.data.entity.CollectionEntity;

public class CollectionEntityDatabaseMapper
        implements DatabaseMapper<CollectionEntity> {

    @Override
    public CollectionEntity fromCursor(Cursor cursor) {
        CollectionEntity collectionEntity = new CollectionEntity();
        // user_id is read into the owner id, the inverse of getOwnerId in toContentValues.
        collectionEntity.setOwnerId(cursor.getString(cursor.getColumnIndex("user_id")));
        collectionEntity.setCollectionId(cursor.getString(cursor.getColumnIndex("collection_id")));
        collectionEntity.setLabel(cursor.getString(cursor.getColumnIndex("collection_label")));
        return collectionEntity;
    }

    @Override
    public ContentValues toContentValues(CollectionEntity collectionEntity) {
        ContentValues collectionValues = new ContentValues();
        collectionValues.put("user_id", collectionEntity.getOwnerId());
        collectionValues.put("collection_id", collectionEntity.getCollectionId());
        collectionValues.put("collection_label", collectionEntity.getLabel());

        return collectionValues;
    }

}
