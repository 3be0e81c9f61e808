/*
 * Builds a vertical sign-in form from the view_login layout. The sign-in button reads both fields,
 * the password field's editor action goes to EditorActionHandler, and the forgotten-password link
 * opens a dialog. To sign in, the view finds its hosting activity by unwrapping its context, shows
 * a progress dialog, and hands the credentials to AppContainer.settings.loginWithAccount with a
 * ConfigStore callback.
 */
package fr.pelnodex.pubreader.presentation.view.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.annotation.ConfigStore;
import app.di.EditorActionHandler;
import app.download.AppContainer;
import app.shelf.ForgottenPasswordFragment;
import app.util3.AccountPrefs;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

/**
 * Sign-in form shown on the shelf while no personal account is signed in (the demo account is
 * in use). A successful sign-in makes the session show the user's shelf.
 */
public class LoginView extends LinearLayout {

    public EditText usernameField;
    public EditText passwordField;

    public LoginView(Context context) {
        super(context);
        init(context);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Inflates with attach set to true, so the layout's views become children of this
        // LinearLayout and the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_login, this, true);
        usernameField = (EditText) findViewById(R.id.login_view_username);
        passwordField = (EditText) findViewById(R.id.login_view_password);
        passwordField.setOnEditorActionListener(new EditorActionHandler(3, this));
        Button signInButton = (Button) findViewById(R.id.login_view_sign_in_button);
        // Reads the fields when the button is clicked, not when the listener is set.
        signInButton.setOnClickListener(v -> login(this, usernameField.getText().toString(), passwordField.getText().toString()));
        TextView forgottenPassword = (TextView) findViewById(R.id.login_view_forgotten_password);
        forgottenPassword.setOnClickListener(v -> new ForgottenPasswordFragment()
                .show(((FragmentActivity) getHostActivity(this)).getSupportFragmentManager(),
                        ForgottenPasswordFragment.class.getSimpleName()));
    }

    /** The activity the view is shown in. */
    public static Activity getHostActivity(LoginView view) {
        Context context = view.getContext();
        // Walks down the wrapper chain, because a view's context may wrap the activity, as a
        // themed context does. Returns null when a non-wrapper context is reached before any
        // Activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Signs in with the given account and password; an empty field sends nothing. */
    public static void login(LoginView view, String username, String password) {
        // TextUtils.isEmpty is true for null or "", so a field holding only spaces still goes
        // through.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return;
        }
        // The view must sit in a ShelfActivity, because this cast needs it and the progress dialog
        // and callback are built on it.
        ShelfActivity activity = (ShelfActivity) getHostActivity(view);
        ProgressDialog progressDialog = AccountPrefs.showProgressDialog(activity,
                activity.getString(R.string.shelf_auth_dialog_login_in_progress));
        AppContainer.settings.loginWithAccount(username, password, null,
                new ConfigStore(activity, progressDialog, 15, false));
    }
}
