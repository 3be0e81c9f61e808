/*
 * Broadcast receiver for the shelf screen, with behavior chosen by kind. The sync kind drives the
 * shelf fragment's refresh indicator: start turns it on and clears active downloads, stop turns it
 * off and reloads the shelf, fail shows an expired-session or generic error and turns it off. Kind
 * 1 reloads the shelf and marks the activity busy when external media is mounted; kind 0 handles
 * the unauthorized web service broadcast. Fragment updates are skipped whenever the activity's
 * refreshCallback is null.
 */
package app.shelf2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.download.AppContainer;
import app.shelf.ShelfFragment;
import app.shelf.view.BookRepository;
import app.util2.AppUtils;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

public final class ShelfSyncReceiver extends BroadcastReceiver {
    public final ShelfActivity activity;

    // 0: unauthorized web service, 1: media mounted, otherwise: sync progress
    public final int kind;

    public ShelfSyncReceiver(ShelfActivity shelfActivity, int kind) {
        this.kind = kind;
        this.activity = shelfActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind){
            // Matches kinds other than 0 and 1; every path inside returns, so control never
            // reaches case 1.
            default: {
                switch (intent.getAction()) {
                    case "ean3133091123925.com.bordasnathan.bibliomanuels.sync.stop": {
                        // With a null refreshCallback the fragment is not touched and the
                        // broadcast ends here.
                        if (this.activity.refreshCallback != null) {
                            ShelfFragment shelfFragment = this.activity.refreshCallback.shelf;
                            shelfFragment.swipeRefreshLayout.setRefreshing(false);
                            // Reloads the shelf for the String held in the target of the
                            // controller's BookRepository, passing true.
                            shelfFragment.downloadController.refreshShelf((String) ((BookRepository) shelfFragment.downloadController.secondary).target, true);
                            shelfFragment.hasMenu = false;
                        }
                        return;
                    }
                    case "ean3133091123925.com.bordasnathan.bibliomanuels.sync.start":
                        if (this.activity.refreshCallback != null) {
                            ShelfFragment shelfFragment = this.activity.refreshCallback.shelf;
                            shelfFragment.swipeRefreshLayout.setRefreshing(true);
                            // Clears the fragment's active download list whenever a sync starts.
                            shelfFragment.activeDownloads.clear();
                            shelfFragment.hasMenu = false;
                        }
                        return;
                    case "ean3133091123925.com.bordasnathan.bibliomanuels.sync.fail":
                        // Code 1 logs the user out after the expired-session toast; a missing
                        // extra reads as -1 and, like any other code, gets the generic sync
                        // failure toast.
                        if (intent.getIntExtra("ean3133091123925.com.bordasnathan.bibliomanuels.sync.error.code", -1) == 1) {
                            Toast.makeText((Context) activity, ean3133091123925.com.bordasnathan.bibliomanuels.R.string.error_expired_session, Toast.LENGTH_LONG).show();
                            AppContainer.settings.logout();
                        } else {
                            Toast.makeText((Context) activity, ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_error_sync_failed, Toast.LENGTH_LONG).show();
                        }

                        if (this.activity.refreshCallback != null) {
                            ShelfFragment shelfFragment = this.activity.refreshCallback.shelf;
                            shelfFragment.swipeRefreshLayout.setRefreshing(false);
                            shelfFragment.hasMenu = false;
                        }
                    // The fail case falls through to this return after resetting the indicator.
                    default:
                        return;
                }
            }
            case 1:
                switch (intent.getAction()) {
                    case Intent.ACTION_MEDIA_MOUNTED:
                        // Only ACTION_MEDIA_MOUNTED acts: the shelf reloads for the presenter's
                        // repository target, then the activity is marked busy.
                        this.activity.shelfPresenter.refreshShelf((String) ((BookRepository) this.activity.shelfPresenter.secondary).target, true);
                        this.activity.setBusy(true);
                        break;
                }
                return;
            case 0:
                intent.getAction();
                switch (intent.getAction()) {
                    case "ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_WEBSERVICE_UNAUTHORIZED":
                        // This acts only when the user is logged in, and marks demo mode
                        // as pending on the activity.
                        if (AppContainer.settings.isAuthenticated()) {
                            AppUtils.showToastResource(this.activity, ean3133091123925.com.bordasnathan.bibliomanuels.R.string.shelf_auth_error_unauthorized);
                            AppContainer.settings.logout();
                            this.activity.demoModePending = true;
                        }
                    default:
                }
        }
    }
}
