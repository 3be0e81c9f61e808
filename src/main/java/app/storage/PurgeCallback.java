package app.storage;

import android.app.AlertDialog;

import java.util.ArrayList;

import app.download.ReaderTask;

import dialogs.PurgeListener;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

/**
 * The purge asked from the drawer menu: once the user confirms, the picked books are deleted from
 * the device in the background and the shelf is rebuilt.
 */
public final class PurgeCallback implements PurgeListener {
    public final ShelfActivity activity;

    public PurgeCallback(ShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void confirmPurge(ArrayList selectedBooks) {
        // Nothing is deleted before the positive button. The dialog can only be left through its
        // buttons, and cancel leaves every book on the device.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_purge_confirm_title)
                .setMessage(R.string.dialog_purge_confirm_desc)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, (dialog, which) ->
                        new ReaderTask(activity.shelfPresenter, 3, selectedBooks).execute(new Void[0]))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
