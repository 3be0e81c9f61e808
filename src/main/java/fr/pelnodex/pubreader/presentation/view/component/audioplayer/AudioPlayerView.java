/*
 * Shows a play/pause button, a seek bar and an elapsed/total time label for one SinglePlayer,
 * inflated from R.layout.audio_player when the view is built. setController adds playbackListener
 * to the player's listeners and calls refreshUi, which redraws the icon through
 * updatePlayPauseButton and the progress through updateProgress. togglePlayback and
 * dispatchKeyEvent start or pause the player and then redraw. Each listener field is constructed
 * with this view, and the public dragging flag stops progress redraws while it is true.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import app.di.ClickHandler;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.g_2;

import app.reader2.SeekBarListener;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.Formatter;
import java.util.Locale;

import app.audio.player.PlayerCallbackDispatcher;
import app.audio.player.SinglePlayer;

public class AudioPlayerView extends FrameLayout {

    public SinglePlayer controller;
    /**
     * Only the two constructors that take an AttributeSet set this to this. While it is null,
     * updatePlayPauseButton leaves the icon unchanged.
     */
    public AudioPlayerView attachedView;
    public final Context context;

    public static final int INITIAL_FLAG = 0;

    public ImageButton playPauseButton;

    public SeekBar seekBar;
    /**
     * While this is true, updateProgress returns 0 at once and leaves the seek bar and label as
     * they are. Nothing in this class sets it.
     */
    public boolean dragging;
    public TextView playbackTimeView;
    public StringBuilder formatBuilder;
    public Formatter formatter;

    public AudioPlayerView(Context context) {
        super(context);

        this.context = context;
        initViews();
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachedView = this;
        this.context = context;
        initViews();
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        attachedView = this;
        this.context = context;
        initViews();
    }

    /**
     * Ensure the view is attached to the {@link SinglePlayer} controlling audio playback.
     * @param controller SinglePlayer.
     */
    public void setController(SinglePlayer controller) {
        // controller must not be null, because its listeners list is used at once. refreshUi then
        // makes the icon and progress match the player's current state.
        this.controller = controller;

        // Add listener to control.
        this.controller.listeners.add(playbackListener);

        refreshUi();
    }

    public final void togglePlayback() {
        // With no controller the call does nothing. If the player is neither playing nor prepared,
        // nothing is started and only the UI is refreshed.
        if (controller == null) {
            return;
        }

        if (controller.isPlaying()) {
            controller.pause();
        } else if (controller.prepared) {
            controller.start();
        }

        refreshUi();
    }

    // SeekBar listener.
    public final SeekBarListener seekListener = new SeekBarListener(1, this);


    /**
     * Field initializers run before any constructor body, so seekListener, playPauseClickListener
     * and the other listener fields already exist when this method attaches them.
     */
    public final void initViews() {
        /**
         * Inflate and add view.
         */
        View audioPlayerView = inflate(context, R.layout.audio_player, null);

        // Play/pause button.
        playPauseButton = (ImageButton) audioPlayerView.findViewById(R.id.media_play_pause_button);
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(playPauseClickListener);
        }

        // Init SeekBar.
        seekBar = (SeekBar) audioPlayerView.findViewById(R.id.media_seekbar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekListener);
            // A 0-1000 range lets updateProgress show the position in tenths of a percent.
            seekBar.setMax(1000);
        }

        playbackTimeView = (TextView) audioPlayerView.findViewById(R.id.media_playback_time);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        addView(audioPlayerView);
    }

    public final PlayerCallbackDispatcher playbackListener = new PlayerCallbackDispatcher(1, this);

    public final g_2 controlsRunnable = new g_2(2, this);

    public final ClickHandler playPauseClickListener = new ClickHandler(22, this);

    public final String formatTime(int timeMs) {
        // Splits milliseconds into hours, minutes and seconds, truncating each. 3725000 gives 3725
        // s, shown as 1:02:05. 65000 gives 01:05, because the hours are left out when they are
        // zero.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Formatter appends to formatBuilder, so without this reset each result would also hold
        // every earlier time.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    public final int updateProgress() {
        // Returns the position in ms. With no controller, or while dragging is set, it returns 0
        // without touching any view.
        if (controller == null || dragging) {
            return 0;
        }
        int position = 0;
        int duration = 0;

        // An unprepared player leaves both values at 0, so the label reads 00:00 / 00:00 and the
        // seek bar keeps its last value.
        if (controller.prepared) {
            position = (int) controller.mediaPlayer.getCurrentPosition();
            duration = (int) controller.mediaPlayer.getDuration();
            if (seekBar != null && duration > 0) {
                // The 1000L keeps the product in long arithmetic, since 3,000,000 ms times 1000
                // would overflow an int. For example, 30000 of 120000 ms gives 250.
                long pos = 1000L * position / duration;
                int percent = 100 * position / duration;
                seekBar.setProgress((int) pos);
                // Whole percents are scaled back to the 0-1000 range. 30500 of 120000 ms gives 25
                // percent and so 250 here, while the primary progress is 254.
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
        // Play/pause, play, pause, stop, space, back and menu keys are consumed here and never
        // reach super. Volume and camera keys, and all other keys, go through the normal dispatch.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_SPACE: {
                // Acting only on the first ACTION_DOWN makes a held key toggle once. Its repeats
                // and its ACTION_UP are still consumed.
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
                    // This case and the pause case call the controller without a null check, so
                    // setController must already have run.
                    if (!controller.isPlaying()) {
                        controller.start();
                        updatePlayPauseButton();
                    }
                }
                return true;
            }

            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (controller.isPlaying()) {
                        controller.pause();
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
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public final boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    /**
     * Does nothing without attachedView or the button. Otherwise the controller must be set,
     * because isPlaying is called on it.
     */
    public final void updatePlayPauseButton() {
        if (attachedView != null && playPauseButton != null) {
            if (controller.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.book_pause_button);
            } else {
                playPauseButton.setImageResource(R.drawable.book_play_button);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    public final void refreshUi() {
        updatePlayPauseButton();

        // Progress.
        updateProgress();
    }
}
