package androidx.appcompat.widget;

import android.text.Editable;
import android.text.TextWatcher;

import app.dialog.BookmarkAnnotationDialog;
import app.dialog.TextAnnotationDialogFragment;
import fr.pelnodex.pubreader.auth.AuthenticatorActivity;

/**
 * Text watchers of the app, told apart by kind. In the annotation editors, a change typed once the
 * dialog is initialized marks the annotation as changed: kind 2 the bookmark dialog (modified),
 * kind 3 the text annotation dialog (edited). The text set while the dialog loads comes before
 * initialized and changes nothing. Kind 4, on both fields of the sign-in screen, enables its
 * button once both are filled.
 */
public final class g2_2 implements TextWatcher {
    public final int kind;
    public final Object target;

    public g2_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (kind) {
            case 2: {
                BookmarkAnnotationDialog dialog = (BookmarkAnnotationDialog) target;
                // initialized is still false while the dialog sets its own text, so that set-up
                // never counts as an edit.
                if (dialog.initialized) {
                    dialog.modified = true;
                }
                return;
            }
            case 3: {
                TextAnnotationDialogFragment dialog = (TextAnnotationDialogFragment) target;
                if (dialog.initialized) {
                    dialog.edited = true;
                }
                return;
            }
            case 4: {
                AuthenticatorActivity activity = (AuthenticatorActivity) target;
                // This runs on every change to either field, so clearing one disables the button
                // again. Any character, including spaces, counts as filled.
                activity.signInButton.setEnabled(activity.usernameField.length() > 0 && activity.passwordField.length() > 0);
                return;
            }
            default:
                return;
        }
    }
}
