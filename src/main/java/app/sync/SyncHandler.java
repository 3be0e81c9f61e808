package app.sync;

import android.content.SharedPreferences;

import androidx.appcompat.app.a_2;

import app.shelf2.ActionDispatcher;

import fr.pelnodex.pubreader.presentation.view.activity.SplashScreenActivity;

/**
 * The splash screen's start when no import was asked: the first time, the user chooses where
 * imported books are stored (the SD card when there is one, else the device); then the shelf
 * opens. Once a choice is stored the shelf opens at once.
 */
public final class SyncHandler {
    public final SplashScreenActivity activity;

    public SyncHandler(SplashScreenActivity activity) {
        this.activity = activity;
    }

    public final void start() {
        SharedPreferences preferences = activity.preferences;
        // The key's presence, not its value, marks the choice as made; a stored false still skips
        // the dialog.
        if (preferences.contains("storage_use_sdcard_for_import")) {
            activity.openShelf();
            return;
        }
        // Mode 0 follows the SD card question, mode 1 the device one.
        boolean sdCard = a_2.c(activity);
        SplashScreenActivity.showStorageDialog(activity, new ActionDispatcher(this, sdCard ? 0 : 1), sdCard);
    }

    /**
     * After the SD card question: a "no" leaves nothing stored, so the device is kept as the
     * choice.
     */
    public static void runPrimaryAction(SyncHandler handler) {
        SharedPreferences preferences = handler.activity.preferences;
        // Only a missing key is filled in, so a choice stored earlier, true included, is kept.
        if (!preferences.contains("storage_use_sdcard_for_import")) {
            preferences.edit().putBoolean("storage_use_sdcard_for_import", false).apply();
        }
    }

    /**
     * After the device question there is no other storage to offer: a "no" stores nothing and the
     * question comes back at the next start.
     */
    public static void runSecondaryAction(SyncHandler handler) {
    }
}
