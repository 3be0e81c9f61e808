/*
 * Handles the three controls of the forgotten-password dialog, with the code given by
 * ForgottenPasswordFragment choosing the behaviour. Code 0 validates the email and starts the
 * reset request, 1 dismisses the dialog, and any other code opens the support address.
 */
package app.shelf;

import android.net.MailTo;
import android.util.Patterns;
import android.view.View;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import androidx.appcompat.app.a_2;

public final class ForgottenPasswordClickListener implements View.OnClickListener {
    public final int action;
    public final ForgottenPasswordFragment fragment;

    public ForgottenPasswordClickListener(ForgottenPasswordFragment fragment, int i) {
        this.action = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ForgottenPasswordFragment fragment = this.fragment;
        switch (this.action) {
            case 0:
                // An empty or malformed address fails Patterns.EMAIL_ADDRESS and only shows an
                // inline error. On a match the error is cleared first so an earlier message does
                // not linger while the request runs.
                if (Patterns.EMAIL_ADDRESS.matcher(fragment.emailField.getText().toString()).matches()) {
                    fragment.emailField.setError(null);
                    ForgottenPasswordFragment.requestPasswordReset(fragment, fragment.emailField.getText().toString());
                    return;
                } else {
                    fragment.emailField.setError(fragment.getString(R.string.shelf_dialog_reset_password_email_syntax_error));
                    return;
                }
            case 1:
                fragment.dismiss();
                return;
            // Reached by code 2 and by any other value not handled above.
            default:
                {
                    String url = fragment.getResources().getString(R.string.support_url);
                    // A mailto: support address opens a mail composer, anything else a browser
                    if (MailTo.isMailTo(url)) {
                        MailTo to = MailTo.parse(url);
                        fragment.startActivity(a_2.x0(to.getTo(), to.getSubject(), to.getBody()));
                        return;
                    } else {
                        fragment.startActivity(a_2.o0(url));
                        return;
                    }
                }
        }
    }
}
