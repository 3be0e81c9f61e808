/*
 * Checks the reader's multi-track audio overlay on a book installed through BookOnDevice, with the
 * page's web view shadowed by RecordingWebView. The test calls the page's JavaScript bridge to
 * open a two-track audio and waits for the player to prepare. It then works the overlay's
 * play/pause button, the seek bar's listener and the close button. After each step it asserts the
 * ShadowMediaPlayer state of every underlying track. Media info is faked so each track lasts 60
 * seconds, which the seek position and time label depend on.
 */
package app.reader2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;
import android.widget.SeekBar;

import app.canvas.ReaderJsBridge;
import app.reader3.LocalServer;
import app.support.ReadyPlayer;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.BookOnDevice;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.presentation.view.activity.RecordingWebView;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.MultiTracksAudioPlayerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Job: the multi-track audio overlay the page opens; its play, pause, seek and close controls. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = RecordingWebView.class)
public class AudioOverlayTest {
    /**
     * The back office the book helper talks to is started once for the class.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        BookOnDevice.startBackOffice();
    }

    @AfterClass
    public static void stopServer() {
        BookOnDevice.stopBackOffice();
    }

    @Test
    public void theTracksPlayPauseSeekAndCloseTogether() throws Exception {
        // Every media source reports a 60000 ms duration and no preparation delay, so the middle
        // of the seek bar maps to 30000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        BookOnDevice.install(RuntimeEnvironment.getApplication());
        ActivityController<ReaderActivity> controller = BookOnDevice.open(null, null, null);
        ReaderActivity reader = controller.get();
        // The shadow keeps what the page's web view is given and exposes the JavaScript interfaces
        // registered on it.
        RecordingWebView page = Shadow.extract(reader.readerFragment.webView);
        // Track and page URLs are built on the local server's port, the same address the page uses
        // for the book's files.
        String base = "http://127.0.0.1:" + LocalServer.port + "/";

        // The page opens a two-track audio: the tracks are copied from the local server and prepared.
        ((ReaderJsBridge) page.getJavascriptInterface("LauncherUI")).onOpenAudio("Écoute", false,
                "[\"" + base + "audio/track1.wav\",\"" + base + "audio/track1.wav\"]", base + "chap1.xhtml");
        // Preparation does not finish within the bridge call, so the test polls until the player
        // exists and reports itself prepared before touching the view.
        BookOnDevice.waitFor(() -> reader.audioPlayer != null && reader.audioPlayer.isPlayerPrepared());
        assertTrue(reader.isOverlayShown());
        MultiTracksAudioPlayerView view = reader.audioPlayerView;
        assertTrue(view.playPauseButton.isEnabled());
        assertEquals("Écoute", view.titleView.getText().toString());
        // Both list entries name the same file, yet two players are expected: one per entry, not
        // one per distinct file.
        List<ReadyPlayer> players = players(reader);
        assertEquals(2, players.size());
        assertStates(players, State.PREPARED);

        // Play starts every track; pause pauses them all.
        view.playPauseButton.performClick();
        assertStates(players, State.STARTED);
        view.playPauseButton.performClick();
        assertStates(players, State.PAUSED);

        // Dragging the seek bar to its middle moves every track to the middle.
        SeekBar seekBar = view.seekBar;
        // The listener is taken from the shadow, and its three callbacks are called in the order a
        // user drag produces, with fromUser true, because setProgress alone does not report a user
        // change.
        SeekBar.OnSeekBarChangeListener drag = Shadows.shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // 500 is taken as the middle of the bar. With 60-second tracks, each should then seek to
        // 30000 ms, shown as 00:30 / 01:00.
        seekBar.setProgress(500);
        drag.onProgressChanged(seekBar, 500, true);
        drag.onStopTrackingTouch(seekBar);
        // The condition is already true; the call is made only for the pending work it lets run
        // before the label and positions are read.
        BookOnDevice.waitFor(() -> true);
        assertEquals("00:30 / 01:00", view.playbackTimeView.getText().toString());
        for (ReadyPlayer player : players) {
            assertEquals(30000, player.getCurrentPosition());
        }

        // Close, while playing: the tracks are released and the overlay taken away.
        view.playPauseButton.performClick();
        assertStates(players, State.STARTED);
        view.findViewById(R.id.media_close_button).performClick();
        BookOnDevice.waitFor(() -> !reader.isOverlayShown());
        // END is the state the MediaPlayer shadow reports once a player has been released.
        assertStates(players, State.END);
        assertTrue(reader.audioPlayer.tracks.isEmpty());
        assertFalse(reader.audioPlayer.isPlayerPrepared());
        // The activity is taken down its lifecycle so the reader lets go of its resources before
        // the next test.
        controller.pause().stop().destroy();
    }

    /**
     * Collects the SparseArray's values by index, which runs in ascending key order, so the list
     * follows the track keys.
     */
    private static List<ReadyPlayer> players(ReaderActivity reader) {
        SparseArray<ReadyPlayer> all = reader.audioPlayer.mediaPlayer.players;
        List<ReadyPlayer> players = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            players.add(all.valueAt(i));
        }
        return players;
    }

    /**
     * Compares each track's own shadow state, so a single track left behind fails the assertion.
     */
    private static void assertStates(List<ReadyPlayer> players, State state) {
        for (ReadyPlayer player : players) {
            assertEquals(state, Shadows.shadowOf(player).getState());
        }
    }
}
