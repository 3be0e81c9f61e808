package androidx.appcompat.widget;

import android.content.SharedPreferences;

import app.api.ApiClient;
import app.api.ResultListener;
import app.di.AuthResultHandler;
import app.di.AuthSession;
import app.sync.SyncCallback;
import app.sync.UserSyncCallback;
import app.util3.AccountPrefs;

/**
 * The app's sign-in continuation merged under this name: it gets the back-office crypto key
 * (SyncCallback kind 6), keeps it, then asks for the user's details with the account's
 * credentials. Kind 1 signs in with a password, kind 2 with an access token.
 */
public final class k3_2 implements ResultListener {
    public final int kind;
    public final AuthSession session;
    public final AuthResultHandler handler;
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;
    public final ApiClient api;
    public final String accountName;
    public final String password;

    public k3_2(AuthSession session, AuthResultHandler handler, SharedPreferences preferences,
                SharedPreferences.Editor editor, ApiClient api, String accountName, String password, int kind) {
        this.kind = kind;
        this.session = session;
        this.handler = handler;
        this.preferences = preferences;
        this.editor = editor;
        this.api = api;
        this.accountName = accountName;
        this.password = password;
    }

    /** The crypto key: stored for the next starts (PubReaderApp reads it back), then sign-in. */
    @Override
    public void onSuccess(Object response) {
        String key = (String) response;
        // A null key leaves the stored key and secretSalt as they were, and the sign-in still goes
        // on.
        if (key != null) {
            AccountPrefs.secretSalt = key;
            editor.putString("crypto_editor_key", key);
            // apply writes in the background. secretSalt holds the key in memory for this run.
            editor.apply();
        }
        // The overrides are set before the user details request is made.
        api.userOverride = accountName;
        switch (kind) {
            case 1:
                api.passwordOverride = password;
                api.tokenOverride = null;
                api.restApi.getUserDetailsWithContext("android", new UserSyncCallback(api, password, handler, 2));
                return;
            // Every kind other than 1 treats password as an access token. The password override is
            // cleared, so only one credential is set.
            default:
                api.passwordOverride = null;
                api.tokenOverride = password;
                api.restApi.getUserDetailsWithContext("android", new SyncCallback(api, 7, handler));
                return;
        }
    }

    @Override
    public void onError(int code, String error) {
        handler.onError(code, error);
    }
}
