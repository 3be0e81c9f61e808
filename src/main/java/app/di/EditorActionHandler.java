/*
 * Keyboard action listener whose kind selects the screen and the type target is cast to: 0 starts
 * sign-in on AuthenticatorActivity, 2 asks ForgottenPasswordFragment for a password reset, 3 logs
 * in through LoginView with the typed fields, and any other value, including 1, submits a search.
 */
package app.di;

import android.view.KeyEvent;
import android.widget.TextView;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.shelf.ForgottenPasswordFragment;
import app.util2.AppUtils;
import fr.pelnodex.pubreader.auth.AuthenticatorActivity;
import fr.pelnodex.pubreader.presentation.view.component.LoginView;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;

    public EditorActionHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean onEditorAction;
        switch (this.kind) {
            case 0:
                // Action id 0 is IME_NULL, which an Enter key press delivers; any other action
                // returns false so TextView keeps its default handling.
                onEditorAction = actionId == R.id.login || actionId == 0;
                if (onEditorAction) {
                    AuthenticatorActivity activity = (AuthenticatorActivity) this.target;
                    // The keyboard is hidden before the request starts, using the activity that
                    // hosts the field.
                    AppUtils.hideKeyboard(activity);
                    AuthenticatorActivity.startSignIn(activity);
                }
                return onEditorAction;
            case 2:
                onEditorAction = actionId == R.id.login || actionId == 0;
                if (onEditorAction) {
                    ForgottenPasswordFragment fragment = (ForgottenPasswordFragment) this.target;
                    AppUtils.hideKeyboard(fragment.getActivity());
                    // The email text is read at the moment of the action and passed on as typed,
                    // even when empty.
                    ForgottenPasswordFragment.requestPasswordReset(fragment, fragment.emailField.getText().toString());
                }
                return onEditorAction;
            case 3:
                onEditorAction = actionId == R.id.login || actionId == 0;
                if (onEditorAction) {
                    LoginView loginView = (LoginView) this.target;
                    AppUtils.hideKeyboard(LoginView.getHostActivity(loginView));
                    LoginView.login(loginView, loginView.usernameField.getText().toString(), loginView.passwordField.getText().toString());
                }
                return onEditorAction;
            // The search branch ignores actionId and always reports the event as consumed.
            default:
                fr.pelnodex.pubreader.presentation.view.component.search.SearchView searchView = (fr.pelnodex.pubreader.presentation.view.component.search.SearchView) this.target;
                int mode = fr.pelnodex.pubreader.presentation.view.component.search.SearchView.MODE;
                searchView.submitQuery();
                return true;
        }
    }
}
