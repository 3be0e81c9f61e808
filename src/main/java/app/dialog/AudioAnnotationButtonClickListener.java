/*
 * Handles the audio annotation dialog's button clicks, selected by action code: 0 asks before
 * deleting, 1 cancels, 2 calls onBackRequested, and any other code drives recording according to
 * the dialog's mode. The delete and cancel-creation prompts hand their yes to
 * AudioAnnotationDialogClickListener, whose actions 0 and 3 both delete and dismiss. The file at
 * annotation.tags is the recording path that RecorderCallback.onStop writes when a take ends.
 */
package app.dialog;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.io.File;

import app.util3.AccountPrefs;

public final class AudioAnnotationButtonClickListener implements View.OnClickListener {

    public final int action;
    public final AudioAnnotationDialog dialog;

    public AudioAnnotationButtonClickListener(final AudioAnnotationDialog dialog, final int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        switch (action) {
            case 0: {
                final AudioAnnotationDialog dialog = this.dialog;
                new AlertDialog.Builder(dialog.requireContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.reader_annotation_dialog_confirm_delete_annotation)
                    .setPositiveButton(R.string.delete, new AudioAnnotationDialogClickListener(dialog, 3))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return;
            }
            case 1: {
                final AudioAnnotationDialog dialog2 = this.dialog;
                // Set on every cancel path before anything is dismissed.
                dialog2.closing = true;
                final File audioFile = dialog2.audioFile;
                // A change only counts as a recording when the file still exists; e.g. modified
                // with a null or deleted file gives false and takes the no-recording branch.
                final boolean hasRecording = dialog2.modified && audioFile != null && audioFile.exists();
                final boolean empty = TextUtils.isEmpty((CharSequence) dialog2.originalAnnotation.tags);
                // Existing annotation with no change: close without writing.
                if (!dialog2.modified && !dialog2.isNew) {
                    dialog2.dismiss();
                }
                else if (!hasRecording) {
                    // Without a usable recording, a new annotation is removed silently and an
                    // existing one goes to showCancelConfirmation.
                    if (dialog2.isNew) {
                        dialog2.deleteAnnotation();
                        dialog2.dismiss();
                    } else {
                        dialog2.showCancelConfirmation();
                    }
                }
                else if (dialog2.isNew) {
                    // A new annotation with a recording needs confirmation; yes runs action 0,
                    // which deletes and dismisses, and no leaves the dialog open.
                    new AlertDialog.Builder(dialog2.requireContext())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(R.string.reader_annotation_dialog_confirm_cancel_creation)
                        .setPositiveButton(R.string.yes, new AudioAnnotationDialogClickListener(dialog2, 0))
                            .setNegativeButton(R.string.no, null)
                            .show();
                } else {
                    dialog2.showCancelConfirmation();
                }
                return;
            }
            case 2: {
                this.dialog.onBackRequested();
                break;
            }
            default: {
                final AudioAnnotationDialog dialog3 = this.dialog;
                final int mode = dialog3.mode;
                // Mode 0 starts playback, then recording; mode 1 resets the recorder, deletes the
                // take the tags point at, then records again. Other modes do nothing.
                if (mode == 0) {
                    dialog3.audioPlayer.start();
                    dialog3.setMode(1);
                    dialog3.audioRecorder.start();
                } else if (mode == 1) {
                    dialog3.audioRecorder.reset();
                    // Removes the previous take's file before recording over it.
                    AccountPrefs.deleteFile(dialog3.annotation.tags);
                    dialog3.setMode(1);
                    dialog3.audioRecorder.start();
                }
            }
        }
    }
}
