package androidx.emoji2.text;

import android.content.Context;

import app.storage.ShelfDatabase;

/**
 * The app's roles merged under this name, told apart by kind. Kind 4: the provider of the shelf
 * database, which the repositories hold and open through b().
 */
public final class n_2 {
    public final int kind;
    public final Context context;
    private ShelfDatabase database;

    public n_2(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    /** The shelf database, opened on first use. */
    public synchronized ShelfDatabase b() {
        if (database == null) {
            database = new ShelfDatabase(context);
        }
        return database;
    }
}
