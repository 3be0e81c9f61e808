package app.reader2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.ui.PlayerView;

import app.reader.adapter.SubtitleTrackAdapter;
import app.reader3.LocalServer;
import app.download.AppContainer;
import app.download.ReaderTask;
import app.model.SpineItem2;
import app.shelf.LoadingFragment;
import ean3133091123925.com.bordasnathan.bibliomanuels.R;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderResourceActivity;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Video view fragment.
 */
public class TocFragment2 extends LoadingFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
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

    public String resolvedUrl = "";
    public String videoPath;
    public boolean isPlaying = false;

    public long seekTime = 0;

    public final GestureDetector gestureDetector = new GestureDetector(C(), new ReaderGestureListener(this, 7));
    public final NavigationTouchListener touchListener = new NavigationTouchListener(this);

    public static TocFragment2 newInstance(String url) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.putExtra("is_in_slideshow", true);
        TocFragment2 videoFragment = new TocFragment2();
        // The URL travels as the intent data and the slideshow flag as an extra; both are read
        // back from the arguments in V and Y.
        videoFragment.t0(androidx.appcompat.app.a_2.h0(intent));
        return videoFragment;
    }

    public SubtitleTrackAdapter subtitleAdapter;
    public ListPopupWindow subtitlesPopup;
    public ImageView subtitlesButton;

    public final void showPlayingState() {
        isPlaying = true;
        playButton.setImageResource(R.drawable.bar_video_pause);
        overlayImage.setVisibility(View.GONE);
        scheduleHideControls();
    }

    public final androidx.activity.f_2 seekRunnable =
            new androidx.activity.f_2(13, this);
    public final Handler seekHandler = new Handler();

    public final androidx.activity.b_2 hideRunnable =
            new androidx.activity.b_2(8, this);
    public final Handler hideHandler = new Handler();

    /**
     * Each call restarts the auto-hide timer, so user activity keeps the controls on screen.
     */
    public final void scheduleHideControls() {
        hideHandler.removeCallbacks(hideRunnable);
        // If the toolbar is hidden, it is faded back in and the hide delay is left to the
        // animation listener; otherwise any pending hide is replaced by one that fires 3000 ms
        // from now.
        if(controlsToolbar != null && controlsToolbar.getVisibility() == View.INVISIBLE) {
            controlsToolbar.animate().alpha(1.f).setListener(new ControlsAnimatorListener(this, 1));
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
    public final void R(Bundle savedInstanceState) {
        L = true;

        if (savedInstanceState != null) {
            seekTime = savedInstanceState.getLong("seektime");
            long maxTime = savedInstanceState.getLong("maxtime");
            isPlaying = savedInstanceState.getBoolean("isplaying");
            // A negative or zero saved duration leaves the bar at max 0; Math.toIntExact throws if
            // a saved time exceeds Integer.MAX_VALUE milliseconds.
            seekBar.setMax(maxTime > 0 ?
                    Math.toIntExact(maxTime) : 0);
            seekBar.setProgress(Math.toIntExact(seekTime));
            savedInstanceState.getString("subtitle");
        }

        h1.o_2 builder = new h1.o_2(q0());
        // The builder may be built only once; the check fails if its built flag is already set, so
        // the flag is set right after.
        d1.n_2.i(!builder.t);
        builder.t = true;
        // Read only for its side effect of initializing the class.
        int ignored = d1.a0_2.a;
        h1.b0 player = new h1.b0(builder);
        playerView.setUseController(false);
        playerView.setPlayer(player);
    }

    //
    // Fragment.
    //

    @Override
    public final void V(Bundle savedInstanceState) {
        super.V(savedInstanceState);

        // Get the video source url and convert it to a video file path.
        videoPath = androidx.appcompat.app.a_2.D(m).getData().getPath();
    }

    @Override
    public final View Y(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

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

        boolean isInSlideshow = false;
        if (m != null)
            isInSlideshow = m.getBoolean("is_in_slideshow", false);

        // The slideshow button shows only when the download queue is enabled, the fragment is not
        // already in a slideshow and the activity check passes.
        if (AppContainer.downloadQueue.isEnabled() && !isInSlideshow && l6.a_2.H(E())) {
            addToSlideshowButton.setVisibility(View.VISIBLE);

            addToSlideshowButton.setOnClickListener(new ZoomClickListener(this, 0));
        } else {
            addToSlideshowButton.setVisibility(View.GONE);
        }

        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(0);
        seekBar.setMax(100);

        // Outside a slideshow the controls hide after 3000 ms; inside one they stay until touched.
        if (!isInSlideshow)
            hideHandler.postDelayed(hideRunnable, 3000);

        subtitlesButton.setOnClickListener(new ZoomClickListener(this, 1));

        // Inits list popup.
        subtitlesPopup = new ListPopupWindow(E());

        return view;
    }

    @Override
    public final void Z() {
        h1.b0 player = (h1.b0) playerView.w;
        StringBuilder message = new StringBuilder("Release ").append(Integer.toHexString(System.identityHashCode(player)))
                .append(" [AndroidXMedia3/1.5.1] [").append(d1.a0_2.e).append("] [");
        // Read only for its side effect of initializing the class.
        HashSet ignored = a1.g0_2.a;
        String modules;
        synchronized (a1.g0_2.class) {
            modules = a1.g0_2.b;
        }
        d1.n_2.r(message.append(modules).append("]").toString());
        player.Z();
        player.A.f();
        h1.e component = player.B;
        component.c = null;
        component.a();
        component.b(0);
        // The stop message is sent to the internal player thread only when the check on player.k
        // is false; the message queue is then drained.
        if (!player.k.B()) {
            player.l.e(10, new a1.r_2(3));
        }
        player.l.d();
        player.i.a.removeCallbacksAndMessages(null);
        t1.d_2 listenerOwner = player.t;
        i1.e collector = player.r;
        CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) ((t1.g_2) listenerOwner).b.g;
        // The copy-on-write list allows removing entries while iterating; each entry that belongs
        // to the analytics collector is flagged released first, so a pending dispatch to it is
        // skipped.
        for (t1.c_2 entry : (CopyOnWriteArrayList<t1.c_2>) listeners) {
            if (entry.b == collector) {
                entry.c = true;
                listeners.remove(entry);
            }
        }
        h1.x0_2 state = player.g0;
        // A state flagged with p is first rebuilt through a(), then moved to idle and reset so the
        // position (q, r) no longer points past a released timeline.
        if (state.p) {
            player.g0 = state.a();
        }
        h1.x0_2 idleState = player.g0.g(1);
        player.g0 = idleState;
        h1.x0_2 resetState = idleState.b(idleState.b);
        player.g0 = resetState;
        resetState.q = resetState.s;
        player.g0.r = 0L;
        i1.e releasedCollector = player.r;
        d1.w_2 handler = releasedCollector.n;
        d1.n_2.j(handler);
        handler.c(new androidx.activity.b_2(10, releasedCollector));
        player.h.a();
        player.N();
        Surface surface = player.Q;
        // The surface is released and the field cleared so a second release does nothing to it.
        if (surface != null) {
            surface.release();
            player.Q = null;
        }
        player.a0 = c1.c_2.b;
        L = true;
    }

    @Override
    public final void i0() {
        L = true;

        final FragmentActivity activity = C();
        if (activity instanceof ReaderResourceActivity) {
            final l6.a_2 actionBar = ((AppCompatActivity) activity).l0();
            if (actionBar != null)
                actionBar.B();
        }

        // An empty resolvedUrl means the source has not been resolved yet; the video is fetched
        // through the local HTTP server on the loopback port, and until resolution the play button
        // does nothing.
        if (resolvedUrl.equals("")) {
            String videoUrl = "http://127.0.0.1:" + LocalServer.port +
                    "/" + videoPath;

            new ReaderTask(this, 4, videoUrl).execute(videoUrl);
        }
    }

    @Override
    public final void j0(Bundle outState) {
        if (playerView != null) {
            a1.r0_2 player = playerView.w;
            if (player != null) {
                a1.i_2 basePlayer = (a1.i_2) player;
                if (basePlayer.c(16)) {
                    h1.b0 exoPlayer = (h1.b0) basePlayer;
                    long seekTime = exoPlayer.x();
                    long maxTime = exoPlayer.C();
                    // A position equal to the duration is saved as 0, so a video that finished
                    // restarts from the beginning on restore instead of sitting at its end.
                    outState.putLong("seektime", seekTime == maxTime ? 0 : seekTime);
                    outState.putLong("maxtime", maxTime);
                }
                outState.putBoolean("isplaying", isPlaying);
                if(subtitleAdapter != null) {
                    // Track index 0 means no subtitle, so the stored name comes from tracks at
                    // index currentTrack - 1; with index 0, null is saved.
                    outState.putString("subtitle", subtitleAdapter.currentTrack == 0? null : ((SpineItem2) subtitleAdapter.tracks.get(subtitleAdapter.currentTrack - 1)).name);
                }
            }
        }
        // Saving state pauses the UI: the icon goes back to play and the hide timer restarts.
        isPlaying = false;
        playButton.setImageResource(R.drawable.bar_video_play);
        scheduleHideControls();
    }

    //
    // OnClickListener
    //

    @Override
    public final void onClick(View view) {

        if (view.getId() == R.id.ivVideoPlay) {
            // Play and pause are ignored until the source URL has been resolved.
            if (!resolvedUrl.equals("")) {
                if (!isPlaying) {
                    showPlayingState();
                    a1.r0_2 player = playerView.w;
                    ((h1.b0) player).Q(true);
                    // Progress polling starts 100 ms after playback begins; the runnable repeats
                    // through seekHandler.
                    seekHandler.postDelayed(seekRunnable, 100);
                } else {
                    isPlaying = false;
                    playButton.setImageResource(R.drawable.bar_video_play);
                    scheduleHideControls();
                    a1.r0_2 player = playerView.w;
                    ((h1.b0) player).Q(false);
                }
            }
        } else if (view.getId() == R.id.ivVideoClose) {
            C().finish();
        }
    }

    //
    // SeekBar.OnSeekBarChangeListener.
    //

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // While the user drags, the polling runnable is stopped so it cannot overwrite the
            // bar, and the bar is then resynchronized from the player's actual position and
            // duration.
            seekHandler.removeCallbacks(seekRunnable);
            ((a1.i_2) playerView.w).j(5, (long)progress);
            this.seekBar.setProgress(Math.toIntExact(((h1.b0) playerView.w).x()));
            this.seekBar.setMax(Math.toIntExact(((h1.b0) playerView.w).C()));
            timeView.setText(androidx.appcompat.app.a_2.X(playerView.w));
            scheduleHideControls();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        seekHandler.removeCallbacks(seekRunnable);
        scheduleHideControls();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // The final seek uses the bar's last progress, and polling resumes 100 ms later.
        seekHandler.removeCallbacks(seekRunnable);
        ((a1.i_2) playerView.w).j(5, (long)this.seekBar.getProgress());
        seekHandler.postDelayed(seekRunnable, 100);
        scheduleHideControls();
    }
}
