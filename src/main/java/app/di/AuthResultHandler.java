package app.di;

import androidx.emoji2.text.n_2;

import app.api.ResultListener;
import app.download.AppContainer;
import app.storage.ShelfDatabase;

import fr.pelnodex.pubreader.data.entity.UserEntity;

/**
 * Answer of the back-office sign-in request. The user returned is stored, then the account
 * callback hears about it. Kind 0 is a sign-in with a password, kind 1 one with an access token
 * (the password argument then holds the token).
 */
public final class AuthResultHandler implements AuthCallback, ResultListener {
    public final int kind;
    public final AuthSession session;
    public final AuthCallback callback;
    public final String accountName;
    public final String password;

    public AuthResultHandler(AuthSession session, AuthCallback callback, String accountName, String password, int kind) {
        this.kind = kind;
        this.session = session;
        this.callback = callback;
        this.accountName = accountName;
        this.password = password;
    }

    @Override
    public void onSuccess(String accountName, String password, AuthSource authSource) {
        // Passes straight on to the account callback.
        callback.onSuccess(accountName, password, authSource);
    }

    @Override
    public void onError(AuthError authError) {
        callback.onError(authError);
    }

    /** The signed-in user, as UserSyncCallback or SyncCallback kind 7 read it. */
    @Override
    public void onSuccess(Object response) {
        UserEntity user = (UserEntity) response;
        // The database comes from AppContainer.config.primary, read as an n_2 whose b() opens the
        // shelf database.
        ShelfDatabase database = ((n_2) AppContainer.config.primary).b();
        // A known user is updated, a new one added; users are keyed by their account name.
        if (database.findUser(user.getUserId()) != null) {
            database.updateUser(user);
        } else {
            database.insertUser(user);
        }
        // The user is stored before the callback hears of it, so the callback can read it. The
        // account name and password given at construction are passed on, with source REMOTE.
        onSuccess(accountName, password, AuthSource.REMOTE);
    }

    /** The HTTP status of the failed request (520 when no answer came) becomes an AuthError. */
    @Override
    public void onError(int code, String error) {
        switch (code) {
            case 401:
                // A 401 on a token sign-in means the token was refused; on a password sign-in, the
                // credentials were.
                onError(kind == 1 ? AuthError.INVALID_TOKEN : AuthError.UNAUTHORIZED);
                return;
            case 403:
                onError(AuthError.FORBIDDEN);
                return;
            case 404:
                onError(AuthError.UNKNOWN_USERNAME);
                return;
            case 520:
                onError(AuthError.SERVER_UNREACHABLE);
                return;
            default:
                // 520 is caught above. Any other status from 500 up is a server error, e.g. 502;
                // below that, e.g. 400, it is unknown.
                onError(code >= 500 ? AuthError.SERVER_ERROR : AuthError.UNKNOWN_ERROR);
                return;
        }
    }
}
