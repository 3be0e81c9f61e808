/*
 * Edits one audio annotation in a dialog anchored to the bottom of the screen. onCreate reads the
 * annotation id and the new flag from the arguments, and onCreateView builds the colour palette, a
 * SinglePlayer and an AudioRecorderController and binds each to its view. onResume then loads the
 * annotation from AppContainer.cacheIndex and calls setMode to switch between playback and
 * recording. The stored audio path is kept in annotation.tags: saveAnnotation copies the temporary
 * recording there and stores the colour and a timestamp, while deleteAnnotation persists the
 * annotation and sets finished. The public flags modified, finished and closing decide whether
 * onPause saves once more.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.annotation.ShelfDispatcher;
import app.audio.player.PlayerCallbackDispatcher;
import app.audio.player.SinglePlayer;
import app.download.AppContainer;
import app.model.Annotation;
import app.support.CompletionListener;
import app.support.SeekCompleteListener;
import app.util3.AccountPrefs;

import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.AudioPlayerView;
import fr.pelnodex.pubreader.presentation.view.component.audiorecorder.AudioRecorderController;
import fr.pelnodex.pubreader.presentation.view.component.audiorecorder.AudioRecorderView;
import fr.pelnodex.pubreader.presentation.view.component.colorpicker.ColorPickerPalette;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import t1.ColorSelectedHandler;

public class AudioAnnotationDialog extends AnnotationDialogFragment {
    /**
     * Stays -1 until setMode first runs. Afterwards 0 means playback and 1 means recording, and
     * any other value only shows the record layout.
     */
    public int mode = -1;
    public static final int DEFAULT_MODE = 0;

    public SinglePlayer audioPlayer;
    public AudioPlayerView playerView;
    public AudioRecorderController audioRecorder;
    public AudioRecorderView recorderView;
    public View recordLayout;
    public View playbackLayout;
    public ColorPickerPalette colorPicker;
    /**
     * Set once the annotation has been deleted or could not be found, so that onPause does not
     * write it back.
     */
    public boolean finished = false;
    public boolean modified = false;
    /**
     * While true, onPause skips its save.
     */
    public boolean closing = false;
    /**
     * Set at the end of every onResume, including the run that dismisses because the annotation is
     * missing.
     */
    public boolean initialized = false;
    /**
     * Read from the arguments. When a new annotation ends up with no recording, it is deleted
     * instead of kept.
     */
    public boolean isNew;
    public String annotationId;
    public Annotation annotation;
    /**
     * Loaded in onResume by a lookup separate from the one for annotation.
     */
    public Annotation originalAnnotation;
    /**
     * Temporary file created each time record mode is entered. saveAnnotation copies it to the
     * annotation's own destination file.
     */
    public File audioFile;

    @Override
    public final void setDismissListener(ShelfDispatcher dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public final void onSaveRequested() {
        // modified is required as well as an existing file, because entering record mode already
        // creates an empty temp file. Without this check a dialog that was only opened would count
        // as holding audio.
        boolean hasAudio = modified && audioFile != null && audioFile.exists();
        boolean hasTags = !TextUtils.isEmpty(originalAnnotation.tags);

        // A recording still in progress is stopped (which completes its file) and saved as well,
        // even though modified may not be set yet.
        if (hasAudio || audioRecorder.isRecording) {
            if (audioRecorder.isRecording) {
                audioRecorder.stop();
            }
            saveAnnotation();
            dismiss();
        } else {
            // Nothing was recorded and no recording is running. A new annotation is deleted and
            // the user is told why, while an existing one closes without changes.
            if (isNew) {
                Toast.makeText(requireContext(), "La note étant vide, elle a été supprimée.", Toast.LENGTH_LONG).show();
                deleteAnnotation();
                dismiss();
            } else {
                dismiss();
            }
        }
    }


    @Override
    public final void onBackRequested() {
        boolean hasAudio = modified && audioFile != null && audioFile.exists();
        boolean hasTags = !TextUtils.isEmpty(originalAnnotation.tags);

        // A new annotation with nothing recorded asks before deleting. Any other case is saved, so
        // an existing annotation keeps a colour change even when there is no new audio.
        if (isNew && !hasAudio && !audioRecorder.isRecording) {
            new AlertDialog.Builder(requireContext())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.reader_annotation_dialog_confirm_delete_empty_annotation)
                    .setPositiveButton(R.string.delete, new AudioAnnotationDialogClickListener(AudioAnnotationDialog.this, 2))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            // The recording is stopped before saving so that its file is complete when
            // saveAnnotation copies it.
            if (audioRecorder.isRecording) {
                audioRecorder.stop();
            }

            // modified is cleared after saving so onPause does not save the same changes a second time.
            saveAnnotation();
            modified = false;

            dismiss();
        }
    }




    /**
     * Marks the dialog finished so onPause will not save the annotation back after it has been deleted.
     */
    public final void deleteAnnotation() {
        // reset media
        audioPlayer.reset();

        // With no server id (null, empty or the text "null"), the local audio file whose path is
        // in tags is deleted. An annotation that has a server id keeps its file.
        if (annotation.serverId == null || annotation.serverId.isEmpty() || annotation.serverId.equalsIgnoreCase("null")) {
            // delete local file
            AccountPrefs.deleteFile(annotation.tags);
        }

        // delete annotation
        annotation.modifiedAt = new Date().getTime();
        AppContainer.downloadQueue.settingsStore.persistAnnotation(annotation);

        // Set last, after the store call, so that the onPause triggered by dismiss skips saving
        // the deleted annotation.
        finished = true;
    }

    public final void saveAnnotation() {
        // The mask drops the alpha byte and %06X pads to six hex digits. For example, the palette
        // red 0xFFD01716 becomes "#D01716", the form onResume parses back with Color.parseColor.
        annotation.color = String.format("#%06X", 0xFFFFFF & colorPicker.selectedColor);

        // save recording file
        if (audioFile != null && audioFile.exists()) {
            // The recording is copied into a file keyed by annotation.id. tags then holds that
            // absolute path, which setMode and onResume read as the stored audio.
            File destinationFile = androidx.appcompat.app.a_2.E(requireContext(), annotation.id);
            String oldValue = audioFile.getPath();
            String newValue = destinationFile.getPath();
            AccountPrefs.copyFile(audioFile, destinationFile);
            annotation.tags = destinationFile.getAbsolutePath();
        }

        // update annotation
        annotation.modifiedAt = new Date().getTime();
        // The timestamp is refreshed just before the store call, so every save carries the time of
        // the latest edit.
        AppContainer.downloadQueue.settingsStore.saveAnnotation(annotation);
    }


    /**
     * Shows one of the two layouts and readies the matching component. Playback mode loads and
     * synchronously prepares the file at annotation.tags, and record mode creates a fresh temp
     * file and prepares the recorder to write into it. Both branches need the player and recorder
     * built in onCreateView.
     */
    public final void setMode(int value) {
        mode = value;
        switch (mode) {
            case 0:
                // playback mode
                if (TextUtils.isEmpty(annotation.tags)) {
                    // With no stored audio, playback falls back to record mode and the playback
                    // steps below are skipped.
                    setMode(1);
                    break;
                }

                // reset media
                audioPlayer.reset();

                // set media file
                SinglePlayer player = audioPlayer;
                String audioPath = annotation.tags;
                // Only an idle player takes the new path. A playing one reports through its
                // callback instead of switching files.
                if (!player.isPlaying()) {
                    player.dataSource = audioPath;
                } else {
                    player.callback.onError("Can't set the data source while playing.");
                }

                // prepare media
                SinglePlayer preparedPlayer = audioPlayer;
                PlayerCallbackDispatcher playerCallback = preparedPlayer.callback;
                // prepare() blocks until the file is ready. On IOException the player is marked
                // unprepared and the message goes to the callback, yet the player view is still
                // enabled below.
                try {
                    preparedPlayer.mediaPlayer.setDataSource(preparedPlayer.dataSource);
                    preparedPlayer.mediaPlayer.prepare();
                    preparedPlayer.prepared = true;
                    playerCallback.onPrepared();
                } catch (IOException e) {
                    playerCallback.onError(e.getMessage());
                    preparedPlayer.prepared = false;
                }
                playerView.setEnabled(true);

                recordLayout.setVisibility(View.GONE);
                playbackLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                try {
                    // createTempFile also creates the empty file in the default temp directory.
                    // The suffix is the current time in milliseconds followed by .m4a, so each
                    // entry into record mode gets a new file.
                    audioFile = File.createTempFile("audioAnnotation_", System.currentTimeMillis() + ".m4a");
                    // reset recorder
                    audioRecorder.reset();
                    // set output file
                    AudioRecorderController recorder = audioRecorder;
                    String outputPath = audioFile.getPath();
                    // Makes sure the parent directory exists before the recorder is pointed at the
                    // path.
                    new File(outputPath).getParentFile().mkdirs();
                    // As with the player, the output path changes only while not recording.
                    // Otherwise the failure goes through the recorder's callback.
                    if (!recorder.isRecording) {
                        recorder.outputPath = outputPath;
                    } else {
                        recorder.callback.onFailure("Can't set the output file while recording.");
                    }
                    // prepare recorder
                    audioRecorder.prepare();

                    recorderView.setEnabled(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    // show error message
                    Toast.makeText(requireContext(), R.string.shelf_error_create_file, Toast.LENGTH_LONG).show();
                    recorderView.setEnabled(false);
                }

                recordLayout.setVisibility(View.VISIBLE);
                playbackLayout.setVisibility(View.GONE);
                break;
            default:
                recordLayout.setVisibility(View.VISIBLE);
                playbackLayout.setVisibility(View.GONE);
                break;
        }
    }


    public final void showCancelConfirmation() {
        new AlertDialog.Builder(requireContext())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.reader_annotation_dialog_confirm_cancel_modification)
                .setPositiveButton(R.string.yes, new AudioAnnotationDialogClickListener(AudioAnnotationDialog.this, 1))
                .setNegativeButton(R.string.no, null)
                .show();
    }


    /**
     * Registered on the recorder in onCreateView so recorder events reach this dialog.
     */
    public final RecorderCallback recorderListener = new RecorderCallback(0, this);
    /**
     * Added to the player's listener list in onCreateView.
     */
    public final AudioPlaybackListener playerListener = new AudioPlaybackListener();

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        Objects.toString(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Objects.toString(savedInstanceState);

        // configure dialog
        Window dialogWindow = this.getDialog().getWindow();
        dialogWindow.requestFeature(1);
        dialogWindow.clearFlags(2);
        dialogWindow.setGravity(Gravity.BOTTOM);

        View view = inflater.inflate(R.layout.annotation_audio_dialog_layout, container, false);

        // delete button
        view.findViewById(R.id.annotation_delete_button)
                .setOnClickListener(new AudioAnnotationButtonClickListener(AudioAnnotationDialog.this, 0));

        // cancel button
        view.findViewById(R.id.annotation_cancel_button)
                .setOnClickListener(new AudioAnnotationButtonClickListener(AudioAnnotationDialog.this, 1));

        // validate button
        view.findViewById(R.id.annotation_save_button)
                .setOnClickListener(new AudioAnnotationButtonClickListener(AudioAnnotationDialog.this, 2));

        // record button
        ((ImageButton) view.findViewById(R.id.record_annotation_button))
                .setOnClickListener(new AudioAnnotationButtonClickListener(AudioAnnotationDialog.this, 3));


        // The palette offers four fixed colours. A stored colour outside these four can still be
        // selected by onResume through setSelectedColor.
        colorPicker = (ColorPickerPalette) view.findViewById(R.id.color_picker);
        colorPicker.setColors(new int[]{
                Color.parseColor("#d01716"),
                Color.parseColor("#fbc02d"),
                Color.parseColor("#0a7e07"),
                Color.parseColor("#303f9f")
        });
        // The first palette colour is the default until onResume applies the annotation's own colour.
        colorPicker.setSelectedColor(Color.parseColor("#d01716"));
        colorPicker.setColumnCount(getResources().getInteger(R.integer.color_palette_column_count));
        colorPicker.setOnColorSelectedListener(new ColorSelectedHandler(15, AudioAnnotationDialog.this));

        recordLayout = view.findViewById(R.id.media_record_layout);
        playbackLayout = view.findViewById(R.id.media_playback_layout);

        // initialize player
        SinglePlayer singlePlayer = new SinglePlayer();
        singlePlayer.callback = new PlayerCallbackDispatcher(0, singlePlayer);
        singlePlayer.listeners = new ArrayList();
        if (singlePlayer.mediaPlayer == null) {
            singlePlayer.mediaPlayer = new MediaPlayer();
        }
        singlePlayer.mediaPlayer.setOnCompletionListener(new CompletionListener(1, singlePlayer));
        singlePlayer.mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(1, singlePlayer));
        singlePlayer.reset();
        audioPlayer = singlePlayer;
        // set player listener
        singlePlayer.listeners.add(playerListener);

        playerView = (AudioPlayerView) view.findViewById(R.id.audio_playback_controller);
        playerView.setController(audioPlayer);

        // initialize audio recorder
        AudioRecorderController controller = new AudioRecorderController();
        controller.updateTask = new androidx.appcompat.app.g_2(4, controller);
        controller.listeners = new ArrayList();
        controller.callback = new RecorderCallback(1, controller);
        if (controller.mediaRecorder == null) {
            controller.mediaRecorder = new MediaRecorder();
        }
        // reset recorder
        controller.reset();
        audioRecorder = controller;
        // set recorder listener
        controller.listeners.add(recorderListener);

        // get recorder view
        recorderView = (AudioRecorderView) view.findViewById(R.id.audio_recorder_controller);
        recorderView.setController(audioRecorder);

        return view;
    }



    @Override
    public final void onDestroy() {
        // Both native objects are released here. The null checks cover a dialog destroyed before
        // onCreateView built them.
        if (audioPlayer != null && audioPlayer.mediaPlayer != null) {
            audioPlayer.mediaPlayer.release();
        }
        if (audioRecorder != null && audioRecorder.mediaRecorder != null) {
            audioRecorder.mediaRecorder.release();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // check playing state
        if (audioPlayer.isPlaying()) {
            // stop playback
            audioPlayer.stop();
            // reset player
            audioPlayer.reset();
            // release player
            SinglePlayer player = audioPlayer;
            if (player.isPlaying()) {
                player.stop();
            }
            player.prepared = false;
            player.mediaPlayer.release();
            player.mediaPlayer = new MediaPlayer();
            player.mediaPlayer.setOnCompletionListener(new CompletionListener(1, player));
            player.mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(1, player));
        }
        // check recording state
        if (audioRecorder.isRecording) {
            // stop recording
            audioRecorder.stop();
            // reset recorder
            audioRecorder.reset();
            audioRecorder.isRecording = false;
            audioRecorder.isPaused = false;
            audioRecorder.callback.onStop();
            audioRecorder.mediaRecorder.release();
            audioRecorder.mediaRecorder = new MediaRecorder();
        }
        // check edit mode
        if (modified && !finished && !closing) {
            // save changes
            saveAnnotation();
        }
        super.onPause();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        Objects.toString(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.toString(savedInstanceState);

        // get extras
        Intent intent = BaseActivity.fragmentArgumentsToIntent(this.getArguments());
        // A missing new flag defaults to false, so the dialog then treats the annotation as
        // existing.
        this.isNew = intent.getBooleanExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_IS_NEW", false);
        this.annotationId = intent.getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_ANNOTATION_ID");
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        Objects.toString(activity);
    }


    @Override
    public final void onResume() {
        super.onResume();

        // get annotation and related resources
        originalAnnotation = AppContainer.cacheIndex.findAnnotation(annotationId);
        annotation = AppContainer.cacheIndex.findAnnotation(annotationId);

        // A missing annotation marks the dialog finished, so the onPause that follows dismiss does
        // not try to save it.
        if (annotation == null) {
            finished = true;
            dismiss();
        } else {
            playerView.setEnabled(false);

            // annotation.color is parsed as a colour string such as "#D01716". Color.parseColor
            // throws IllegalArgumentException for text it cannot read.
            colorPicker.setSelectedColor(Color.parseColor(annotation.color));
            // Without stored audio the dialog opens in record mode and ignores touches outside it.
            // With audio it opens in playback mode, and touching outside cancels it.
            if (TextUtils.isEmpty(annotation.tags)) {
                setMode(1);
                getDialog().setCanceledOnTouchOutside(false);
            } else {
                setMode(DEFAULT_MODE);
                getDialog().setCanceledOnTouchOutside(true);
            }
        }

        initialized = true;
    }


}
