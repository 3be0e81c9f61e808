/*
 * Dialog button listener that closes the dialog with dismiss for every index, whichever button was
 * pressed, since the which argument is ignored. Before dismissing, index 3 reads a static field of
 * PersonalSpaceActivity, and index 4 and every index outside 0 to 4 read one of ReaderActivity.
 */
package app.support;

import android.content.DialogInterface;

import fr.pelnodex.pubreader.presentation.view.activity.PersonalSpaceActivity;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public DismissClickListener(int index) {
        super();
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3: {
                // reading the static field only triggers the activity's class initialization
                int position = PersonalSpaceActivity.DEFAULT_POSITION;
                dialog.dismiss();
                break;
            }
            case 4: {
                // The value read here is discarded, as in case 3.
                int position = ReaderActivity.DEFAULT_VALUE;
                dialog.dismiss();
                break;
            }

            // Every index outside 0 to 4, negative ones included, lands here and behaves like case
            // 4.
            default: {
                int position = ReaderActivity.DEFAULT_VALUE;
                dialog.dismiss();
                break;
            }
        }
    }

    public final int index;
}
