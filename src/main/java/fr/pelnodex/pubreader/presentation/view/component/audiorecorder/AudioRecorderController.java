package fr.pelnodex.pubreader.presentation.view.component.audiorecorder;

import android.media.MediaRecorder;
import android.os.Handler;

import app.dialog.RecorderCallback;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Records the microphone into outputPath (AAC in an MPEG-4 file) with one MediaRecorder. The owner
 * sets mediaRecorder, callback, listeners and updateTask before use; every state change is
 * reported to callback, which passes it on to the listeners.
 */
public final class AudioRecorderController {

    public MediaRecorder mediaRecorder;
    public RecorderCallback callback;
    public ArrayList listeners;
    public Handler updateTask;

    public String outputPath;
    public boolean prepared;
    public boolean isRecording;
    public boolean isPaused;

    /**
     * Stops a running recording, then brings the recorder back to its initial state; outputPath
     * must be set again before the next prepare.
     */
    public final void reset() {
        // A running recording is stopped first so its file is finished and the stop is reported
        // before the recorder is cleared.
        if (isRecording) {
            stop();
        }
        mediaRecorder.reset();
        prepared = false;
        isRecording = false;
        isPaused = false;
        callback.onReset();
    }

    /**
     * Configures the recorder for outputPath; a failure is reported and thrown to the caller.
     */
    public final void prepare() throws IOException {
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.prepare();
            // Set only once MediaRecorder.prepare has returned, so start refuses a recorder whose
            // setup failed part way.
            prepared = true;
        } catch (IOException | RuntimeException e) {
            prepared = false;
            callback.onFailure(e.getMessage());
            // The failure is reported to callback and still thrown, so the caller can give up on
            // this outputPath.
            throw e;
        }
    }

    public final void start() {
        // A second start while recording is reported rather than passed on to MediaRecorder.
        if (!prepared || isRecording) {
            callback.onFailure("MediaRecorder can not be started if it is not prepared or already recording.");
            return;
        }
        try {
            mediaRecorder.start();
        } catch (RuntimeException e) {
            callback.onFailure(e.getMessage());
            return;
        }
        // The state and onStart change only after MediaRecorder.start succeeded; a failed start
        // leaves the recorder prepared but not recording.
        isRecording = true;
        isPaused = false;
        callback.onStart();
    }

    /**
     * Ends the recording; the file at outputPath is then complete. A recorder must be prepared
     * again before the next start.
     */
    public final void stop() {
        // A paused recording can also be stopped; only a recorder that is neither recording nor
        // paused is refused.
        if (!isRecording && !isPaused) {
            callback.onFailure("MediaRecorder can not be stopped if it is not recording.");
            return;
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after start leaves no valid data: reported, the state still ends.
            callback.onFailure(e.getMessage());
        }
        // Reached even when MediaRecorder.stop threw, so the flags never stay "recording" after a
        // stop.
        isRecording = false;
        isPaused = false;
        // After stop the recorder has to be configured again, so start refuses until prepare runs.
        prepared = false;
        callback.onStop();
    }

    /**
     * Goes on with a paused recording, into the same file.
     */
    public final void resume() {
        if (!isPaused) {
            callback.onFailure("MediaRecorder can not be resumed if it is not paused.");
            return;
        }
        mediaRecorder.resume();
        isPaused = false;
        isRecording = true;
        // A resume reports onStart, the same as a fresh start.
        callback.onStart();
    }
}
