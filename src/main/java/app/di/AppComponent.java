package app.di;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.SparseArray;

import app.download.DownloadListener;
import app.download.ListenerDispatcher;
import app.support.CompletionListener;
import app.support.ReadyPlayer;
import app.support.SeekCompleteListener;

import fr.pelnodex.pubreader.business.DownloadBookManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Two roles. The shared instance (getInstance) is the registry of book download listeners: the
 * download broadcasts reach downloadReceiver, which calls every listener registered for the book.
 * An instance built with a Context is the mixer of a multi-track audio player: one MediaPlayer per
 * track index, all driven together by MultiTrackPlayer.
 */
public final class AppComponent {
    /**
     * Set only by getInstance. Mixers built with a Context are never stored here.
     */
    public static AppComponent instance;

    /** The application context, set when the app starts. */
    public Context context;
    /** Listeners of each book's download, by book id. */
    public final HashMap<String, ArrayList<DownloadListener>> listenersByBook = new HashMap<String, ArrayList<DownloadListener>>();
    public DownloadBookManager.BookDownloadBroadcastReceiver downloadReceiver;

    /** The track players by track index. */
    public final SparseArray<ReadyPlayer> players = new SparseArray<ReadyPlayer>();
    public Object completionListener;
    public Object preparedListener;
    public Object seekCompleteListener;

    /**
     * Only the shared instance gets a download receiver; its dispatcher reads this registry.
     */
    private AppComponent() {
        this.downloadReceiver = new DownloadBookManager.BookDownloadBroadcastReceiver(new ListenerDispatcher(this));
    }

    public AppComponent(Context context) {
        this.context = context;
    }

    public static synchronized AppComponent getInstance() {
        if (instance == null) {
            instance = new AppComponent();
        }
        return instance;
    }

    /**
     * A book's list is made on the first add, and a listener appears in it at most once.
     */
    public synchronized void addListener(String bookId, DownloadListener listener) {
        ArrayList<DownloadListener> listeners = listenersByBook.get(bookId);
        if (listeners == null) {
            listeners = new ArrayList<DownloadListener>();
            listenersByBook.put(bookId, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * A book's entry goes with its last listener, so the map never keeps empty lists. An unknown
     * book or listener changes nothing.
     */
    public synchronized void removeListener(String bookId, DownloadListener listener) {
        ArrayList<DownloadListener> listeners = listenersByBook.get(bookId);
        if (listeners != null) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                listenersByBook.remove(bookId);
            }
        }
    }

    /** Gives track index its source file, creating the track's player when needed. */
    public void setTrackSource(int index, File file) throws IOException {
        // Track indexes need not be contiguous; SparseArray keys the players by index.
        ReadyPlayer player = players.get(index);
        if (player == null) {
            // Listeners are set only when a player is created.
            player = new ReadyPlayer();
            player.setOnCompletionListener(new CompletionListener(0, this));
            player.setOnSeekCompleteListener(new SeekCompleteListener(0, this));
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    ((ReadyPlayer) mp).ready = true;
                }
            });
            players.put(index, player);
        } else {
            // reset brings the player back to idle, the only state in which setDataSource may be
            // called again; ready is cleared because the new source isn't prepared.
            player.reset();
            player.ready = false;
        }
        // The player isn't prepared here: ready stays false until preparation finishes and
        // onPrepared runs.
        player.setDataSource(file.getAbsolutePath());
    }

    /** True while one of the track players plays. */
    public boolean isPlaying() {
        // One playing track is enough; with no player, the answer is false.
        for (int i = 0; i < players.size(); i++) {
            if (players.valueAt(i).isPlaying()) {
                return true;
            }
        }
        return false;
    }

    /** Length in ms of the longest track; 0 with no track player. */
    public int getDuration() {
        // Tracks may differ in length: 90000 and 120000 ms give 120000.
        int duration = 0;
        for (int i = 0; i < players.size(); i++) {
            duration = Math.max(duration, players.valueAt(i).getDuration());
        }
        return duration;
    }

    /** True once the track players were released and dropped (no player left). */
    public boolean isReleased() {
        // A mixer given no track yet also counts as released.
        return players.size() == 0;
    }
}
