package app.reader2;

import app.di.AuthCallback;
import app.di.AuthError;
import app.di.AuthSource;

import fr.pelnodex.pubreader.presentation.view.activity.CreateAccountActivity;

/**
 * Result of the sign-in that follows an account creation: either way the account creation page
 * is closed.
 */
public final class BridgeHandler implements AuthCallback {
    public final CreateAccountActivity activity;

    public BridgeHandler(CreateAccountActivity activity) {
        this.activity = activity;
    }

    /**
     * The account, password and source are not used; only closing the page matters.
     */
    @Override
    public void onSuccess(String accountName, String password, AuthSource authSource) {
        activity.finish();
    }

    @Override
    public void onError(AuthError authError) {
        // A failed sign-in also closes the page; the error is not shown from here.
        activity.finish();
    }
}
