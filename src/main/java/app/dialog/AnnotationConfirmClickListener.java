package app.dialog;

import android.content.DialogInterface;

import app.download.AppContainer;
import app.model.Annotation;

/**
 * Actions 0 to 2 delete the annotation; any other value restores the text (annotatedText, where
 * the dialog saves it) and color from the saved copy.
 */
public final class AnnotationConfirmClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final TextAnnotationDialogFragment dialog;

    public AnnotationConfirmClickListener(final TextAnnotationDialogFragment dialog, final int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final TextAnnotationDialogFragment dialog = this.dialog;
        switch (action) {
            case 0: {
                dialog.deleteAnnotation();
                dialog.dismiss();
                return;
            }
            case 1: {
                dialog.deleteAnnotation();
                dialog.dismiss();
                return;
            }
            case 2: {
                dialog.deleteAnnotation();
                dialog.dismiss();
                return;
            }
            default: {
                final Annotation annotation = dialog.annotation;
                final Annotation savedAnnotation = dialog.savedAnnotation;
                // Only the text and color are restored; other edited fields are kept.
                annotation.annotatedText = savedAnnotation.annotatedText;
                annotation.color = savedAnnotation.color;
                AppContainer.downloadQueue.settingsStore.saveAnnotation(annotation);
                dialog.dismiss();
            }
        }
    }
}
