/*
 * Login screen used by the account authenticator. Launch extras decide the mode: adding a new
 * account, updating an existing account's password, or only confirming credentials. startSignIn
 * sends the entered credentials through the settings login call while a modal progress dialog is
 * shown. handleAuthResult takes the outcome. On success it stores the account and token in
 * preferences, adds or updates the Android account, enables sync, then either launches a follow-up
 * intent or returns the account to the caller; failure only shows a toast.
 */
package fr.pelnodex.pubreader.auth;

import callback.DownloadRunnable;

import app.di.ClickHandler;
import app.di.EditorActionHandler;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.g2_2;
import androidx.emoji2.text.n_2;

import app.download.AppContainer;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.util3.AccountPrefs;

/**
 * Activity which displays login screen to the user.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {
	public static final int DEFAULT_CODE = 0;
	
	public AccountManager accountManager;
	public ProgressDialog progressDialog;
	public EditText usernameField;
	public EditText passwordField;
	public Button signInButton;
	/**
	 * Optional intent to launch once sign-in succeeds, read from the launch extras.
	 */
	public Intent finishIntent;
	/**
	 * Set from the launch extras for an existing account; for a new account it is taken from the
	 * username field at sign-in.
	 */
	public String username;
	public String password;
	public String authTokenType;
	
	/**
	 * If set we are just checking that the user knows their credentials for
	 * an existing account.
	 */
	public boolean confirmCredentials = false;
	/**
	 * Set when a sign-in starts so that repeated taps or keyboard actions do not send a second
	 * login.
	 */
	public boolean inProgress = false;
	public boolean isNewAccount = false;
	
	@Override
	public final void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// requestFeature must run before setContentView; the window rejects feature requests once
		// content is set.
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_login);
		accountManager = AccountManager.get(this);
		
		Intent intent = getIntent();
		if (intent.hasExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.FINISH_INTENT")) {
			this.finishIntent = intent.getParcelableExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.FINISH_INTENT");
		}
		username = intent.getStringExtra("username");
		authTokenType = intent.getStringExtra("authtokenType");
		// A missing username extra means a new account. For an existing account the passed name is
		// kept, and startSignIn ignores the typed name.
		isNewAccount = (null == username);
		confirmCredentials = intent.getBooleanExtra("confirmCredentials", false);
		
		usernameField = (EditText)findViewById(R.id.username);
		passwordField = (EditText)findViewById(R.id.password);
		passwordField.setOnEditorActionListener(new EditorActionHandler(0, this));
		signInButton = (Button)findViewById(R.id.sign_in_button);

        // Set saved username
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String lastAccount = sharedPreferences.getString("last_account", "");
        if (lastAccount != null && lastAccount != "") {
            usernameField.setText(lastAccount);
        }

        signInButton.setOnClickListener(new ClickHandler(0, this));

        g2_2 fieldWatcher = new g2_2(4, this);
        usernameField.addTextChangedListener(fieldWatcher);
        passwordField.addTextChangedListener(fieldWatcher);
	}
	
	/**
	 * Handles the result of the sign-in request. Sets the
	 * AccountAuthenticatorResult which is sent back to the caller and stores
	 * the password in AccountManager for this account.
	 * 
	 * @param result Whether the authentication succeeded.
	 */
	public final void handleAuthResult(boolean result) {
		if (result) {
			AccountPrefs.saveAccount(this, username);
			AccountPrefs.saveAuthToken(this, username);
			// In add or update mode the Android account is created or changed; in confirm mode
			// only the stored password is refreshed.
			if (!confirmCredentials) {
				Account account = new Account(username, "ean3133091123925.com.bordasnathan.bibliomanuels");
	            if (isNewAccount) {
	                // A new login creates the account with the typed password and no user data; an
	                // existing account only has its password replaced.
	                accountManager.addAccountExplicitly(account, password, null);
	            } else {
	                accountManager.setPassword(account, password);
	            }
	            
	            // Marks the account syncable for the content authority that shares the account
	            // type's name.
	            ContentResolver.setIsSyncable(account, "ean3133091123925.com.bordasnathan.bibliomanuels", 1);
		        n_2.h(account, true);
	            
	            // With a finish intent, the next screen is started with the POST_AUTH category. No
	            // result is set on this activity in that case.
	            if (finishIntent != null) {
	            	finishIntent.addCategory("ean3133091123925.com.bordasnathan.bibliomanuels.category.POST_AUTH");
	            	startActivity(finishIntent);
	            	finish();
	            }
	            else {
	            	final Intent intent = new Intent();
	            	intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, username);
	            	intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "ean3133091123925.com.bordasnathan.bibliomanuels");
	            	
        			// The auth token key is added, with a null value, only when the requested
        			// token type equals the account type.
        			if (authTokenType != null && authTokenType.equals("ean3133091123925.com.bordasnathan.bibliomanuels")) {
        				intent.putExtra(AccountManager.KEY_AUTHTOKEN, (String)null);
        			}

        			// The bundle given to setAccountAuthenticatorResult is what AccountManager
        			// returns to whoever asked for the login, once this activity finishes.
        			setAccountAuthenticatorResult(intent.getExtras());
        			setResult(Activity.RESULT_OK, intent);
        			finish();
	            }
			} else {
				Account account = new Account(username, "ean3133091123925.com.bordasnathan.bibliomanuels");
				accountManager.setPassword(account, password);
				final Intent intent = new Intent();
				// Confirm mode reports success through KEY_BOOLEAN_RESULT rather than account
				// details.
				intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, true);
				setAccountAuthenticatorResult(intent.getExtras());
				setResult(Activity.RESULT_OK, intent);
				if (finishIntent != null) {
					startActivity(finishIntent);
				}
				finish();
			}
		} else {
			if (isNewAccount) {
				Toast.makeText(this, R.string.shelf_auth_error_unknown_error, Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(this, R.string.shelf_auth_error_unknown_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Entry point for the sign-in button and the password field's keyboard action. It returns at
	 * once if a login is already running. The progress dialog cannot be cancelled, so the user
	 * waits for the login callback.
	 */
	public static void startSignIn(AuthenticatorActivity activity) {
		if (activity.inProgress) {
			return;
		}
		if (activity.isNewAccount) {
			activity.username = activity.usernameField.getText().toString();
		}
		activity.password = activity.passwordField.getText().toString();
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setMessage(activity.getText(R.string.shelf_auth_signing_in_message));
		activity.progressDialog.setIndeterminate(true);
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.show();
		activity.inProgress = true;
		// The callback handed to login is built around this activity, so the outcome can be routed
		// back to it.
		DownloadRunnable onUpdateListener = new DownloadRunnable(6, activity);
		AppContainer.settings.login(activity.username, activity.password, null, onUpdateListener);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// Sign-in is enabled only when both fields are non-empty. This is checked again on every
		// resume.
		signInButton.setEnabled(usernameField.length() > 0 && passwordField.length() > 0);
	}
}
