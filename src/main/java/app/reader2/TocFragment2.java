/*
 * Plays a video inside a fragment using an ExoPlayer and its own control toolbar. The video path
 * comes from the intent data in the arguments; while resolvedUrl is empty, onResume builds a URL
 * on the local server and hands it to a ReaderTask. The play button toggles playWhenReady and
 * posts seekRunnable after 100 ms; the seekbar callbacks cancel that runnable, seek, and post it
 * again. scheduleHideControls queues hideRunnable three seconds after each interaction. The
 * position, duration and play state are kept across recreation through the saved state bundle.
 */
package app.reader2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.reader.adapter.SubtitleTrackAdapter;
import app.reader3.LocalServer;
import app.download.AppContainer;
import app.download.ReaderTask;
import app.util2.AppUtils;
import app.support.SpineItem2;
import app.shelf.LoadingFragment;
import ean3133091123925.com.bordasnathan.bibliomanuels.R;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderResourceActivity;


/**
 * Video view fragment.
 */
public class TocFragment2 extends LoadingFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Holds the ExoPlayer built in onActivityCreated; onClick, onDestroy and the seekbar callbacks
     * read the player back from this view instead of from a separate field.
     */
    public PlayerView playerView;
    public View resourceContainer;
    public ImageView overlayImage;

    public Toolbar controlsToolbar;
    public ImageView playButton;
    public ImageView closeButton;
    public ImageView addToSlideshowButton;
    public SeekBar seekBar;
    public TextView timeView;
    public TextView nameView;

    /**
     * While this equals "", onResume starts a ReaderTask on every resume and the play button does
     * nothing.
     */
    public String resolvedUrl = "";
    public String videoPath;
    /**
     * Drives the play button icon; showPlayingState sets it, pausing and onSaveInstanceState clear
     * it, and it is stored in the saved bundle.
     */
    public boolean isPlaying = false;

    /**
     * Position in milliseconds restored from the saved bundle; the seekbar uses the same
     * millisecond scale once it has a duration.
     */
    public long seekTime = 0;

    public final GestureDetector gestureDetector = new GestureDetector(getActivity(), new PageGestureListener(this, 7));
    public final NavigationTouchListener touchListener = new NavigationTouchListener(this);

    /**
     * Always marks the fragment as shown in a slideshow, which hides the add-to-slideshow button
     * and skips the initial auto-hide in onCreateView.
     */
    public static TocFragment2 newInstance(String url) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.putExtra("is_in_slideshow", true);
        TocFragment2 videoFragment = new TocFragment2();
        // The URL travels as the intent data and the slideshow flag as an extra; both are read
        // back from the arguments in onCreate and onCreateView.
        videoFragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
        return videoFragment;
    }

    /**
     * selectedIndex counts a leading no-subtitle entry, so it is one ahead of the matching index
     * in tracks.
     */
    public SubtitleTrackAdapter subtitleAdapter;
    public ListPopupWindow subtitlesPopup;
    public ImageView subtitlesButton;

    /**
     * Only updates the UI and restarts the hide timer; onClick starts the player itself.
     */
    public final void showPlayingState() {
        isPlaying = true;
        playButton.setImageResource(R.drawable.bar_video_pause);
        overlayImage.setVisibility(View.GONE);
        scheduleHideControls();
    }

    /**
     * Posted 100 ms after play starts or a drag ends; removed when a drag starts, on a user seek
     * and in onDestroy.
     */
    public final androidx.activity.f_2 seekRunnable =
            new androidx.activity.f_2(13, this);
    public final Handler seekHandler = new Handler();

    /**
     * Queued 3000 ms after the last interaction by scheduleHideControls, and once by onCreateView
     * outside a slideshow.
     */
    public final androidx.activity.ActivityTask hideRunnable =
            new androidx.activity.ActivityTask(8, this);
    public final Handler hideHandler = new Handler();

    /**
     * Cancels any pending hide first, so at most one is queued. An invisible toolbar is faded back
     * in with an AnimationListener instead of posting a hide; otherwise the hide moves 3000 ms
     * ahead, so each tap or seek restarts the three-second count.
     */
    public final void scheduleHideControls() {
        hideHandler.removeCallbacks(hideRunnable);
        if(controlsToolbar != null && controlsToolbar.getVisibility() == View.INVISIBLE) {
            controlsToolbar.animate().alpha(1.f).setListener(new AnimationListener(this, 1));
        }
        else {
            hideHandler.postDelayed(hideRunnable, 3000);
        }
    }

    public static final int MODE_NONE = 0;

    //
    // Lifecycle.
    //

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The bundle is non-null only on recreation. This runs after onCreateView, so the seekbar
        // exists, and the max is set before the progress because setProgress clamps to the max. A
        // saved duration of zero or less gives a max of 0. Math.toIntExact throws
        // ArithmeticException above the int range, about 24.8 days in milliseconds.
        if (savedInstanceState != null) {
            seekTime = savedInstanceState.getLong("seektime");
            long maxTime = savedInstanceState.getLong("maxtime");
            isPlaying = savedInstanceState.getBoolean("isplaying");
            seekBar.setMax(maxTime > 0 ?
                    Math.toIntExact(maxTime) : 0);
            seekBar.setProgress(Math.toIntExact(seekTime));
            savedInstanceState.getString("subtitle");
        }

        ExoPlayer.Builder builder = new ExoPlayer.Builder(requireContext());
        // The builder may be built only once.
        ExoPlayer player = builder.build();
        // The built-in controller is switched off because the fragment's own toolbar drives
        // playback.
        playerView.setUseController(false);
        playerView.setPlayer(player);
    }

    //
    // Fragment.
    //

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the video source url and convert it to a video file path.
        videoPath = androidx.appcompat.app.a_2.D(getArguments()).getData().getPath();
    }

    /**
     * All view fields stay null until this runs, which is why onSaveInstanceState tests playerView
     * for null.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater
                .inflate(R.layout.fragment_reader_video, container, false);

        resourceContainer = view.findViewById(R.id.resourceViewContainer);
        playerView = view.findViewById(R.id.resourceViewView);

        overlayImage = view.findViewById(R.id.ivVideoOverlayImage);

        loadingOverlay = view.findViewById(R.id.noAnnotationMessage);

        controlsToolbar = view.findViewById(R.id.rlVideoControls);

        playButton = view.findViewById(R.id.ivVideoPlay);
        closeButton = view.findViewById(R.id.ivVideoClose);

        subtitlesButton = view.findViewById(R.id.ivVideoSubtitles);
        addToSlideshowButton = view.findViewById(R.id.addToSlideshow);
        nameView = view.findViewById(R.id.tvVideoName);
        timeView = view.findViewById(R.id.tvVideoTime);
        seekBar = view.findViewById(R.id.sbVideoSeekbar);

        resourceContainer.setOnTouchListener(touchListener);
        playButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Defaults to false when there are no arguments, so the fragment then behaves as
        // standalone.
        boolean isInSlideshow = false;
        if (getArguments() != null)
            isInSlideshow = getArguments().getBoolean("is_in_slideshow", false);

        // The slideshow button shows only for a teacher edition, when the fragment is not already in
        // a slideshow and on a tablet.
        if (AppContainer.downloadQueue.isTeacherEditionOnly() && !isInSlideshow && AppUtils.isTablet(requireContext())) {
            addToSlideshowButton.setVisibility(View.VISIBLE);

            addToSlideshowButton.setOnClickListener(new ZoomClickListener(this, 0));
        } else {
            addToSlideshowButton.setVisibility(View.GONE);
        }

        // The listener is attached before the reset, but setProgress and setMax report fromUser
        // false, so onProgressChanged ignores them. The max of 100 holds until onActivityCreated
        // or a user seek sets the duration in milliseconds.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(0);
        seekBar.setMax(100);

        // In a slideshow no hide is queued at start; the first one waits for scheduleHideControls.
        if (!isInSlideshow)
            hideHandler.postDelayed(hideRunnable, 3000);

        subtitlesButton.setOnClickListener(new ZoomClickListener(this, 1));

        // Inits list popup.
        subtitlesPopup = new ListPopupWindow(requireContext());

        return view;
    }

    @Override
    public final void onDestroy() {
        // Both runnables are removed before the player is released, so neither is left queued
        // after destruction.
        seekHandler.removeCallbacks(seekRunnable);
        hideHandler.removeCallbacks(hideRunnable);
        Player player = playerView.getPlayer();
        // Releases the player, its decoders and its surface; it must not be used afterwards.
        player.release();
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The action bar is hidden only when the host is a ReaderResourceActivity; other hosts
        // keep theirs.
        final FragmentActivity activity = getActivity();
        if (activity instanceof ReaderResourceActivity) {
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null)
                actionBar.hide();
        }

        if (resolvedUrl.equals("")) {
            String videoUrl = "http://127.0.0.1:" + LocalServer.port +
                    "/" + videoPath;

            new ReaderTask(this, 4, videoUrl).execute(videoUrl);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Position and duration are saved only when the player can report its current media item.
        // A position equal to the duration, meaning the end was reached, is saved as 0 so a
        // restore starts from the beginning: position 120000 and duration 120000 store seektime 0
        // and maxtime 120000.
        if (playerView != null) {
            Player player = playerView.getPlayer();
            if (player != null) {
                Player basePlayer = player;
                if (basePlayer.isCommandAvailable(Player.COMMAND_GET_CURRENT_MEDIA_ITEM)) {
                    // The cast holds because onActivityCreated sets an ExoPlayer on playerView.
                    ExoPlayer exoPlayer = (ExoPlayer) basePlayer;
                    long seekTime = exoPlayer.getCurrentPosition();
                    long maxTime = exoPlayer.getDuration();
                    outState.putLong("seektime", seekTime == maxTime ? 0 : seekTime);
                    outState.putLong("maxtime", maxTime);
                }
                outState.putBoolean("isplaying", isPlaying);
                // Saving state also pauses playback.
                player.setPlayWhenReady(false);
                if(subtitleAdapter != null) {
                    // Track index 0 means no subtitle, so the stored name comes from tracks at
                    // index selectedIndex - 1; with index 0, null is saved.
                    outState.putString("subtitle", subtitleAdapter.selectedIndex == 0? null : ((SpineItem2) subtitleAdapter.tracks.get(subtitleAdapter.selectedIndex - 1)).label);
                }
            }
        }
        // The UI is reset to the paused state even when there is no player.
        isPlaying = false;
        playButton.setImageResource(R.drawable.bar_video_play);
        scheduleHideControls();
    }

    //
    // OnClickListener
    //

    @Override
    public final void onClick(View view) {

        // The play button does nothing until resolvedUrl is set; pausing does not remove a queued
        // seekRunnable.
        if (view.getId() == R.id.ivVideoPlay) {
            if (!resolvedUrl.equals("")) {
                if (!isPlaying) {
                    showPlayingState();
                    Player player = playerView.getPlayer();
                    player.setPlayWhenReady(true);
                    seekHandler.postDelayed(seekRunnable, 100);
                } else {
                    isPlaying = false;
                    playButton.setImageResource(R.drawable.bar_video_play);
                    scheduleHideControls();
                    Player player = playerView.getPlayer();
                    player.setPlayWhenReady(false);
                }
            }
        } else if (view.getId() == R.id.ivVideoClose) {
            // Finishes the whole host activity, not just this fragment.
            requireActivity().finish();
        }
    }

    //
    // SeekBar.OnSeekBarChangeListener.
    //

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; programmatic setProgress calls, including the one below, come with
        // fromUser false and are ignored, so they do not loop. Progress is read as milliseconds: a
        // drag to 45000 seeks to 45 s, then the bar snaps to the player's real position and takes
        // the duration as max once it is positive.
        if (fromUser) {
            seekHandler.removeCallbacks(seekRunnable);
            playerView.getPlayer().seekTo((long)progress);
            this.seekBar.setProgress(Math.toIntExact(playerView.getPlayer().getCurrentPosition()));
            long duration = playerView.getPlayer().getDuration();
            if (duration > 0)
                this.seekBar.setMax(Math.toIntExact(duration));
            timeView.setText(androidx.appcompat.app.a_2.X(playerView.getPlayer()));
            scheduleHideControls();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // seekRunnable stays cancelled for the whole drag; onStopTrackingTouch posts it again.
        seekHandler.removeCallbacks(seekRunnable);
        scheduleHideControls();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        seekHandler.removeCallbacks(seekRunnable);
        // Seeks to the final thumb position, then queues seekRunnable after 100 ms even when
        // playback is paused.
        playerView.getPlayer().seekTo((long)this.seekBar.getProgress());
        seekHandler.postDelayed(seekRunnable, 100);
        scheduleHideControls();
    }
}
