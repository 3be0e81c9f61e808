/*
 * Maps one book metadata row, made of a book id, a key and a value, to a BookEntity.Metadata and
 * back, using the same three column names in each direction. All three are copied as strings
 * without checks, so null keys or values pass through unchanged.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;

import fr.pelnodex.pubreader.data.entity.BookEntity;

public class BookEntityMetadataDatabaseMapper extends Object
        implements DatabaseMapper<BookEntity.Metadata> {

    private static final String TAG = "BookEntityMetadataDatabaseMapper";

    @Override
    public BookEntity.Metadata fromCursor(Cursor cursor) {
        BookEntity.Metadata meta = new BookEntity.Metadata();

        meta.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
        meta.setKey(cursor.getString(cursor.getColumnIndex("metadata_key")));
        meta.setValue(cursor.getString(cursor.getColumnIndex("metadata_value")));

        return meta;
    }

    @Override
    public ContentValues toContentValues(BookEntity.Metadata entity) {
        ContentValues values = new ContentValues();
        values.put("book_id", entity.getBookId());
        values.put("metadata_key", entity.getKey());
        values.put("metadata_value", entity.getValue());

        return values;
    }
}
