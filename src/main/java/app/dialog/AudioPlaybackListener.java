package app.dialog;

import app.audio.player.PlayerCallback;

/**
 * The audio annotation dialog's own listener on its player. The dialog takes no action on
 * playback events (its AudioPlayerView follows the player through its own listener), so every
 * event is let through without effect.
 */
public final class AudioPlaybackListener implements PlayerCallback {

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRelease() {
    }

    /**
     * Errors too are left without effect here; the player view reacts to them through its own
     * listener.
     */
    @Override
    public void onError(String error) {
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onReady() {
    }
}
