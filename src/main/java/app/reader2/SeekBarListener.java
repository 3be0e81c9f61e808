/*
 * One seek bar listener for three targets, chosen by kind. Kind 0 is a DrawingOptionListener whose
 * owner toolbar takes the value as drawing alpha. Kind 1 is a single-track AudioPlayerView, and
 * any other kind is a MultiTracksAudioPlayerView. For the players, a user drag maps progress on a
 * 0–1000 scale to a position in the media duration, seeks there and rewrites the time label. Touch
 * start marks the view as dragging and removes pending message 1 from its handler. Touch stop
 * clears dragging, refreshes the progress and play button, and sends message 1 again. For kind 0,
 * only progress changes matter.
 */
package app.reader2;

import android.util.SparseArray;
import android.widget.SeekBar;
import android.widget.TextView;

import app.audio.player.MultiTrackPlayer;
import app.audio.player.SinglePlayer;

import fr.pelnodex.pubreader.presentation.view.component.audioplayer.AudioPlayerView;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.MultiTracksAudioPlayerView;

import app.support.ReadyPlayer;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Typed only as Object; each case casts it, so the object passed in must match kind or a
     * ClassCastException follows.
     */
    public final Object target;
    public final int kind;

    public SeekBarListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private void onSeekStart(SeekBar seekBar) {
    }

    private void onSeekStop(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Object target = this.target;

        switch (this.kind) {
            case 0:
                DrawingOptionListener l = (DrawingOptionListener) target;
                AnnotationToolbar d = l.owner;
                // The raw progress is kept on the toolbar as mode as well as turned into alpha.
                d.mode = progress;
                // Progress 30 gives alpha 1 - 30/100 = 0.7, and progress 100 gives 0, so a higher
                // value draws more transparently.
                d.callbacks.setAlpha(1.0F - ((float) progress / 100.0F));
                break;

            case 1:
                if (AudioPlayerView.INITIAL_FLAG != 0) {
                }

                // Changes made by code, such as a progress refresh, report fromUser false and do
                // not seek.
                if (fromUser) {
                    AudioPlayerView view = (AudioPlayerView) target;
                    SinglePlayer player = view.controller;

                    if (player != null) {
                        player.mediaPlayer.getDuration();
                        long duration = player.mediaPlayer.getDuration();
                        // The seek bar runs from 0 to 1000.
                        long newPosition = progress * duration / 1000L;

                        player = view.controller;
                        player.mediaPlayer.seekTo((int) newPosition);

                        if (view.playbackTimeView != null) {
                            TextView displayView = view.playbackTimeView;
                            // The label shows the new position and the full duration, both
                            // formatted by the view.
                            displayView.setText(view.formatTime((int) newPosition) + " / " + view.formatTime((int) duration));
                        }
                    }
                }

                break;

            default:
                if (MultiTracksAudioPlayerView.INITIAL_FLAG != 0) {
                }

                if (fromUser) {
                    MultiTracksAudioPlayerView view = (MultiTracksAudioPlayerView) target;
                    MultiTrackPlayer player = view.controller;

                    if (player != null) {
                        player.mediaPlayer.getDuration();
                        long duration = player.mediaPlayer.getDuration();
                        long newPosition = progress * duration / 1000L;

                        player = view.controller;

                        // Every track in the SparseArray seeks to the same position, computed from
                        // the controller's mediaPlayer duration, so the tracks stay aligned.
                        for (int i = 0; i < ((SparseArray) player.mediaPlayer.players).size(); i++) {
                            ((ReadyPlayer) ((SparseArray) player.mediaPlayer.players).get(((SparseArray) player.mediaPlayer.players).keyAt(i))).seekTo((int) newPosition);
                        }

                        if (view.playbackTimeView != null) {
                            TextView displayView = view.playbackTimeView;
                            displayView.setText(view.formatTime((int) newPosition) + " / " + view.formatTime((int) duration));
                        }
                    }
                }

                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        Object target = this.target;

        switch (this.kind) {
            case 0:
                break;

            case 1:
                if (AudioPlayerView.INITIAL_FLAG != 0) {
                }

                AudioPlayerView view = (AudioPlayerView) target;
                // dragging stays true until onStopTrackingTouch; message 1 is removed so it is not
                // handled during the drag and is sent again on release.
                view.dragging = true;
                view.refreshUi();
                view.controlsRunnable.removeMessages(1);
                break;

            default:
                if (MultiTracksAudioPlayerView.INITIAL_FLAG != 0) {
                }

                MultiTracksAudioPlayerView multiView = (MultiTracksAudioPlayerView) target;
                multiView.dragging = true;
                multiView.refreshUi();
                multiView.selectorListener.removeMessages(1);
                break;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Object target = this.target;

        switch (this.kind) {
            case 0:
                break;

            case 1:
                if (AudioPlayerView.INITIAL_FLAG != 0) {
                }

                AudioPlayerView view = (AudioPlayerView) target;
                view.dragging = false;
                // Progress is refreshed before message 1 restarts, so the bar reflects the
                // position reached by the drag.
                view.updateProgress();
                view.updatePlayPauseButton();
                view.controlsRunnable.sendEmptyMessage(1);
                break;

            default:
                if (MultiTracksAudioPlayerView.INITIAL_FLAG != 0) {
                }

                MultiTracksAudioPlayerView multiView = (MultiTracksAudioPlayerView) target;
                multiView.dragging = false;
                multiView.updateProgress();
                multiView.updatePlayPauseButton();
                multiView.selectorListener.sendEmptyMessage(1);
                break;
        }
    }
}
