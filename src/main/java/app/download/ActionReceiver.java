/*
 * Handles one of three broadcasts, picked by the mode fixed at construction. Mode 0 reacts to the
 * index-download success action by copying the book's server index date into its local index date
 * and saving the book through AppContainer.library. Mode 1 unregisters itself and shows the
 * add-shortcut toast. Any other mode flushes queued offline hits of the AT Internet tracker when
 * the network is available.
 */
package app.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.annotation.ConfigStore;
import app.model.Book;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Tracker;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.Objects;

import app.util2.AppUtils;

public final class ActionReceiver extends BroadcastReceiver {
    /**
     * 0 selects the index-download handling, 1 the one-shot shortcut toast, and any other value
     * the offline-tracker flush.
     */
    public final int mode;

    public ActionReceiver(int i) {
        this.mode = i;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                ConfigStore configStore = AppContainer.config;
                String action = intent.getAction();
                // getClass() throws NullPointerException when the intent carries no action, so a
                // missing action fails here rather than inside equals.
                action.getClass();
                if (action.equals("ean3133091123925.com.bordasnathan.bibliomanuels.action.BROADCAST_INDEX_DOWNLOAD_SUCCESS")) {
                    String bookId = intent.getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.BOOK_ID");
                    intent.getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.INDEX_URL");
                    // The BOOK_ID extra must name a book that is in the library, because the
                    // result is dereferenced without a check.
                    Book book = AppContainer.library.findBookById(bookId);
                    Objects.toString(book.lastServerIndexDate);
                    // Records that the local index now matches the server's, then persists the
                    // change.
                    book.lastLocalIndexDate = book.lastServerIndexDate;
                    AppContainer.library.updateBook(book);
                    return;
                }
                return;
            case 1:
                // Unregistering first makes this a one-shot receiver; Android throws
                // IllegalArgumentException if it was not registered on this context.
                context.unregisterReceiver(this);
                AppUtils.showToast(context, context.getString(R.string.toast_add_shortcut_ok));
                return;
            default:
                if (AppUtils.isNetworkAvailable(context)) {
                    Tracker tracker = ATInternet.getInstance().getDefaultTracker();
                    // Dispatches only when hits are queued, so an empty queue sends nothing.
                    if (tracker.Offline().count() > 0) {
                        tracker.Offline().dispatch();
                    }
                }
                return;
        }
    }
}
