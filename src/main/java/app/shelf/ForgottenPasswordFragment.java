/*
 * Shows a dialog that asks for an email address and requests a password reset for it. onCreateView
 * inflates the form, stores the email field, validate button, support link and progress dialog in
 * fields, and attaches ForgottenPasswordClickListener with codes 0, 1 and 2. On a valid address
 * the listener calls requestPasswordReset. That method locks the dialog and sends the encoded
 * address to the REST API, routing the reply through SyncCallback and DispatchCallback back to
 * this fragment.
 */
package app.shelf;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.t1_2;

import app.api.ApiClient;
import app.callback.DispatchCallback;
import app.di.EditorActionHandler;
import app.download.AppContainer;
import app.sync.SyncCallback;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.Objects;

public class ForgottenPasswordFragment extends androidx.fragment.app.DialogFragment {
    public static final int MODE_DEFAULT = 0;
    public Button validateButton;
    public EditText emailField;
    public TextView supportLink;
    public ProgressDialog progressDialog;

    /**
     * Requires onCreateView to have run, because it uses validateButton and progressDialog.
     * Disabling outside-touch cancel and the validate button before sending keeps the dialog open
     * and stops a second request from the same button while this one is pending.
     */
    public static void requestPasswordReset(ForgottenPasswordFragment fragment, String email) {
        fragment.getDialog().setCanceledOnTouchOutside(false);
        fragment.validateButton.setEnabled(false);
        fragment.progressDialog.setCancelable(false);
        ApiClient api = AppContainer.imageLoader;
        DispatchCallback listener = new DispatchCallback(25, fragment);
        // Flag 8 selects the URL-safe Base64 alphabet
        String encoded = Base64.encodeToString(email.getBytes(), 8);
        SyncCallback callback = new SyncCallback(api, 9, listener);
        api.restApi.forgotPassword(encoded, callback);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        Objects.toString(savedState);
        // Feature 1 is Window.FEATURE_NO_TITLE, which hides the dialog's title bar; window
        // features must be requested before content is added.
        getDialog().getWindow().requestFeature(1);
        View view = inflater.inflate(R.layout.fragment_forgotten_password, container, false);
        this.emailField = (EditText) view.findViewById(R.id.email_edt);
        this.emailField.setOnEditorActionListener(new EditorActionHandler(2, this));
        this.validateButton = (Button) view.findViewById(R.id.validate_button);
        this.validateButton.setOnClickListener(new ForgottenPasswordClickListener(this, 0));
        Button dismissButton = (Button) view.findViewById(R.id.dismiss_button);
        dismissButton.setOnClickListener(new ForgottenPasswordClickListener(this, 1));
        this.supportLink = (TextView) view.findViewById(R.id.support_link);
        this.supportLink.setOnTouchListener(new t1_2(1, this));
        this.supportLink.setOnClickListener(new ForgottenPasswordClickListener(this, 2));
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setTitle("");
        this.progressDialog.setMessage(getActivity().getString(R.string.shelf_auth_dialog_login_in_progress));
        this.progressDialog.setIndeterminate(true);
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
