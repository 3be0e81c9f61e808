/*
 * Contract for converting one entity type between cursor rows and ContentValues.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;

public interface DatabaseMapper<T> {
    T fromCursor(Cursor cursor);
    ContentValues toContentValues(T t);
}
