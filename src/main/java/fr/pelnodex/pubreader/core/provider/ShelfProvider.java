/*
 * Declares a content provider that starts successfully but serves no data. insert, query, update,
 * delete and getType each end by throwing UnsupportedOperationException with the requested URI in
 * the message. Any ContentResolver call routed here therefore fails with that exception.
 */
package fr.pelnodex.pubreader.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.Objects;

/**
 * Implementation of the contentProvider interface
 */
public class ShelfProvider extends ContentProvider {

    /**
     * Initialize the provider
     */
    @Override
    public final boolean onCreate() {
        // Returning true reports a successful start, so the provider counts as loaded even though
        // every data call throws.
        return true;
    }

    /**
     * Not implemented
     */
    @Override
    public final Uri insert(final Uri uri, final ContentValues values) {
        Objects.toString(uri);
        // values is dereferenced before the throw, so a null values argument produces a
        // NullPointerException instead of UnsupportedOperationException.
        values.toString();
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    /**
     * Not implemented
     */
    @Override
    public final Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        Objects.toString(uri);
        Arrays.toString(projection);

        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    /**
     * Not implemented
     */
    @Override
    public final int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        Objects.toString(uri);
        // As in insert, a null values argument fails here with NullPointerException before the
        // intended exception is thrown.
        values.toString();
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    /**
     * Not implemented
     */
    @Override
    public final int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        Objects.toString(uri);
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    /**
     * Not implemented
     */
    @Override
    public final String getType(final Uri uri) {
        // getType also throws, so a ContentResolver asking for this provider's MIME type gets the
        // exception rather than null.
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

}
