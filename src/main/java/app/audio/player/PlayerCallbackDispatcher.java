/*
 * Routes single-track playback events in one of two roles chosen by mode: mode 0 targets a
 * SinglePlayer and forwards each event to every PlayerCallback in its listeners list, any other
 * mode targets an AudioPlayerView and updates it. Unlike the multi-track dispatcher it implements
 * PlayerCallback, so listeners may be any PlayerCallback. Seek completion, which the interface
 * lacks, reaches only listeners that are dispatchers. In the view role, play posts message 1 to
 * controlsRunnable to drive periodic updates, and pause and stop remove it.
 */
package app.audio.player;

import fr.pelnodex.pubreader.presentation.view.component.audioplayer.AudioPlayerView;

import java.util.ArrayList;

public final class PlayerCallbackDispatcher implements PlayerCallback {

    /**
     * 0 selects the fan-out branch; every other value selects the view branch.
     */
    public final int mode;
    /**
     * A SinglePlayer when mode is 0, otherwise an AudioPlayerView; each method casts it unchecked,
     * so a mismatch throws ClassCastException.
     */
    public final Object target;

    public PlayerCallbackDispatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onPause() {
        switch (mode) {
            case 0:
                for (PlayerCallback listener : (ArrayList<PlayerCallback>) ((SinglePlayer) target).listeners) {
                    listener.onPause();
                }
                break;
            default:
                AudioPlayerView player = (AudioPlayerView) target;
                player.refreshUi();
                player.controlsRunnable.removeMessages(1);
                break;
        }
    }

    @Override
    public final void onStop() {
        switch (mode) {
            case 0:
                for (PlayerCallback listener : (ArrayList<PlayerCallback>) ((SinglePlayer) target).listeners) {
                    listener.onStop();
                }
                break;
            default:
                AudioPlayerView player = (AudioPlayerView) target;
                // Rewinds the one MediaPlayer so the next play begins at 0.
                player.controller.mediaPlayer.seekTo(0);
                player.refreshUi();
                // Removing message 1 ends the refresh cycle that onPlay started.
                player.controlsRunnable.removeMessages(1);
                break;
        }
    }

    @Override
    public final void onRelease() {
        switch (mode) {
            case 0:
                for (PlayerCallback listener : (ArrayList<PlayerCallback>) ((SinglePlayer) target).listeners) {
                    listener.onRelease();
                }
                break;
            default:
                // The view has nothing to do on release.
                break;
        }
    }

    @Override
    public final void onError(String message) {
        switch (mode) {
            case 0:
                for (PlayerCallback listener : (ArrayList<PlayerCallback>) ((SinglePlayer) target).listeners) {
                    listener.onError(message);
                }
                break;
            default:
                AudioPlayerView player = (AudioPlayerView) target;
                player.refreshUi();
                break;
        }
    }

    @Override
    public final void onPlay() {
        switch (mode) {
            case 0:
                for (PlayerCallback listener : (ArrayList<PlayerCallback>) ((SinglePlayer) target).listeners) {
                    listener.onPlay();
                }
                break;
            default:
                AudioPlayerView player = (AudioPlayerView) target;
                // The view only starts its refresh cycle here; later refreshes come from the
                // message loop.
                player.controlsRunnable.sendEmptyMessage(1);
                break;
        }
    }

    @Override
    public final void onReady() {
        switch (mode) {
            case 0:
                for (PlayerCallback listener : (ArrayList<PlayerCallback>) ((SinglePlayer) target).listeners) {
                    listener.onReady();
                }
                break;
            default:
                AudioPlayerView player = (AudioPlayerView) target;
                // Controls are enabled only once the MediaPlayer is ready.
                player.setEnabled(true);
                player.refreshUi();
                break;
        }
    }

    /**
     * The MediaPlayer finished preparing: reported to the listeners as onReady.
     */
    public final void onPrepared() {
        onReady();
    }

    /**
     * Playback reached the end: reported as onStop, so a view rewinds to 0 and stops its updates.
     */
    public final void onCompleted() {
        onStop();
    }

    /**
     * A seek finished: mode 0 passes it on to the listeners that take it, a view shows the new
     * position.
     */
    public final void onSeekCompleted() {
        switch (mode) {
            case 0:
                for (PlayerCallback listener : (ArrayList<PlayerCallback>) ((SinglePlayer) target).listeners) {
                    if (listener instanceof PlayerCallbackDispatcher) {
                        ((PlayerCallbackDispatcher) listener).onSeekCompleted();
                    }
                }
                break;
            default:
                ((AudioPlayerView) target).refreshUi();
                break;
        }
    }
}
