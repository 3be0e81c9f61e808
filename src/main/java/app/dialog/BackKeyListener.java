/*
 * Sends the back key of an annotation dialog to that dialog's onBackRequested.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {

    public final AnnotationDialogFragment dialog;

    public BackKeyListener(final AnnotationDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int n, final KeyEvent keyEvent) {
        // Only the release is consumed; the key-down returns false and takes the dialog's normal
        // path.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && n == KeyEvent.KEYCODE_BACK) {
            dialog.onBackRequested();
            return true;
        }
        return false;
    }
}
