package androidx.appcompat.widget;

import android.text.Editable;
import android.text.TextWatcher;

import app.dialog.BookmarkAnnotationDialog;
import app.dialog.TextAnnotationDialogFragment;

/**
 * Text watchers of the annotation editors (app code), told apart by kind. A change typed once the
 * dialog is initialized marks the annotation as changed: kind 2 the bookmark dialog (modified),
 * kind 3 the text annotation dialog (edited). The text set while the dialog loads comes before
 * initialized and changes nothing.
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
            default:
                return;
        }
    }
}
