/*
 * WebView value callback that, whenever any value arrives, wakes one thread waiting on its owner's
 * lock, whatever the value holds.
 */
package app.reader3;

import android.webkit.ValueCallback;

import com.google.gson.internal.f_2;

public final class NotifyingCallback implements ValueCallback {
    public final ReaderOwner owner;

    public NotifyingCallback(ReaderOwner readerJSInterface) {
        this.owner = readerJSInterface;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        ReaderOwner readerJSInterface = this.owner;
        String report = (String) obj;
        f_2 lock = readerJSInterface.lock;
        // notify must be called while holding the lock's monitor.
        synchronized (lock) {
            lock.notify();
        }
    }
}
