package app.shelf2;

import android.app.AlertDialog;
import android.app.Fragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.SplashScreenActivity;

/**
 * Dialogue de selection du stockage.
 */
public final class StorageDialogRunnable implements Runnable {

    /**
     * Kept so the dialog can be built on this activity and the listeners can act on it later.
     */
    public final SplashScreenActivity activity;
    public final boolean useSdCard;
    public final ActionDispatcher callback;

    /**
     * Cree l'action.
     *
     * @param callback  L'action à executer apres le choix de l'utilisateur
     * @param useSdCard Indique la zone de stockage à utiliser
     */
    public StorageDialogRunnable(SplashScreenActivity activity, ActionDispatcher callback, boolean useSdCard) {
        this.activity = activity;
        this.useSdCard = useSdCard;
        this.callback = callback;
    }

    /**
     * Builds the non-cancelable yes/no dialog; the message text depends on useSdCard.
     */
    @Override
    public final void run() {
        // The dialog is shown only if no fragment with this tag is present, so running this twice
        // while that fragment is displayed opens nothing new.
        Fragment displayingDialogFragment = activity.getFragmentManager().findFragmentByTag("fragment_storage_settings");
        if (displayingDialogFragment == null) {
            // Instanciation du dialogue
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Title to be displayed in the dialog
            builder.setTitle(R.string.storage_setting_dialog_title);
            // Text body to be displayed in the dialog, depending on the storage to use
            builder.setMessage(useSdCard ? R.string.storage_setting_dialog_message : R.string.storage_setting_local_dialog_message);
            // Disabling cancel to keep the dialog shown
            builder.setCancelable(false);
            // Setting a positive button and a listener saving the storage choice
            builder.setPositiveButton(R.string.yes, new StorageChoiceListener(activity, callback, useSdCard));
            // The negative button builds its handler with mode 5 and the same callback, so both
            // answers still reach the callback.
            builder.setNegativeButton(R.string.no, new MultiActionDialogListener(activity, 5, callback));
            // Displaying the dialog
            builder.show();
        }
    }
}
