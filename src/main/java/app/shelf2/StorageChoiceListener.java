package app.shelf2;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fr.pelnodex.pubreader.presentation.view.activity.SplashScreenActivity;

/**
 * Listener du dialogue de selection du stockage.
 */
public final class StorageChoiceListener implements DialogInterface.OnClickListener {

    public final SplashScreenActivity activity;
    public final boolean useSdCard;
    public final ActionDispatcher callback;

    /**
     * Cree l'action.
     *
     * @param callback  La fonction à executer apres que l'utilisateur ait fait un choix
     * @param useSdCard Indique la zone de stockage à utiliser
     */
    public StorageChoiceListener(SplashScreenActivity activity, ActionDispatcher callback, boolean useSdCard) {
        this.activity = activity;
        this.useSdCard = useSdCard;
        this.callback = callback;
    }

    /**
     * The callback is dispatched before the import starts, whatever the choice was.
     */
    @Override
    public final void onClick(DialogInterface dialog, final int id) {
        // update user preferences
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        // apply() writes the choice asynchronously, so the callback and import below run without
        // waiting for the disk write.
        editor.putBoolean("storage_use_sdcard_for_import", useSdCard).apply();
        // launching the callback action
        callback.dispatch();
        // continuing with the chosen storage
        if (useSdCard) {
            // A true useSdCard leads to the private-folder import, and false leads to the public
            // one.
            activity.importFromPrivateFolder();
        } else {
            activity.importFromPublicFolder();
        }
    }
}
