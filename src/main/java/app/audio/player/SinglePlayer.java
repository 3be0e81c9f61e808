/*
 * Wraps one Android MediaPlayer with a prepared flag and reports through callback. start and pause
 * act only in a valid state and otherwise send onError. reset stops active playback first, then
 * clears prepared and resets the MediaPlayer.
 */
package app.audio.player;

import android.media.MediaPlayer;

import java.util.ArrayList;

public final class SinglePlayer {
    public PlayerCallbackDispatcher callback;
    /**
     * Raw list a mode-0 PlayerCallbackDispatcher iterates for every event.
     */
    public ArrayList listeners;

    public static final int DEFAULT_STATE = 0;

    public MediaPlayer mediaPlayer;
    /**
     * Gates start, pause and stop; reset and a successful stop clear it.
     */
    public boolean prepared;

    public String dataSource;

    public final boolean isPlaying() {
        mediaPlayer.isPlaying();
        return mediaPlayer.isPlaying();
    }

    public final void pause() {
        boolean isPrepared = this.prepared;
        PlayerCallbackDispatcher callback = this.callback;
        // Pausing needs both a finished prepare and active playback.
        if(isPrepared && isPlaying()) {
            mediaPlayer.pause();
            callback.onPause();
        } else {
            callback.onError("MediaPlayer can not be paused if not prepared or started.");
        }

    }

    /**
     * Starts playback; an unprepared player reports an error instead, like pause and stop.
     */
    public final void start() {
        if (prepared) {
            mediaPlayer.start();
            callback.onPlay();
        } else {
            callback.onError("MediaPlayer can not be started if it is not prepared.");
        }
    }

    public final void reset() {
        if(isPlaying()) {
            stop();
        }
        prepared = false;
        mediaPlayer.reset();
    }

    public final void stop() {
        if(prepared && isPlaying()) {
            mediaPlayer.stop();
            // After a stop, start refuses until the player is prepared again.
            prepared = false;
        } else {
            callback.onError("MediaPlayer can not be stopped if it is not prepared or started.");
        }
    }
}
