/*
 * Claims Android Handler messages whose what is 0 for the Dispatcher it holds, checking the
 * message payload and then working under the dispatcher's lock; any other message returns false so
 * the Handler handles it itself.
 */
package app.reader.dispatch;

import android.os.Handler;
import android.os.Message;

import app.dispatch.Dispatcher;
import app.util.FragmentTransactionHelper;

public final class MessageHandler implements Handler.Callback {
    public final Dispatcher reader;

    public MessageHandler(Dispatcher reader) {
        this.reader = reader;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        if (message.what != 0) {
            return false;
        }
        Dispatcher dispatcher = this.reader;
        FragmentTransactionHelper.checkValue(message.obj);
        synchronized (dispatcher.lock) {
            throw null;
        }
    }
}
