/*
 * Reacts to the positive button of the bookmark dialog's confirmations, with the constructor index
 * choosing the action. Indexes 0 and 1 delete the annotation and dismiss; 1 also sets finished
 * beforehand, which deleteAnnotation sets anyway. Indexes 2, 3 and any other copy the content of
 * originalAnnotation back into annotation, store it and dismiss.
 */
package app.dialog;

import android.content.DialogInterface;

import app.download.AppContainer;
import app.model.Annotation;

/**
 * Click listener of confirmation dialog
 */
public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    public final BookmarkAnnotationDialog dialog;
    public final int index;

    public ConfirmDialogClickListener(BookmarkAnnotationDialog whichDialog, int index) {
        this.index = index;
        dialog = whichDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (index) {
            case 0:
                dialog.deleteAnnotation();
                dialog.dismiss();
                break;

            case 1:
                dialog.finished = true;
                // delete annotation
                dialog.deleteAnnotation();
                dialog.dismiss();
                break;

            case 2:
                // restore original data
                Annotation annotation2 = dialog.annotation;
                // The cancel button set closing before this prompt, so onDismiss will not
                // overwrite the restored text with the edited one.
                annotation2.content = dialog.originalAnnotation.content;
                // update annotation
                AppContainer.downloadQueue.settingsStore.saveAnnotation(annotation2);
                dialog.dismiss();
                break;

            case 3:
            default:
                // restore original data
                Annotation annotation = dialog.annotation;
                annotation.content = dialog.originalAnnotation.content;
                // update annotation
                AppContainer.downloadQueue.settingsStore.saveAnnotation(annotation);
                dialog.dismiss();
                break;
        }
    }
}
