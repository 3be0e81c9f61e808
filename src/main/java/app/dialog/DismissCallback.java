/*
 * Called from AnnotationDialogFragment.onDismiss when an annotation dialog closes.
 */
package app.dialog;

public interface DismissCallback {
    void onDismissed();
}
