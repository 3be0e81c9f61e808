/*
 * Hosts one sync adapter per process, kept in a static field and shared by every instance of this
 * service. onCreate builds the adapter under a static lock. onBind hands out the adapter's binder,
 * relying on onCreate having run before it.
 */
package fr.pelnodex.pubreader.core.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.sync2.BookSyncAdapter;

/**
 * Service that hosts the sync adapter and returns its binder.
 */
public class SyncService extends Service {

    public static final Object lock = new Object();
    public static BookSyncAdapter syncAdapter;

    @Override
    public final void onCreate() {
        // The lock and null check make sure only one adapter is built, and it uses the application
        // context rather than the service.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new BookSyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

}
