/*
 * Android account authenticator bound to the AccountService context. Adding an account hands the
 * framework an intent that opens AuthenticatorActivity with the caller's response object, and
 * token requests are answered at once from a value stored as account user data; the other
 * callbacks return null.
 */
package app.di;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import fr.pelnodex.pubreader.auth.AccountService;
import fr.pelnodex.pubreader.auth.AuthenticatorActivity;

public final class AccountAuthenticator extends AbstractAccountAuthenticator {
    public final AccountService accountService;
    public final AccountManager accountManager;

    public AccountAuthenticator(AccountService accountService) {
        super(accountService);
        this.accountService = accountService;
        // Obtained once from the service context; getAuthToken reads user data through it.
        this.accountManager = AccountManager.get(accountService);
    }

    @Override
    public final Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(this.accountService, AuthenticatorActivity.class);
        // This key is AccountManager's response key, so the activity can report its result to
        // whoever is waiting on addAccount.
        intent.putExtra("accountAuthenticatorResponse", response);
        Bundle bundle = new Bundle();
        // A bundle holding an "intent" entry tells the framework to launch that activity instead
        // of treating the account as already created.
        bundle.putParcelable("intent", intent);
        return bundle;
    }

    @Override
    public final Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle options) {
        return null;
    }

    @Override
    public final Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType) {
        return null;
    }

    /**
     * Answers synchronously from the "authtoken" user-data entry; authTokenType and options are
     * ignored, and the token is null if that entry was never stored.
     */
    @Override
    public final Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        String authToken = this.accountManager.getUserData(account, "authtoken");
        Bundle result = new Bundle();
        result.putString("authAccount", account.name);
        // The account type is the app's fixed type, not read from account.type.
        result.putString("accountType", "ean3133091123925.com.bordasnathan.bibliomanuels");
        result.putString("authtoken", authToken);
        return result;
    }

    @Override
    public final String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public final Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] features) {
        return null;
    }

    @Override
    public final Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle options) {
        return null;
    }
}
