package app.callback;

import android.widget.Toast;

import app.api.ResultListener;
import app.shelf.ForgottenPasswordFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

/**
 * Answer to a password reset request of the forgotten-password dialog: on success the dialog says
 * that an e-mail was sent and closes; otherwise it shows the error and can be used again.
 */
public final class DispatchCallback implements ResultListener {
    public final int kind;
    public final ForgottenPasswordFragment fragment;

    public DispatchCallback(int kind, ForgottenPasswordFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object response) {
        if (fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        // Only Boolean.TRUE means the e-mail was sent. Null, FALSE or any other object is handled
        // as an error with code 0.
        if (Boolean.TRUE.equals(response)) {
            Toast.makeText(fragment.requireContext(), R.string.shelf_dialog_reset_password_sent, Toast.LENGTH_LONG).show();
            fragment.dismiss();
        } else {
            onError(0, null);
        }
    }

    @Override
    public void onError(int code, String error) {
        // onSuccess may already have dismissed the progress dialog before calling here; the
        // isShowing check keeps that from happening twice.
        if (fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        // The request can be sent again.
        if (fragment.getDialog() != null) {
            fragment.getDialog().setCanceledOnTouchOutside(true);
        }
        fragment.validateButton.setEnabled(true);
        // The same message shows whatever code and error came.
        fragment.emailField.setError(fragment.getString(R.string.shelf_dialog_reset_password_error));
    }
}
