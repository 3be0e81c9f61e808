/*
 * Content observer that, on any change, requeries its owner's cursor while the owner is observing
 * and the cursor is open, and stores the requery result in the owner's requeried flag.
 * deliverSelfNotifications returns true, so self-raised changes also trigger the requery.
 */
package app.search;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import androidx.appcompat.widget.s2_2;

public final class CursorObserver extends ContentObserver {


    @Override
    public final boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public final void onChange(boolean selfChange) {

        CursorHolder adapter = owner;
        boolean observing = adapter.observing;
        if (observing) {

            Cursor cursor = adapter.cursor;
            if ((cursor != null) && (!cursor.isClosed())) {

                boolean requery = adapter.cursor.requery();
                adapter.requeried = requery;

            }
        }
        return;
    }


    public final s2_2 owner;

    public CursorObserver(s2_2 adapter) {
        // new Handler() binds to the constructing thread's looper, so the observer must be built
        // on a thread that has one.
        super(new Handler());
        owner = adapter;
    }
}
