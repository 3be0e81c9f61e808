/*
 * Holds a SQLiteDatabase handle. Loading this class loads the native sqliteX library.
 */
package fts.search;

import android.database.sqlite.SQLiteDatabase;

/**
 * Native db
 */
public final class NativeDatabase {

    public SQLiteDatabase database;

    static {
        System.loadLibrary("sqliteX");
    }

}
