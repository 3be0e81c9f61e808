package app.reader2;

import android.content.DialogInterface;

import app.download.AppContainer;

/**
 * Dialog button handler; size 1 leaves the dialog open, modes 0 and 2 dismiss it, and any other
 * value logs out before dismissing.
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
                AppContainer.settings.logout();
                dialogInterface.dismiss();
                return;
        }
    }  
}
