package links;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.model.User;

import fr.pelnodex.pubreader.presentation.view.activity.VideoStreamActivity;

/**
 * Opens the web links of a book's resource table.
 */
public final class Preconditions {

    /** A stream link (one of the user's streaming patterns): played in VideoStreamActivity. */
    public static void openStreaming(Activity activity, String url, User user) {
        // Only url goes to the player; user is not passed on.
        Intent intent = new Intent(activity, VideoStreamActivity.class);
        intent.putExtra("videostreamactivity.extra_url", url);
        activity.startActivity(intent);
    }

    /**
     * Any other link, in the browser. signed tells that the link was rewritten with the user's
     * credentials (AccountPrefs.buildUrl).
     */
    public static void openHyperlink(Activity activity, String url, boolean signed) {
        // The link opens the same way whether signed or not; with no app able to open it,
        // startActivity throws.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
