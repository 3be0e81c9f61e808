/*
 * Dialog-button handler that sets the authentication mode through the application context and then
 * logs the activity in with the given user's username. Both kind branches run the same two steps,
 * so kind does not change the outcome, and the pressed button index is ignored.
 */
package app.shelf2;

import android.content.DialogInterface;

import app.model.User;
import app.util.MediaUtils;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

public final class SwitchUserListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final ShelfActivity activity;
    /**
     * Only the username is read from this user.
     */
    public final User owner;

    public SwitchUserListener(ShelfActivity activity, User owner, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
               // The mode setting gets the application context, while the login call takes the
               // activity itself.
               final ShelfActivity activity = this.activity;
               // Update authentication mode
               MediaUtils.setAuthenticationMode(activity.getApplicationContext(), "openbookloginbundlegar");
               // Log in with the user's account
               ShelfActivity.loginWithAccount(activity, owner.username);
               // The mode is set before the login call, so the login starts after the mode change.
               return;
            }
            default: {
                final ShelfActivity activity = this.activity;
                // Update authentication mode
                MediaUtils.setAuthenticationMode(activity.getApplicationContext(), "openbookloginbundlegar");
                // Log in with the user's account
                ShelfActivity.loginWithAccount(activity, owner.username);
            }
        }
    }
}
