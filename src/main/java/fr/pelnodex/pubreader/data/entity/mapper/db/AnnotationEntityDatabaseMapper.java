/*
 * Maps annotation rows to AnnotationEntity objects and back, one column per property. Enums are
 * stored by constant name and read back with valueOf. The creation date and modification time are
 * stored as epoch milliseconds, and the deleted flag as 1 or 0. fromCursor reads the cursor's
 * current row, so the caller must position the cursor first.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;

import fr.pelnodex.pubreader.data.entity.AnnotationEntity;

import java.util.Date;

public class AnnotationEntityDatabaseMapper
        implements DatabaseMapper<AnnotationEntity> {

    @Override
    public AnnotationEntity fromCursor(Cursor cursor) {
        AnnotationEntity annotationEntity = new AnnotationEntity();
        annotationEntity.setAuthorId(cursor.getString(cursor.getColumnIndex("user_id")));
        annotationEntity.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
        annotationEntity.setAnnotationId(cursor.getString(cursor.getColumnIndex("annotation_id")));
        annotationEntity.setServerId(cursor.getString(cursor.getColumnIndex("annotation_server_id")));
        annotationEntity.setSpineItemIdRef(cursor.getString(cursor.getColumnIndex("idref")));
        annotationEntity.setCfi(cursor.getString(cursor.getColumnIndex("cfi")));
        annotationEntity.setPositionX(cursor.getInt(cursor.getColumnIndex("coord_x")));
        annotationEntity.setPositionY(cursor.getInt(cursor.getColumnIndex("coord_y")));
        annotationEntity.setSpineItemIndex(cursor.getInt(cursor.getColumnIndex("spine_item_index")));
        // valueOf needs the exact stored constant name. An unknown name throws
        // IllegalArgumentException and a null one throws NullPointerException, so renaming a Type
        // constant makes rows stored under the old name unreadable.
        annotationEntity.setType(AnnotationEntity.Type.valueOf(cursor.getString(cursor.getColumnIndex("annotation_type"))));
        annotationEntity.setColor(cursor.getString(cursor.getColumnIndex("color")));
        annotationEntity.setContent(cursor.getString(cursor.getColumnIndex("annotation_content")));
        annotationEntity.setAnnotatedText(cursor.getString(cursor.getColumnIndex("annotated_text")));
        // created_at is wrapped in a Date while modified_at stays a raw long, matching how
        // toContentValues writes each.
        annotationEntity.setCreationDate(new java.util.Date(cursor.getLong(cursor.getColumnIndex("created_at"))));
        annotationEntity.setModificationDate(cursor.getLong(cursor.getColumnIndex("modified_at")));
        // Only 1 counts as deleted; 0 or any other value reads as not deleted.
        int deleted = cursor.getInt(cursor.getColumnIndex("deleted"));
        annotationEntity.setDeleted(deleted == 1);
        annotationEntity.setSlideId(cursor.getString(cursor.getColumnIndex("slide_id")));
        // Origin and WidgetType follow the same valueOf rules as Type.
        annotationEntity.setOrigin(AnnotationEntity.Origin.valueOf(cursor.getString(cursor.getColumnIndex("origin"))));
        annotationEntity.setWidgetType(AnnotationEntity.WidgetType.valueOf(cursor.getString(cursor.getColumnIndex("widget_type"))));
        annotationEntity.setWidgetId(cursor.getString(cursor.getColumnIndex("widget_id")));
        annotationEntity.setWidgetValue(cursor.getString(cursor.getColumnIndex("widget_value")));
        annotationEntity.setAudioPath(cursor.getString(cursor.getColumnIndex("audio_path")));
        return annotationEntity;
    }

    @Override
    public ContentValues toContentValues(AnnotationEntity annotationEntity) {
        ContentValues annotationValues = new ContentValues();
        annotationValues.put("user_id", annotationEntity.getAuthorId());
        annotationValues.put("book_id", annotationEntity.getBookId());
        annotationValues.put("annotation_id", annotationEntity.getAnnotationId());
        annotationValues.put("annotation_server_id", annotationEntity.getServerId());
        annotationValues.put("idref", annotationEntity.getSpineItemIdRef());
        annotationValues.put("cfi", annotationEntity.getCfi());
        annotationValues.put("coord_x", annotationEntity.getPositionX());
        annotationValues.put("coord_y", annotationEntity.getPositionY());
        annotationValues.put("spine_item_index", annotationEntity.getSpineItemIndex());
        // name() writes the constant name that valueOf in fromCursor expects. A null type, origin
        // or widget type throws NullPointerException here.
        annotationValues.put("annotation_type", annotationEntity.getType().name());
        annotationValues.put("color", annotationEntity.getColor());
        annotationValues.put("annotation_content", annotationEntity.getContent());
        annotationValues.put("annotated_text", annotationEntity.getAnnotatedText());
        // The creation date must be set, or getTime() throws NullPointerException.
        annotationValues.put("created_at", annotationEntity.getCreationDate().getTime());
        annotationValues.put("modified_at", annotationEntity.getModificationDate());
        // Writes 1 or 0, which the == 1 test in fromCursor reads back correctly.
        annotationValues.put("deleted", annotationEntity.isDeleted() ? 1 : 0 );
        annotationValues.put("slide_id", annotationEntity.getSlideId());
        annotationValues.put("origin", annotationEntity.getOrigin().name());
        annotationValues.put("widget_type", annotationEntity.getWidgetType().name());
        annotationValues.put("widget_id", annotationEntity.getWidgetId());
        annotationValues.put("widget_value", annotationEntity.getWidgetValue());
        annotationValues.put("audio_path", annotationEntity.getAudioPath());
        return annotationValues;
    }

}
