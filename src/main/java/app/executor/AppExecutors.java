/*
 * Holds one lazily built, process-wide instance. getInstance builds it in mode 0, so its lock is a
 * nested mode-1 instance rather than a plain Object.
 */
package app.executor;

import java.util.concurrent.Executors;

import app.util3.AccountPrefs;

public final class AppExecutors extends AccountPrefs {

    public static volatile AppExecutors instance;

    public final Object lock;

    public AppExecutors(int i) {
        switch (i) {
            case 1:
                this.lock = new Object();
                Executors.newFixedThreadPool(4, Executors.defaultThreadFactory());
                return;
            default:
                // any other mode wraps a mode-1 instance
                this.lock = new AppExecutors(1);
                return;
        }
    }

    public static AppExecutors getInstance() {
        if (instance != null) {
            return instance;
        }
        // The second null check under the class lock stops two racing callers from both
        // constructing. The volatile field lets the unsynchronized read above see the finished
        // instance.
        synchronized (AppExecutors.class) {
            if (instance == null) {
                instance = new AppExecutors(0);
            }
        }
        return instance;
    }
}
