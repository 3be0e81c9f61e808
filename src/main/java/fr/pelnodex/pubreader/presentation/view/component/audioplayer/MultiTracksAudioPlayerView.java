/*
 * Shows the title, play/pause button, seek bar, time label, close button, an optional slideshow
 * button and a popup list of tracks for one MultiTrackPlayer. The views are inflated from
 * R.layout.multi_track_audio_player and R.layout.multi_track_selector when the view is built.
 * setController adds playbackListener to the player's listeners and calls refreshUi, which fills
 * the title, icon, progress and track button from the player. togglePlayback and dispatchKeyEvent
 * start or pause playback, and every click, seek and item listener is constructed with this view.
 * The dragging flag stops progress redraws, and the popup is dismissed when the view leaves its
 * window.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.g_2;
import androidx.appcompat.widget.h0_2;

import app.download.AppContainer;

import app.reader2.SeekBarListener;
import app.reader2.NavigationAdapter;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.Formatter;
import java.util.Locale;

import app.util2.AppUtils;

import app.audio.player.MultiPlayerCallbackDispatcher;
import app.audio.player.MultiTrackPlayer;
import app.audio.player.PlayerClickListener;
import app.audio.player.ReaderListener;

public class MultiTracksAudioPlayerView extends FrameLayout {

    public final Context context;
    /**
     * Always equals this, so the first check in updatePlayPauseButton always passes.
     */
    public final MultiTracksAudioPlayerView self = this;
    public MultiTrackPlayer controller;
    /**
     * Only stored by setHref; nothing in this class reads it.
     */
    public String href;
    public static final int INITIAL_FLAG = 0;

    public TextView titleView;
    public ImageButton showTracksButton;
    public NavigationAdapter trackAdapter;
    public ListView trackList;
    public PopupWindow trackPopup;
    public ImageButton playPauseButton;
    public SeekBar seekBar;
    /**
     * While this is true, updateProgress returns 0 and leaves the seek bar and label untouched.
     * This class never sets it.
     */
    public boolean dragging;
    public TextView playbackTimeView;
    public StringBuilder formatBuilder;
    public Formatter formatter;
    /**
     * Stored by setOnCloseListener; this class never calls it itself.
     */
    public ReaderListener closeListener;

    public MultiTracksAudioPlayerView(Context context) {
        super(context);

        this.context = context;
        initViews();
    }

    public MultiTracksAudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public MultiTracksAudioPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Ensure the view is attached to the {@link MultiTrackPlayer} controlling audio playback.
     * @param controller MultiTrackPlayer.
     */
    public void setController(MultiTrackPlayer controller) {
        // controller must not be null. The refreshUi call that follows fills the title, icon,
        // progress and track button from it.
        this.controller = controller;

        // Add listener to control.
        this.controller.listeners.add(playbackListener);

        refreshUi();
    }

    public final void togglePlayback() {
        // Pauses an active player and starts an idle one only if it is prepared; otherwise it only
        // refreshes the UI. With no controller the call does nothing.
        if (controller == null) {
            return;
        }

        if (controller.isPlayerActive()) {
            controller.pause2();
        } else {
            if (controller.isPlayerPrepared()) {
                controller.start2();
            }
        }

        refreshUi();
    }

    // SeekBar listener.
    public final SeekBarListener seekListener = new SeekBarListener(2, this);

    /**
     * Runs from each constructor after the field initializers, so every listener field it attaches
     * is already built.
     */
    public final void initViews() {
        /**
         * Inflate and add view.
         */
        View audioPlayerView = inflate(context, R.layout.multi_track_audio_player, null);

        /*
         * Track selection management
         */
        // Button showing the popup track selector.
        showTracksButton = (ImageButton) audioPlayerView.findViewById(R.id.show_list_of_track);
        if (showTracksButton != null) {
            showTracksButton.setOnClickListener(showTracksClickListener);
        }

        // Popup Track Selector
        View popupTrackListView = inflate(getContext(), R.layout.multi_track_selector, null);

        trackPopup = new PopupWindow(getContext());
        trackPopup.setContentView(popupTrackListView);
        trackPopup.setWidth(LayoutParams.WRAP_CONTENT);
        trackPopup.setHeight(LayoutParams.WRAP_CONTENT);
        trackPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        trackPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        trackPopup.setOutsideTouchable(true);
        // The popup is sized to its content. Making it focusable and outside-touchable lets it
        // take focus and receive touches outside its bounds.
        trackPopup.setFocusable(true);
        trackPopup.setBackgroundDrawable(new BitmapDrawable());

        trackList = (ListView) popupTrackListView.findViewById(R.id.track_list);
        // trackAdapter starts empty here. The item click handler is constructed with this view and
        // selector 4.
        trackAdapter = new NavigationAdapter(getContext());
        trackList.setAdapter(trackAdapter);
        trackList.setOnItemClickListener(new h0_2(4, this));

        /*
         * Playback management.
         */

        // Play/pause button.
        playPauseButton = (ImageButton) audioPlayerView.findViewById(R.id.media_play_pause_button);
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(playPauseClickListener);
        }

        // Close button.
        View closeButton = (ImageButton) audioPlayerView.findViewById(R.id.media_close_button);
        if (closeButton != null) {
            closeButton.setOnClickListener(closeClickListener);
        }

        // Slideshow button.
        ImageButton slideshowButton = (ImageButton) audioPlayerView.findViewById(R.id.media_add_to_slideshow);

        if (slideshowButton != null) {
            // The button is shown, with its own click listener, only when both
            // isTeacherEditionOnly and AppUtils.isTablet return true. Otherwise it is GONE and
            // takes no layout space.
            if (AppContainer.downloadQueue.isTeacherEditionOnly() && AppUtils.isTablet(context)) {
                slideshowButton.setVisibility(View.VISIBLE);
                slideshowButton.setOnClickListener(new PlayerClickListener(this, 0));
            } else {
                slideshowButton.setVisibility(View.GONE);
            }
        }

        // Init SeekBar.
        seekBar = (SeekBar) audioPlayerView.findViewById(R.id.media_seekbar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekListener);
            seekBar.setMax(1000);
        }

        playbackTimeView = (TextView) audioPlayerView.findViewById(R.id.media_playback_time);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        titleView = (TextView) audioPlayerView.findViewById(R.id.media_title_textview);
        // titleView has no null check, so the layout must contain media_title_textview. The title
        // stays empty until refreshUi sets it.
        titleView.setText("");

        addView(audioPlayerView);

    }

    public final MultiPlayerCallbackDispatcher playbackListener = new MultiPlayerCallbackDispatcher(1, this);

    public final g_2 selectorListener = new g_2(3, this);

    public final PlayerClickListener showTracksClickListener = new PlayerClickListener(this, 1);

    public final PlayerClickListener playPauseClickListener = new PlayerClickListener(this, 2);

    public final PlayerClickListener closeClickListener = new PlayerClickListener(this, 3);

    public final String formatTime(int timeMs) {
        // Splits milliseconds into hours, minutes and seconds, truncating each. 5400000 gives 5400
        // s, shown as 1:30:00. 59999 gives 59 s, shown as 00:59, with the hours left out.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Formatter appends to formatBuilder, so clearing it here keeps earlier times out of the
        // result.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    public final int updateProgress() {
        // Returns the position in ms, or 0 when there is no controller or dragging is set. An
        // unprepared player leaves both values at 0, so the label reads 00:00 / 00:00.
        if (controller == null || dragging) {
            return 0;
        }
        int position = 0;
        int duration = 0;

        if (controller.isPlayerPrepared()) {
            position = (int) controller.getPosition();
            duration = (int) controller.getPlayerTotalTimeMs();
            if (seekBar != null && duration > 0) {
                // The 1000L product stays in long arithmetic so long positions do not overflow an
                // int. Example: 45000 of 180000 ms gives 250, and the secondary progress is 25
                // percent times 10, also 250.
                long pos = 1000L * position / duration;
                int percent = 100 * position / duration;
                seekBar.setProgress((int) pos);
                seekBar.setSecondaryProgress(percent * 10);
            }
        }

        if (playbackTimeView != null) {
            playbackTimeView.setText(String.format(formatTime(position) + " / "
                    + formatTime(duration)));
        }
        return position;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Play/pause, play, pause, stop, space, back and menu keys are consumed. Volume and camera
        // keys, and all other keys, fall through to super.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_SPACE: {
                // Only the first ACTION_DOWN acts, so a held key toggles once. Its repeats and its
                // ACTION_UP are still consumed.
                if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    togglePlayback();
                    if (playPauseButton != null) {
                        playPauseButton.requestFocus();
                    }
                }
                return true;
            }

            case KeyEvent.KEYCODE_MEDIA_PLAY: {
                if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // This case and the pause case use the controller without a null check, so
                    // setController must already have run.
                    if (!controller.isPlayerActive()) {
                        controller.start2();
                        updatePlayPauseButton();
                    }
                }
                return true;
            }

            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (controller.isPlayerActive()) {
                        controller.pause2();
                        updatePlayPauseButton();
                    }
                }
                return true;
            }

            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_CAMERA: {
                return super.dispatchKeyEvent(event);
            }

            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU: {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Dismisses an open track popup so it is not left showing after this view leaves its
        // window.
        super.onDetachedFromWindow();

        // Dismiss popups.
        if (trackPopup != null && trackPopup.isShowing()) {
            trackPopup.dismiss();
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public final boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    public final void updatePlayPauseButton() {
        // Without a controller the button shows play and is disabled. With one it is enabled and
        // shows pause while the player is active.
        if (self != null && playPauseButton != null) {
            if (controller != null) {
                if (controller.isPlayerActive()) {
                    playPauseButton.setImageResource(R.drawable.media_pause_button);
                } else {
                    playPauseButton.setImageResource(R.drawable.media_play_button);
                }
                playPauseButton.setEnabled(true);
            } else {
                playPauseButton.setImageResource(R.drawable.media_play_button);
                playPauseButton.setEnabled(false);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The track button is included here, but refreshUi re-enables it whenever a controller is
        // set.
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }
        if (showTracksButton != null) {
            showTracksButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    public final void refreshUi() {
        // titleView and showTracksButton are used here without null checks, so both ids must exist
        // in the layout.
        if (controller != null) {
            titleView.setText(controller.getTitle());

            updatePlayPauseButton();

            // Progress.
            updateProgress();

            // 'Show tracks' button.
            showTracksButton.setClickable(true);
            showTracksButton.setEnabled(true);

            // The track button is visible only when there are two or more tracks. With one track
            // or none it is GONE, though it is still enabled.
            if (controller.getTracks().size() > 1) {
                showTracksButton.setVisibility(View.VISIBLE);
            } else {
                showTracksButton.setVisibility(View.GONE);
            }
        } else {
            // Without a controller the title is cleared and the track button is hidden and made
            // unclickable. The play/pause icon and the progress are left as they were.
            titleView.setText("");
            showTracksButton.setClickable(false);
            showTracksButton.setEnabled(false);
            showTracksButton.setVisibility(View.GONE);
        }
    }

    public void setOnCloseListener(ReaderListener listener) {
        this.closeListener = listener;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
