/*
 * Routes multi-track playback events in one of two roles chosen by mode. With mode 0 the target is
 * a MultiTrackPlayer, and each event is re-sent to every dispatcher in that player's listeners
 * list. With any other mode the target is a MultiTracksAudioPlayerView, and the event updates that
 * view. MultiTrackPlayer builds its own mode-0 dispatcher and calls it after prepare, start,
 * pause, stop and errors; because the listeners are dispatchers too, a view-mode one among them
 * reacts in turn. In the view role, play posts message 1 to selectorListener for periodic updates,
 * and pause and stop remove it.
 */
package app.audio.player;

import android.util.SparseArray;

import app.support.ReadyPlayer;

import fr.pelnodex.pubreader.presentation.view.component.audioplayer.MultiTracksAudioPlayerView;

import java.util.ArrayList;

public final class MultiPlayerCallbackDispatcher {

    /**
     * 0 selects the fan-out branch; every other value selects the view branch.
     */
    public final int mode;
    /**
     * A MultiTrackPlayer when mode is 0, otherwise a MultiTracksAudioPlayerView; each method casts
     * it without a check, so a mismatched pair throws ClassCastException on the first event.
     */
    public final Object target;

    public MultiPlayerCallbackDispatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    public final void onStop() {
        switch (mode) {
            case 0:
                // The raw listeners list is cast to dispatchers, so any other entry fails here;
                // adding a listener while this loop runs throws ConcurrentModificationException.
                for (MultiPlayerCallbackDispatcher listener : (ArrayList<MultiPlayerCallbackDispatcher>) ((MultiTrackPlayer) target).listeners) {
                    listener.onStop();
                }
                return;
            default:
                MultiTracksAudioPlayerView player = (MultiTracksAudioPlayerView) target;

                // Walks the track players by SparseArray index and resolves each key, so gaps
                // between keys do not matter; every track is rewound to 0.
                SparseArray players = (SparseArray) player.controller.mediaPlayer.players;
                for (int index = 0; index < players.size(); index++) {
                    ((ReadyPlayer) players.get(players.keyAt(index))).seekTo(0);
                }
                player.refreshUi();
                // Removing message 1 ends the refresh cycle that onPlay started.
                player.selectorListener.removeMessages(1);
        }
    }

    public final void onError(String str) {
        switch (mode) {
            case 0:
                for (MultiPlayerCallbackDispatcher listener : (ArrayList<MultiPlayerCallbackDispatcher>) ((MultiTrackPlayer) target).listeners) {
                    listener.onError(str);
                }
                return;
            default:
                ((MultiTracksAudioPlayerView) target).refreshUi();
        }
    }

    /**
     * The view branch ignores release; only mode 0 passes it on.
     */
    public final void onRelease() {
        switch (mode) {
            case 0:
                for (MultiPlayerCallbackDispatcher listener : (ArrayList<MultiPlayerCallbackDispatcher>) ((MultiTrackPlayer) target).listeners) {
                    listener.onRelease();
                }
                return;
            default:
        }
    }

    public final void onReady() {
        switch (mode) {
            case 0:
                for (MultiPlayerCallbackDispatcher listener : (ArrayList<MultiPlayerCallbackDispatcher>) ((MultiTrackPlayer) target).listeners) {
                    listener.onReady();
                }
                return;
            default:
                MultiTracksAudioPlayerView player = (MultiTracksAudioPlayerView) target;
                // Controls are enabled only once the tracks report ready.
                player.setEnabled(true);
                player.refreshUi();
        }
    }

    public final void onPause() {
        switch (mode) {
            case 0:
                for (MultiPlayerCallbackDispatcher listener : (ArrayList<MultiPlayerCallbackDispatcher>) ((MultiTrackPlayer) target).listeners) {
                    listener.onPause();
                }
                return;
            default:
                MultiTracksAudioPlayerView player = (MultiTracksAudioPlayerView) target;
                player.refreshUi();
                player.selectorListener.removeMessages(1);
        }
    }

    public final void onPlay() {
        switch (mode) {
            case 0:
                for (MultiPlayerCallbackDispatcher listener : (ArrayList<MultiPlayerCallbackDispatcher>) ((MultiTrackPlayer) target).listeners) {
                    listener.onPlay();
                }
                return;
            default:
                MultiTracksAudioPlayerView player = (MultiTracksAudioPlayerView) target;
                player.updatePlayPauseButton();
                // This message starts the periodic refresh; pause and stop remove it again.
                player.selectorListener.sendEmptyMessage(1);
        }
    }

    /**
     * The tracks finished preparing: reported as onReady.
     */
    public final void onPrepared() {
        onReady();
    }

    /**
     * A track reached its end: reported as onStop, so a view rewinds every track and stops its
     * updates.
     */
    public final void onCompleted() {
        onStop();
    }

    /**
     * A seek finished: mode 0 passes it on to the listeners, a view shows the new position.
     */
    public final void onSeekCompleted() {
        switch (mode) {
            case 0:
                for (MultiPlayerCallbackDispatcher listener : (ArrayList<MultiPlayerCallbackDispatcher>) ((MultiTrackPlayer) target).listeners) {
                    listener.onSeekCompleted();
                }
                return;
            default:
                ((MultiTracksAudioPlayerView) target).refreshUi();
        }
    }
}
