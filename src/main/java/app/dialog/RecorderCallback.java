/*
 * Receives audio recorder events and reacts in one of three ways chosen by kind, casting target on
 * each call. Kind 0 targets an AudioAnnotationDialog and acts only on onStop. Kind 1 targets an
 * AudioRecorderController and forwards each event to every callback in its listeners. Any other
 * kind targets an AudioRecorderView and updates its enabled state, elapsedMillis and message 1 on
 * its timerHandler. A target of the wrong type for its kind fails with ClassCastException.
 */
package app.dialog;

import android.app.Dialog;
import android.text.TextUtils;

import fr.pelnodex.pubreader.presentation.view.component.audiorecorder.AudioRecorderView;

import java.util.Iterator;

import fr.pelnodex.pubreader.presentation.view.component.audiorecorder.AudioRecorderController;

public final class RecorderCallback {

    public final int kind;
    public final Object target;

    public RecorderCallback(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onFailure(final String s) {
        final Object target = this.target;
        switch (kind) {
            case 0:
                return;
            case 1: {
                final Iterator<RecorderCallback> iterator = ((AudioRecorderController) target).listeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onFailure(s);
                }
                return;
            }
            default:
                final AudioRecorderView recorderView = (AudioRecorderView) target;
                ((AudioRecorderView) target).setEnabled(false);
                recorderView.timerHandler.removeMessages(1);
        }
    }

    public final void onReset() {
        final Object target = this.target;
        switch (kind) {
            case 0:
                return;
            case 1: {
                final Iterator<RecorderCallback> iterator = ((AudioRecorderController) target).listeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onReset();
                }
                return;
            }
            default:
                ((AudioRecorderView) target).setEnabled(true);
                ((AudioRecorderView) target).elapsedMillis = -1L;
        }
    }

    public final void onStart() {
        final Object target = this.target;
        switch (kind) {
            case 0:
                return;
            case 1: {
                final Iterator<RecorderCallback> iterator = ((AudioRecorderController) target).listeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onStart();
                }
                return;
            }
            default:
                final AudioRecorderView recorderView = (AudioRecorderView) target;
                ((AudioRecorderView) target).refreshState();
                // The start time is stored first, then message 1 is sent at once to the view's
                // timer handler.
                recorderView.elapsedMillis = System.currentTimeMillis();
                recorderView.timerHandler.sendEmptyMessage(1);
        }
    }

    public final void onStop() {
        final Object target = this.target;
        switch (kind) {
            case 0: {
                final AudioAnnotationDialog dialog = (AudioAnnotationDialog) target;
                // Nothing changes when the recorder has no output path; otherwise the path becomes
                // annotation.tags, the dialog is marked modified and switched to mode 0.
                if (!TextUtils.isEmpty(dialog.audioRecorder.outputPath)) {
                    dialog.annotation.tags = dialog.audioRecorder.outputPath;
                    dialog.modified = true;
                    dialog.setMode(0);
                    final Dialog currentDialog = dialog.getDialog();
                    // getDialog() can be null here, and then the outside-touch change is skipped;
                    // after a finished take an outside tap may close the dialog.
                    if (currentDialog != null) {
                        currentDialog.setCanceledOnTouchOutside(true);
                    }
                }
                return;
            }
            case 1: {
                final Iterator<RecorderCallback> iterator = ((AudioRecorderController) target).listeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onStop();
                }
                return;
            }
            default:
                final AudioRecorderView recorderView = (AudioRecorderView) target;
                ((AudioRecorderView) target).refreshState();
                // Stop refreshes the view and removes pending message 1 but leaves elapsedMillis
                // as it is.
                recorderView.timerHandler.removeMessages(1);
        }
    }
}
