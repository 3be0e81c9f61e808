package app.shelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util2.AppUtils;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

/**
 * Keeps the shelf's connectivity icon in the action bar in step with the network while the shelf
 * is resumed.
 */
public final class ConnectivityReceiver extends BroadcastReceiver {
    public final ShelfFragment shelf;

    public ConnectivityReceiver(final ShelfFragment shelf) {
        this.shelf = shelf;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // The menu may not be created yet; its creation then sets the icon itself.
        if (this.shelf.connectivityItem != null) {
            // The icon follows the network state read through context, not the intent, so every
            // broadcast this gets just refreshes it.
            this.shelf.connectivityItem.setIcon(AppUtils.isNetworkAvailable(context)
                    ? R.drawable.bar_wifi
                    : R.drawable.bar_wifi_no);
        }
    }
}
