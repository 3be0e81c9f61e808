/*
 * Builds a full-width overlay holding a multi-track audio player on top of the reader window and
 * starts loading its tracks. run hides any shown overlay and inflates the player toolbar into a
 * fresh FrameLayout. It wires a new MultiTrackPlayer into the player view and hands the track list
 * to an app.download.ReaderTask. Finally it attaches the container to the window's root view and
 * locks the drawer. The activity fields overlayContainer, audioPlayerView and audioPlayer are
 * shared state: ReaderTask mode 0 in this package pauses and releases that player, removes the
 * same container and unlocks the drawer.
 */
package app.shelf2;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import app.audio.player.MultiTrackPlayer;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.MultiTracksAudioPlayerView;


import java.util.ArrayList;

/**
 * Affichage du lecteur audio multi-pistes.
 */
public final class AudioPlayerTask implements Runnable {

    public final ArrayList<String> tracks;
    public final String title;
    public final String href;
    public final ReaderActivity activity;
    public final boolean repeat;

    /**
     * Cree l'action.
     *
     * @param activity L'activite à l'origine de la demande
     * @param title    La source transmise au lecteur
     * @param repeat   Indique la lecture en boucle
     * @param tracks   Les pistes transmises à la tache de chargement
     * @param href     La reference transmise à la vue du lecteur
     */
    public AudioPlayerTask(ReaderActivity activity, String title, boolean repeat, ArrayList<String> tracks, String href) {
        this.activity = activity;
        this.title = title;
        this.repeat = repeat;
        this.tracks = tracks;
        this.href = href;
    }

    @Override
    public final void run() {
        ReaderActivity activity = this.activity;
        // Any overlay already shown is hidden before overlayContainer is replaced by the new one
        // below.
        if (activity.isOverlayShown()) {
            activity.hideOverlay();
        }

        // Passing frameLayout as the root makes the inflated toolbar a child of the new container.
        FrameLayout frameLayout = activity.overlayContainer = new FrameLayout(activity);
        View toolbarLayout = View.inflate(activity, R.layout.multi_track_audio_player_toolbar, frameLayout);
        Toolbar toolbar = (Toolbar) toolbarLayout.findViewById(R.id.multi_track_audio_toolbar);
        toolbar.inflateMenu(R.menu.action_mode_audio_player);
        MultiTracksAudioPlayerView playerView = activity.audioPlayerView = (MultiTracksAudioPlayerView) toolbar.getMenu().findItem(R.id.action_audio_player).getActionView();
        playerView.setOnCloseListener(new ReaderCallbacks(activity));
        activity.audioPlayerView.setHref(href);
        MultiTrackPlayer player = activity.audioPlayer = new MultiTrackPlayer(activity);
        // The new player is reset and its track list emptied before source and looping are set on
        // it.
        player.reset2();
        activity.audioPlayer.tracks.clear();

        player = activity.audioPlayer;
        player.source = title;
        player.looping = repeat;
        activity.audioPlayerView.setController(player);

        AsyncTask readTask = new app.download.ReaderTask(activity, activity);

        // The list is copied into an array because AsyncTask.execute takes varargs; an empty list
        // runs the task with no parameters.
        String[] arrayOfStrings = (String[])tracks.toArray(new String[tracks.size()]);
        readTask.execute(arrayOfStrings);
        Rect visibleFrame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        // The container's top margin equals the visible frame's top, so a frame top of 72 px
        // places the player 72 px below the window's top edge.
        int top = visibleFrame.top;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = top;
        activity.overlayContainer.setLayoutParams(params);
        ((ViewGroup)activity.getWindow().getDecorView().getRootView()).addView(activity.overlayContainer);
        // Locks the drawer closed while the player is shown
        activity.drawerLayout.setDrawerLockMode(1);
    }
}
