package app.sync2;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.emoji2.text.n_2;

import app.download.AppContainer;

import java.io.IOException;

/**
 * Adaptateur de synchronisation des livres. Notifie par broadcast le début,
 * la fin ou l'échec de la synchronisation.
 */
public final class BookSyncAdapter extends AbstractThreadedSyncAdapter {
    public static final int DEFAULT_CODE = 0;
    /** Le helper de synchronisation */
    public n_2 syncHelper;
    /** Le contexte d'appel */
    public final Context context;

    /** Construit un BookSyncAdapter */
    public BookSyncAdapter(final Context context) {
        // Passing false turns off auto-initialize for this adapter.
        super(context, false);
        this.context = context;
        // installe un gestionnaire qui passe les exceptions non capturées au précédent
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    /**
     * Ignore les synchronisations d'envoi, vérifie que le compte est celui
     * choisi dans les préférences, puis synchronise en notifiant start/stop
     * ou fail.
     */
    @Override
    public final void onPerformSync(final Account account, final Bundle extras,
            final String authority, final ContentProviderClient provider,
            final SyncResult syncResult) {
        // Récupère les paramètres
        final boolean upload = extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, false);
        final boolean manual = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
        final boolean initialize = extras.getBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, false);
        // --- Contrôle le type de synchronisation --- //
        if (upload) return;
        final String name = account.name;
        final Context context = this.context;
        // # Detects changes of account
        final String gsync = "chosen_account";
        SharedPreferences ptemps = PreferenceManager.getDefaultSharedPreferences(context);
        String syncpref = ptemps.getString(gsync, null);
        // True only when a non-empty chosen account exists and its name equals this account's
        // name.
        boolean syncable = !TextUtils.isEmpty(syncpref) && syncpref.equals(account.name);
        // The syncable flag is written only when a chosen account is stored. With none, the flag
        // stays as it is, but the sync still stops below.
        if (!TextUtils.isEmpty(syncpref))
        ContentResolver.setIsSyncable(account, authority, syncable ? 1 : 0);
        // End of the detection of account
        // # Stop sync
        if (!syncable) {
            // Recording an auth exception marks the skipped sync in the result returned to the
            // framework.
            syncResult.stats.numAuthExceptions++;
            return;
        }
        // The helper is created once per adapter instance and reused by later syncs.
        if (null == syncHelper) {
            syncHelper = new n_2();
            syncHelper.g = context;
            syncHelper.restApi = AppContainer.imageLoader.restApi;
        }
        try {
            final Intent intent = new Intent();
            intent.setAction("ean3133091123925.com.bordasnathan.bibliomanuels.sync.start");
            // Restricting the package limits delivery to this app's own receivers.
            intent.setPackage(getContext().getPackageName());
            context.sendBroadcast(intent);
            // The stop broadcast follows only if this returns normally. On an IOException,
            // receivers get start and then fail.
            syncHelper.g(account, syncResult);
            final Intent intent2 = new Intent();
            intent2.setAction("ean3133091123925.com.bordasnathan.bibliomanuels.sync.stop");
            intent2.setPackage(getContext().getPackageName());
            context.sendBroadcast(intent2);
        } catch (IOException e) {
            final Intent intent = new Intent();
            intent.setAction("ean3133091123925.com.bordasnathan.bibliomanuels.sync.fail");
            intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.sync.error.message", e.getMessage());
            // The code extra is present only for CodedSyncException and is always 1, so receivers
            // should treat its absence as a plain IO failure.
            if (e instanceof CodedSyncException) {
            intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.sync.error.code", 1);
            }
            intent.setPackage(getContext().getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
