package app.ui;

import android.content.Context;
import android.preference.PreferenceManager;

import app.api.ResultListener;
import app.util3.AccountPrefs;

/**
 * Receives the crypto key the back office sends at start-up: it is kept for this run and stored
 * under "crypto_editor_key" for the next start. Without an answer the stored key stays in use.
 */
public final class SwatchClickListener implements ResultListener {
    public final Context context;

    public SwatchClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(Object response) {
        String key = (String) response;
        // A null answer leaves both the in-memory key and the stored one as they were.
        if (key != null) {
            AccountPrefs.secretSalt = key;
            // apply() writes in the background; the in-memory salt is already set, so this run
            // doesn't wait.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("crypto_editor_key", key).apply();
        }
    }

    @Override
    public void onError(int code, String error) {
    }
}
