package t1;

import app.dialog.AnnotationDialog;
import app.dialog.AudioAnnotationDialog;
import app.dialog.TextAnnotationDialogFragment;

import x6.ColorSelectedListener;

/**
 * Colour-change listeners of the palettes, told apart by kind. Kind 11 (a palette's default)
 * does nothing. In the annotation dialogs a colour chosen once the dialog is initialized marks
 * the annotation as changed, so leaving the dialog saves it: kind 15 the audio dialog
 * (modified), kind 16 the highlight dialog (colorChanged), kind 17 the text dialog (edited).
 * The colours set while the dialog loads come before initialized and change nothing.
 */
public final class ColorSelectedHandler implements ColorSelectedListener {
    public final int kind;
    public final Object target;

    /**
     * With no target, only a kind that never reads target, such as 11, can be used.
     */
    public ColorSelectedHandler(int kind) {
        this(kind, null);
    }

    public ColorSelectedHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onColorChanged() {
        // target is cast by kind; a target of another type throws.
        switch (kind) {
            case 15: {
                AudioAnnotationDialog dialog = (AudioAnnotationDialog) target;
                if (dialog.initialized) {
                    dialog.modified = true;
                }
                return;
            }
            case 16: {
                AnnotationDialog dialog = (AnnotationDialog) target;
                if (dialog.initialized) {
                    dialog.colorChanged = true;
                }
                return;
            }
            case 17: {
                TextAnnotationDialogFragment dialog = (TextAnnotationDialogFragment) target;
                if (dialog.initialized) {
                    dialog.edited = true;
                }
                return;
            }
            // Kind 11 and any unknown kind change nothing.
            default:
                return;
        }
    }
}
