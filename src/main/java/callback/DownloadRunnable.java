package callback;

import app.di.AuthCallback;
import app.di.AuthError;
import app.di.AuthSource;

import fr.pelnodex.pubreader.auth.AuthenticatorActivity;

/**
 * The app's callbacks merged under this name, told apart by kind. Kind 6: the end of a sign-in
 * started from the account screen (AuthenticatorActivity.startSignIn): the progress dialog goes
 * and the activity hands the outcome to the account manager.
 */
public final class DownloadRunnable implements AuthCallback {
    public final int kind;
    public final Object target;

    public DownloadRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSuccess(String accountName, String password, AuthSource authSource) {
        AuthenticatorActivity activity = (AuthenticatorActivity) target;
        // Both paths do the same teardown; only the flag given to handleAuthResult differs.
        activity.inProgress = false;
        activity.progressDialog.dismiss();
        // The account name, password and source aren't passed on; handleAuthResult gets only the
        // outcome.
        activity.handleAuthResult(true);
    }

    @Override
    public void onError(AuthError authError) {
        AuthenticatorActivity activity = (AuthenticatorActivity) target;
        activity.inProgress = false;
        activity.progressDialog.dismiss();
        // The AuthError isn't passed on either, so the activity sees a plain failure.
        activity.handleAuthResult(false);
    }
}
