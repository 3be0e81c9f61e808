/*
 * Runs the yes choice of the audio annotation dialog's prompts. Action 1 reverts tags, which holds
 * the recording path, and color to the original annotation's values, saves through the settings
 * store and dismisses. Every other action deletes the annotation and dismisses. The button
 * listener uses actions 0 and 3.
 */
package app.dialog;

import android.content.DialogInterface;

import app.model.Annotation;
import app.download.AppContainer;

public final class AudioAnnotationDialogClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final AudioAnnotationDialog dialog;

    public AudioAnnotationDialogClickListener(final AudioAnnotationDialog dialog, final int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final AudioAnnotationDialog dialog = this.dialog;
        switch (action) {
            case 0: {
                dialog.deleteAnnotation();
                dialog.dismiss();
                return;
            }
            case 1: {
                final Annotation annotation = dialog.annotation;
                final Annotation savedAnnotation = dialog.originalAnnotation;
                // Only tags and color are reverted; other fields of the edited annotation stay as
                // they are.
                annotation.tags = savedAnnotation.tags;
                annotation.color = savedAnnotation.color;
                AppContainer.downloadQueue.settingsStore.saveAnnotation(annotation);
                dialog.dismiss();
                return;
            }
            case 2: {
                dialog.deleteAnnotation();
                dialog.dismiss();
                return;
            }
            default: {
                dialog.deleteAnnotation();
                dialog.dismiss();
            }
        }
    }
}
