/*
 * Bottom-anchored dialog for editing a text annotation's content and color. onCreate takes the
 * annotation id and new flag from the arguments, and onCreateView builds the color palette, text
 * field and buttons. onResume loads the annotation twice by id and keeps savedAnnotation as the
 * copy the discard prompt restores from. saveAnnotation writes edits on back, on save, or
 * automatically in onPause; the flags saved, saving and edited decide whether onPause may write.
 * The save button, like the back key, ends in onBackRequested.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.g2_2;

import t1.ColorSelectedHandler;

import app.annotation.ShelfDispatcher;
import app.download.AppContainer;
import app.model.Annotation;
import ean3133091123925.com.bordasnathan.bibliomanuels.R;
import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;
import fr.pelnodex.pubreader.presentation.view.component.colorpicker.ColorPickerPalette;

import java.util.Date;
import java.util.Objects;

public class TextAnnotationDialogFragment extends AnnotationDialogFragment {
    public static final int DEFAULT_MODE = 0;

    public ColorPickerPalette colorPicker;
    public EditText contentEdit;

    public boolean isNew;
    public String annotationId;

    /**
     * Read before annotation in onResume; the discard action of AnnotationConfirmClickListener
     * copies its text and color back onto annotation.
     */
    public Annotation savedAnnotation;
    public Annotation annotation;

    /**
     * saved and saving each block the onPause autosave, and edited must be true for it to run.
     */
    public boolean saved = false;
    public boolean edited = false;
    public boolean saving = false;
    public boolean initialized = false;

    @Override
    public void onBackRequested() {
        // No trim here, unlike onSaveRequested, so text of only spaces is saved; truly empty text
        // asks whether to delete, and the prompt's delete runs action 0.
        if (TextUtils.isEmpty(contentEdit.getText())) {
            this.confirmDeleteEmpty();
        } else {
            saveAnnotation();
            // Cleared before dismissal so onPause does not save a second time.
            edited = false;
            dismiss();
        }
    }

    @Override
    public void onSaveRequested() {
        final String trim = contentEdit.getText().toString().trim();

        // Whitespace-only text counts as empty: a new annotation is deleted with a toast, and an
        // existing one gets the delete prompt.
        if (TextUtils.isEmpty(trim)) {
            if (this.isNew) {
                Toast.makeText(requireContext(),
                               R.string.reader_annotation_dialog_info_delete_annotation,
                               Toast.LENGTH_LONG).show();
                deleteAnnotation();
                dismiss();
            } else {
                this.confirmDeleteEmpty();
            }
        } else {
            this.saveAnnotation();
            dismiss();
        }
    }

    @Override
    public void setDismissListener(ShelfDispatcher dismissListener) {
        super.setDismissListener(dismissListener);
    }

    public void deleteAnnotation() {
        // Setting saved keeps onPause from writing the annotation back after it has been marked
        // deleted.
        saved = true;
        // Deletion still writes through persistAnnotation, stamped with the current time in
        // milliseconds.
        annotation.modifiedAt = new Date().getTime();
        AppContainer.downloadQueue.settingsStore.persistAnnotation(annotation);
    }

    public void saveAnnotation() {
        final String content = contentEdit.getText().toString();
        // Keeps only the RGB bits of the picked color; e.g. selectedColor 0xFFD01716 becomes
        // "#D01716", a form Color.parseColor reads back in onResume.
        final String hex = String.format("#%06X", 0xFFFFFF & colorPicker.selectedColor);

        annotation.color = hex;
        annotation.annotatedText = content;
        annotation.modifiedAt = new Date().getTime();

        AppContainer.downloadQueue.settingsStore.saveAnnotation(annotation);
    }

    public void confirmDiscardChanges() {
        // Yes runs action 3, which restores text and color from savedAnnotation, saves and
        // dismisses.
        new AlertDialog.Builder(requireContext())
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(R.string.reader_annotation_dialog_confirm_cancel_modification)
                .setPositiveButton(R.string.yes, new AnnotationConfirmClickListener(this, 3))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public void confirmDeleteEmpty() {
        // Delete runs action 0, which deletes and dismisses; cancel keeps the dialog open.
        new AlertDialog.Builder(this.requireContext())
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(R.string.reader_annotation_dialog_confirm_delete_empty_annotation)
                .setPositiveButton(R.string.delete, new AnnotationConfirmClickListener(this, 0))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // nothing
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Objects.toString(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Objects.toString(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.toString(savedInstanceState);

        final Intent passedIntent = BaseActivity.fragmentArgumentsToIntent(getArguments());
        // Uses the extra keys that createResultIntent writes; a missing new flag reads as false
        // and a missing id as null.
        isNew = passedIntent.getBooleanExtra(EXTRA_IS_NEW, false);
        annotationId = passedIntent.getStringExtra(EXTRA_ANNOTATION_ID);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // nothing
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Objects.toString(savedInstanceState);

        // The window is changed before the layout is inflated, because no-title must be requested
        // before the dialog gets its content; getDialog() must be non-null here.
        final Window window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.BOTTOM);

        final View rootView = inflater.inflate(R.layout.annotation_text_dialog_layout, container, false);

        // Button codes: delete 0, cancel 1, save 2; AnnotationButtonClickListener passes 2 on to
        // onBackRequested.
        rootView.findViewById(R.id.annotation_delete_button).setOnClickListener(new AnnotationButtonClickListener(this, 0));
        rootView.findViewById(R.id.annotation_cancel_button).setOnClickListener(new AnnotationButtonClickListener(this, 1));
        rootView.findViewById(R.id.annotation_save_button).setOnClickListener(new AnnotationButtonClickListener(this, 2));

        colorPicker = rootView.findViewById(R.id.color_picker);

        final int[] colors = {
                         Color.parseColor("#d01716"),
                         Color.parseColor("#fbc02d"),
                         Color.parseColor("#0a7e07"),
                         Color.parseColor("#303f9f")
        };

        colorPicker.setColors(colors);
        // The first palette color is the default until onResume applies the annotation's own color.
        colorPicker.setSelectedColor(Color.parseColor("#d01716"));
        colorPicker.setColumnCount(getResources().getInteger(R.integer.color_palette_column_count));
        colorPicker.setOnColorSelectedListener(new ColorSelectedHandler(17, this));

        contentEdit = rootView.findViewById(R.id.annotation_content_edt);
        contentEdit.addTextChangedListener(new g2_2(3, this));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Autosaves only edits not yet saved, deleted or cancelled: deleteAnnotation and a missing
        // annotation set saved, and the cancel button sets saving.
        if (edited && !saved && !saving) {
            saveAnnotation();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        savedAnnotation = AppContainer.cacheIndex.findAnnotation(annotationId);

        annotation = AppContainer.cacheIndex.findAnnotation(annotationId);

        // A missing annotation closes the dialog at once; saved = true keeps onPause from writing
        // anything.
        if (annotation == null) {
            saved = true;
            dismiss();
        } else {
            // Focus goes to the text field only when annotation.content is empty, while the field
            // itself is filled from annotatedText, not content.
            if (TextUtils.isEmpty(annotation.content)) {
                contentEdit.requestFocus();
            }

            if (!TextUtils.isEmpty(annotation.annotatedText)) {
                contentEdit.setText(annotation.annotatedText);
            }

            // annotation.color must be a string Color.parseColor accepts, such as the #RRGGBB form
            // saveAnnotation writes, or this throws IllegalArgumentException.
            colorPicker.setSelectedColor(Color.parseColor(annotation.color));
        }

        // Set on both paths, including the one for a missing annotation.
        initialized = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Objects.toString(newConfig);
        super.onConfigurationChanged(newConfig);
    }
}
