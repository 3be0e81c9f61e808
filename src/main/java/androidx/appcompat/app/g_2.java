package androidx.appcompat.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.pelnodex.pubreader.presentation.view.component.audioplayer.AudioPlayerView;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.MultiTracksAudioPlayerView;
import fr.pelnodex.pubreader.presentation.view.component.audiorecorder.AudioRecorderView;

/**
 * The app's progress and timer handlers (app code), told apart by kind; each acts on message 1
 * and posts it again while its player plays or its recorder records.
 * Kind 2: an AudioPlayerView's seek bar and time; kind 3: the same for a
 * MultiTracksAudioPlayerView; kind 5: an AudioRecorderView's elapsed time, counted from its
 * elapsedMillis (the start time onStart stores); kind 4: the update task of an
 * AudioRecorderController, which nothing sends messages to. A pending update is dropped before
 * the next is posted, so however many refreshes send message 1 only one chain runs.
 */
public final class g_2 extends Handler {
    public static final int SHOW_PROGRESS = 1;

    public final int kind;
    public final Object target;

    public g_2(int kind, Object target) {
        // Bound to the main looper so handleMessage always runs on the UI thread, where the views
        // are touched, whatever thread builds the handler.
        super(Looper.getMainLooper());
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message is ignored, so sends of other codes never start a chain.
        if (msg.what != SHOW_PROGRESS) {
            return;
        }
        switch (kind) {
            case 2: {
                AudioPlayerView view = (AudioPlayerView) target;
                int position = view.updateProgress();
                // The next update lands on the next whole second of the track.
                if (!view.dragging && view.controller != null && view.controller.prepared
                        && view.controller.isPlaying()) {
                    removeMessages(SHOW_PROGRESS);
                    // Worked example: at position 3250 ms the delay is 1000 - 250 = 750, so the
                    // next update comes at 4000 ms.
                    sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (position % 1000));
                }
                return;
            }
            case 3: {
                MultiTracksAudioPlayerView view = (MultiTracksAudioPlayerView) target;
                int position = view.updateProgress();
                // While a seek is dragged or the player is inactive, nothing is posted and the
                // chain stops until message 1 is sent again.
                if (!view.dragging && view.controller != null && view.controller.isPlayerActive()) {
                    removeMessages(SHOW_PROGRESS);
                    sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (position % 1000));
                }
                return;
            }
            case 5: {
                AudioRecorderView view = (AudioRecorderView) target;
                if (view.timeView == null) {
                    return;
                }
                boolean recording = view.recorder != null && view.recorder.isRecording;
                // An elapsedMillis of 0 means no start time is stored yet, so nothing is shown or
                // posted.
                if (recording && view.elapsedMillis > 0) {
                    long elapsed = System.currentTimeMillis() - view.elapsedMillis;
                    // The int cast holds up to about 24.8 days (2^31 ms) of recording.
                    view.timeView.setText(view.formatTime((int) elapsed));
                    removeMessages(SHOW_PROGRESS);
                    // Worked example: 12400 ms elapsed gives a delay of 600, so the text changes
                    // on the whole second.
                    sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (elapsed % 1000));
                } else if (!recording) {
                    // When the recorder is not recording, the time shows zero and no message is
                    // posted.
                    view.timeView.setText(view.formatTime(0));
                }
                return;
            }
            default:
                return;
        }
    }
}
