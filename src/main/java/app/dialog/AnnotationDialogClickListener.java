/*
 * Routes clicks from the annotation dialog's delete and save buttons. Type 0 asks for confirmation
 * before deleting; any other type saves through the dialog's back path.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.shelf.ShelfDialogConfirmListener;
import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public final class AnnotationDialogClickListener implements View.OnClickListener {
    
    // -------------------------------------------------------------------------------------
    // FIELD
    // -------------------------------------------------------------------------------------
    
    public final int type;
    /**
     * The dialog supplies the context for the alert and is the target of the confirm action.
     */
    public final AnnotationDialog dialog;
    
    // -------------------------------------------------------------------------------------
    // CONSTRUCTORS
    // -------------------------------------------------------------------------------------
    
    public AnnotationDialogClickListener( AnnotationDialog dialog, int type ) {
        super();
        this.type = type;
        this.dialog = dialog;
    }
    
    // -------------------------------------------------------------------------------------
    // CALLBACK
    // -------------------------------------------------------------------------------------
    
    @Override
    public final void onClick( final View v ) {
        switch ( this.type ) {
            case 0:
                Fragment dialog = this.dialog;
                dialog.getClass();
                // The alert's delete button hands the dialog to ShelfDialogConfirmListener with
                // code 5. Cancel has no listener, so it only closes the alert and leaves the
                // annotation dialog open.
                new AlertDialog.Builder( dialog.requireContext() ).setIcon( android.R.drawable.ic_dialog_alert ).setMessage( R.string.reader_annotation_dialog_confirm_delete_annotation ).setPositiveButton( R.string.delete, new ShelfDialogConfirmListener( 5, dialog ) ).setNegativeButton( R.string.cancel, null ).show();
                break;
            default:
                // onBackRequested saves the selected color, clears colorChanged and dismisses.
                this.dialog.onBackRequested();
        }
    }
}
