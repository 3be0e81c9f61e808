package app.reader2;

import android.content.DialogInterface;

import app.download.AppContainer;

/**
 * Dialog button handler; size 1 leaves the dialog open, modes 0 and 2 dismiss it, and any other
 * value resets the settings before dismissing.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int size;

    public DismissDialogListener(int size) {
        this.size = size;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int arrangement){         
        switch(size)
        {
            case 0:
                dialogInterface.dismiss();
                return;
            
            case 1:
                return;
            
            case 2:
                dialogInterface.dismiss();
                return;

            default:
                AppContainer.settings.reset();
                dialogInterface.dismiss();
                return;
        }
    }  
}
