/*
 * Base class for the annotation dialogs that fixes how they close and how a finished edit is
 * reported. On every resume the dialog is made non-cancelable, outside touches no longer dismiss
 * it, and back-key releases are routed to the subclass's onBackRequested through BackKeyListener.
 * onDismiss notifies dismissListener before the framework's own dismissal handling runs.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.t1_2;
import androidx.fragment.app.DialogFragment;

import app.annotation.CollectionRepository;
import app.annotation.ShelfDispatcher;
import app.model.Annotation;

import java.util.Objects;

public abstract class AnnotationDialogFragment extends DialogFragment {
    public static final String EXTRA_ANNOTATION_ID = "ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_ANNOTATION_ID";
    public static final String EXTRA_IS_NEW = "ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_IS_NEW";

    public DismissCallback dismissListener = new CollectionRepository(21);

    /**
     * Packs the annotation id and the new flag under the same extra keys that
     * TextAnnotationDialogFragment.onCreate reads back.
     */
    public static Intent createResultIntent(final Annotation annotation, final boolean isNew) {
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_ANNOTATION_ID, annotation.id);
        intent.putExtra(EXTRA_IS_NEW, isNew);
        return intent;
    }

    public abstract void onBackRequested();

    public abstract void onSaveRequested();

    public void setDismissListener(final ShelfDispatcher bookshelfFragment) {
        this.dismissListener = bookshelfFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.toString(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getDialog() is used without a null check, so the fragment must be shown as a dialog, not
        // embedded in a layout.
        this.getDialog().setCanceledOnTouchOutside(false);
        this.getDialog().getWindow().getDecorView().setOnTouchListener(new t1_2(4, this));
        this.getDialog().setCancelable(false);
        this.getDialog().setOnKeyListener(new BackKeyListener(this));
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        this.dismissListener.onDismissed();
        super.onDismiss(dialogInterface);
    }
}
