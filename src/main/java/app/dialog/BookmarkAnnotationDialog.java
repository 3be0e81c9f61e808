/*
 * Edits the text of one bookmark annotation in a dialog anchored to the bottom of the screen.
 * onCreate reads the id and the new flag from the arguments, onCreateView wires three buttons and
 * a text watcher, and onResume loads the annotation and fills the text field. An empty text leads
 * to deletion, either at once or after a confirmation handled by ConfirmDialogClickListener, while
 * non-empty text is stored through the settings store. onDismiss saves pending changes unless the
 * dialog is finished or closing, so paths that save explicitly clear modified first.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.g2_2;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.annotation.ShelfDispatcher;
import app.download.AppContainer;
import app.model.Annotation;

import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;

import java.util.Date;
import java.util.Objects;

public class BookmarkAnnotationDialog extends AnnotationDialogFragment {
    public EditText contentEditText;
    public boolean finished = false;
    public boolean isNew;
    public boolean modified = false;
    /**
     * Set by the cancel button. It stops onDismiss from saving edits the user chose to abandon.
     */
    public boolean closing = false;
    public boolean initialized = false;
    public String annotationId;
    public Annotation annotation;
    public Annotation originalAnnotation;
    /**
     * Text as loaded in onResume, not the live field. The cancel button uses it to tell whether a
     * new bookmark had any stored text.
     */
    public String content;
    public static final int DEFAULT_MODE = 0;

    @Override
    public final void setDismissListener(ShelfDispatcher listener) {
        this.dismissListener = listener;
    }

    @Override
    public final void onBackRequested() {
        // Unlike onSaveRequested, the text is not trimmed here, so a field holding only spaces is
        // saved rather than offered for deletion.
        boolean isEmpty = TextUtils.isEmpty(contentEditText.getText());
        if (isEmpty) {
            showDeleteConfirmation();
        } else {
            saveAnnotation();
            // Cleared after saving so that the onDismiss triggered by dismiss does not save a
            // second time.
            modified = false;
            dismiss();
        }
    }


    @Override
    public final void onSaveRequested() {
        CharSequence content = contentEditText.getText();
        // Trimming makes whitespace-only input count as empty. For example, "  " becomes "".
        String trimmedContent = content.toString().trim();

        boolean isEmpty = TextUtils.isEmpty(trimmedContent);

        if (isEmpty) {
            // A new empty bookmark is deleted at once with a notice, while an existing one asks
            // for confirmation first.
            if (this.isNew) {
                Toast.makeText(this.requireContext(),
                        R.string.reader_annotation_dialog_info_delete_bookmark,
                        Toast.LENGTH_LONG).show();
                deleteAnnotation();
                this.dismiss();
            } else {
                showDeleteConfirmation();
            }
        } else {
            saveAnnotation();
            this.dismiss();
        }
    }



    public final void deleteAnnotation() {
        // Set before the store call so that the onDismiss following the caller's dismiss skips
        // saving.
        finished = true;

        // delete annotation
        annotation.modifiedAt = new Date().getTime();
        AppContainer.downloadQueue.settingsStore.persistAnnotation(annotation);
    }

    public final void saveAnnotation() {
        // Stores the field's full, untrimmed text.
        annotation.content = contentEditText.getText().toString();

        // update annotation
        annotation.modifiedAt = new Date().getTime();
        AppContainer.downloadQueue.settingsStore.saveAnnotation(annotation);
    }




    /**
     * The delete button of this prompt is handled by ConfirmDialogClickListener index 1, which
     * deletes and dismisses.
     */
    public final void showDeleteConfirmation() {
        new AlertDialog.Builder(requireContext())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.reader_annotation_dialog_confirm_delete_empty_bookmark)
                .setPositiveButton(R.string.delete, new ConfirmDialogClickListener(this, 1))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }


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
        // The window is configured as in the audio dialog: no extra window features beyond these,
        // and placed at the bottom.
        dialogWindow.requestFeature(1);
        dialogWindow.clearFlags(2);
        dialogWindow.setGravity(Gravity.BOTTOM);

        View view = inflater.inflate(R.layout.annotation_bookmark_dialog_layout, container, false);

        // delete button
        view.findViewById(R.id.annotation_delete_button)
                .setOnClickListener(new BookmarkDialogClickListener(BookmarkAnnotationDialog.this, 0));

        // cancel button
        view.findViewById(R.id.annotation_cancel_button)
                .setOnClickListener(new BookmarkDialogClickListener(BookmarkAnnotationDialog.this, 1));

        // validate button
        view.findViewById(R.id.annotation_save_button)
                .setOnClickListener(new BookmarkDialogClickListener(BookmarkAnnotationDialog.this, 2));

        // content edit
        contentEditText = (EditText) view.findViewById(R.id.annotation_content_edt);
        contentEditText.addTextChangedListener(new g2_2(2, this));
        return view;
    }



    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Copies the current text into the in-memory annotation without storing it. The store is
     * written in onDismiss.
     */
    @Override
    public final void onPause() {
        // check edit mode
        if (modified && !finished && !closing) {
            // keep edited content
            annotation.content = contentEditText.getText().toString();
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
        this.isNew = intent.getBooleanExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_IS_NEW", false);
        this.annotationId = intent.getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_ANNOTATION_ID");
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The guard mirrors the audio dialog's onPause: only modified text is saved, never after a
        // delete or a cancel.
        if (modified && !finished && !closing) {
            // save changes
            saveAnnotation();
        }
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
        annotation = AppContainer.cacheIndex.findAnnotation(annotationId);
        originalAnnotation = AppContainer.cacheIndex.findAnnotation(annotationId);

        if (annotation == null) {
            finished = true;
            dismiss();
        } else {
            content = annotation.content;
            // A bookmark without text cannot be dismissed by an outside touch, and the field takes
            // focus so typing can start.
            if (TextUtils.isEmpty(content)) {
                this.getDialog().setCanceledOnTouchOutside(false);
                // focus the content field
                contentEditText.requestFocus();
            }

            // set values
            contentEditText.setText(annotation.content);
        }

        initialized = true;
    }


}
