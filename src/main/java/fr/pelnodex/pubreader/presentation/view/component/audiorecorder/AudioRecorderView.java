package fr.pelnodex.pubreader.presentation.view.component.audiorecorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.g_2;

import app.di.ClickHandler;
import app.dialog.RecorderCallback;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.Formatter;
import java.util.Locale;

import fr.pelnodex.pubreader.presentation.view.component.audiorecorder.AudioRecorderController;

/**
 * Display for an audio recorder.
 */
public class AudioRecorderView extends FrameLayout {

    public final Context context;

    public AudioRecorderController recorder;
    public ImageButton recordButton;
    /**
     * Set only by the two- and three-argument constructors, so a view built from code alone keeps
     * this null and refreshState never changes the button image.
     */
    public AudioRecorderView self;

    /** Text view containing the recording time. */
    public TextView timeView;
    /** Builder for formatting the recording time. */
    public StringBuilder formatBuilder;
    /** Formatter for formatting the recording time. */
    public Formatter formatter;

    /** Handler that receives a message after each state refresh. */
    public final g_2 timerHandler = new g_2(5,this);
    /**
     * Never updated here; starts at zero.
     */
    public long elapsedMillis = 0;

    public final ClickHandler recordClickListener = new ClickHandler(23,this);

    public final RecorderCallback controllerListener = new RecorderCallback(2, this);

    /**
     * Inflates the recorder layout and binds its views.
     */
    public final void initViews() {
        // Inflated with no parent and then added in one step below, so the layout root's own
        // layout params are not applied.
        final View baseView = inflate(context, R.layout.audio_recorder, null);

        recordButton = (ImageButton) baseView.findViewById(R.id.media_record_pause_button);
        if (recordButton != null) {
            recordButton.setOnClickListener(recordClickListener);
        }
        timeView = (TextView) baseView.findViewById(R.id.media_record_time);

        formatBuilder = new StringBuilder();
        // The formatter appends into formatBuilder, which is why formatTime clears the builder
        // before each use.
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        addView(baseView);
    }

    /**
     * Converts a time in milliseconds into a formatted string.
     *
     * @param timeMs The time in milliseconds.
     * @return A string representing the input, in the form 01:10.
     */
    public final String formatTime(int timeMs) {
        // Integer division drops the remainder: 70500 ms gives 70 s, shown as "01:10"; 3725000 ms
        // gives "1:02:05". Negative input yields negative fields.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Without this reset each call would append to the previous result.
        formatBuilder.setLength(0);

        if (hours > 0) {
            return formatter.format(
                    "%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format(
                    "%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Update the view according to the state of the controller.
     */
    public final void refreshState() {

        if (self != null
                && recordButton != null
                && recorder != null) {
            // Shows the stop image while recording and the record image otherwise.
            if (recorder.isRecording) {
                recordButton.setImageResource(R.drawable.book_stop_button);
            } else {
                recordButton.setImageResource(R.drawable.book_record_button);
            }
        }

        // Sent on every refresh, even when the image was left unchanged.
        timerHandler.sendEmptyMessage(1);
    }

    /**
     * Same as refreshState, under the name the record button's click handler uses.
     */
    public final void updateViews() {
        refreshState();
    }

    /**
     * Set the controller to control.
     * @param controller The audio controller to control.
     */
    public void setController(AudioRecorderController controller) {
        this.recorder = controller;

        // The listener is added on every call, so setting the same controller twice registers it
        // twice; a null controller throws here.
        controller.listeners.add(controllerListener);
        refreshState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Can be null if the layout has no record button; the enabled state of the view itself is
        // still set.
        if (recordButton != null) {
            recordButton.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public AudioRecorderView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public AudioRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        self = this;
        this.context = context;
        initViews();
    }

    public AudioRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        self = this;
        this.context = context;
        initViews();
    }
}
