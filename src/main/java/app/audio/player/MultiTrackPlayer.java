/*
 * Plays several audio tracks together as one unit. prepare2 hands each file in tracks to the media
 * component by its list index, prepares every track player in the component's SparseArray, sets
 * prepared and reports onReady, and starts at once when looping is set. start2, pause2 and stop2
 * act on every track player and report through callbackDispatcher, which fans out to listeners;
 * without prepared, or without active playback for pause and stop, they report onError instead.
 * reset2 and release2 stop running playback first; release2 also clears the track list and the
 * players, so tracks must be added and prepare2 called again before playing.
 */
package app.audio.player;

import android.content.Context;
import android.util.SparseArray;

import app.di.AppComponent;
import app.support.ReadyPlayer;

import java.io.IOException;
import java.util.ArrayList;

public final class MultiTrackPlayer {

    /**
     * Ordered tracks; an entry's index is the slot passed to setTrackSource in prepare2.
     */
    public final ArrayList<TrackInfo> tracks;
    /**
     * Shown as the title and passed with the slideshow intent; starts empty.
     */
    public String source;
    /**
     * When true, prepare2 calls start2 right after a successful prepare.
     */
    public boolean looping;
    /**
     * Set by prepare2 on success, cleared by reset2, release2 and a failed prepare; start2, pause2
     * and stop2 refuse to act while it is false.
     */
    public boolean prepared;

    public AppComponent mediaPlayer;

    public final MultiPlayerCallbackDispatcher callbackDispatcher;
    /**
     * Raw list of dispatchers that callbackDispatcher iterates for every event.
     */
    public final ArrayList listeners;

    public MultiTrackPlayer(Context context) {
        this.tracks = new ArrayList<>();
        this.source  = "";
        this.looping = false;
        this.listeners = new ArrayList<>();
        this.callbackDispatcher = new MultiPlayerCallbackDispatcher(0, this);

        if (this.mediaPlayer == null) {
            this.mediaPlayer = new AppComponent(context);
        }
        // Each of the three listener slots gets its own MultiPlayerRef to this player.
        mediaPlayer.completionListener = new MultiPlayerRef(this);
        mediaPlayer.preparedListener = new MultiPlayerRef(this);
        mediaPlayer.seekCompleteListener = new MultiPlayerRef(this);

        // Leaves the player unprepared, with every existing track player reset, before first use.
        this.reset2();
    }

    /**
     * Returns each track player's ready flag in SparseArray index order; the array is empty when
     * no player exists, which PlayerClickListener checks before reading element 0.
     */
    public final boolean[] getTrackStates() {
        SparseArray players = (SparseArray) mediaPlayer.players;
        boolean[] states = new boolean[players.size()];
        for(int i = 0; i < players.size(); i++) {
            states[i] = ((ReadyPlayer) players.get(players.keyAt(i))).ready;
        }

        return states;
    }

    public final boolean isPlayerActive() {
        mediaPlayer.isPlaying();
        return mediaPlayer.isPlaying();
    }

    public final void pause2() {
        boolean isPrepared2 = this.prepared;
        MultiPlayerCallbackDispatcher dispatcher = this.callbackDispatcher;
        // Pausing needs both a finished prepare and active playback.
        if(isPrepared2 && isPlayerActive()) {
            SparseArray players = (SparseArray) mediaPlayer.players;
            for(int i = 0; i < players.size(); i++) {
                ((ReadyPlayer) players.get(players.keyAt(i))).pause();
            }
            // A successful pause is reported as onPause.
            dispatcher.onPause();
        } else {
            dispatcher.onError("MediaPlayer can not be paused if not prepared or started.");
        }
    }

    public final void prepare2() {
        MultiPlayerCallbackDispatcher callbackDispatcher = this.callbackDispatcher;
        try {
            // Example: three tracks give slots 0, 1 and 2 to setTrackSource, in list order.
            for (int index = 0; index < this.tracks.size(); index++) {
                mediaPlayer.setTrackSource(index, this.tracks.get(index).file);
            }
            SparseArray players = (SparseArray) mediaPlayer.players;
            for (int i = 0; i < players.size(); i++) {
                ((ReadyPlayer) players.get(players.keyAt(i))).prepare();
            }
            // Reached only when every source and prepare call finished without an IOException.
            prepared = true;
            callbackDispatcher.onReady();
            if (looping) {
                start2();
            }
        } catch (IOException e) {
            // An IOException from any track ends both loops early, reports its message and leaves
            // prepared false.
            callbackDispatcher.onError(e.getMessage());
            prepared = false;
        }
    }

    public final void release2() {
        // Stopping first lets listeners get onStop, when still prepared, before the players are
        // released.
        if (isPlayerActive()) {
            stop2();
        }
        prepared = false;
        tracks.clear();
        SparseArray players = (SparseArray) mediaPlayer.players;
        for (int b = 0; b < players.size(); b++) {
            ((ReadyPlayer) players.get(players.keyAt(b))).release();
        }
        // With the players gone, getPosition and getPlayerTotalTimeMs return 0 and the start and
        // stop loops do nothing.
        players.clear();
    }

    public final void reset2() {
        if (isPlayerActive()) {
            stop2();
        }
        prepared = false;
        SparseArray players = (SparseArray) mediaPlayer.players;
        // Unlike release2, the track list and the players are kept so prepare2 can reuse them.
        for (int b = 0; b < players.size(); b++) {
            ((ReadyPlayer) players.get(players.keyAt(b))).reset();
        }
    }

    public final void start2() {
        boolean isPrepared2 = this.prepared;
        MultiPlayerCallbackDispatcher dispatcher = this.callbackDispatcher;
        if(isPrepared2) {
            int b1 = 0;
            while (true) {
                SparseArray players = (SparseArray) this.mediaPlayer.players;
                if (b1 >= players.size()) {
                    break;
                }
                ((ReadyPlayer) players.get(players.keyAt(b1))).start();
                b1++;
            }
            // onPlay is reported after every track player was started.
            dispatcher.onPlay();
        } else {
            dispatcher.onError("MediaPlayer can not be started if it is not prepared.");
        }


    }

    public final void stop2() {
        int index = 0;
        if (this.prepared && isPlayerActive()) {
            while (true) {
                SparseArray players = (SparseArray) this.mediaPlayer.players;
                if (index >= players.size()) {
                    break;
                }
                ((ReadyPlayer) players.get(players.keyAt(index))).stop();
                index++;
            }
            // onStop lets a view rewind all tracks and stop its updates.
            this.callbackDispatcher.onStop();
        } else {
            this.callbackDispatcher.onError("MediaPlayer can not be stopped if it is not prepared or started.");
        }
    }

    public final boolean isPlayerPrepared() {
        return prepared;
    }

    /**
     * Playback position in ms, read from the first track since the tracks play together; 0 with no
     * track player.
     */
    public final long getPosition() {
        SparseArray players = (SparseArray) mediaPlayer.players;
        return players.size() > 0 ? ((ReadyPlayer) players.valueAt(0)).getCurrentPosition() : 0;
    }

    /**
     * Length in ms of the longest track; 0 with no track player.
     */
    public final long getPlayerTotalTimeMs() {
        SparseArray players = (SparseArray) mediaPlayer.players;
        long total = 0;
        for (int i = 0; i < players.size(); i++) {
            total = Math.max(total, ((ReadyPlayer) players.valueAt(i)).getDuration());
        }
        return total;
    }

    /**
     * The title shown by the player view is the source name the caller set.
     */
    public final String getTitle() {
        return source;
    }

    public final ArrayList<TrackInfo> getTracks() {
        return tracks;
    }

    /**
     * Called after tracks were added: resets the track players and prepares them with the current
     * list.
     */
    public final void refreshTracks() {
        reset2();
        prepare2();
    }
}
