package callbacks;

import app.callbacks2.ClickCallback;
import app.reader.ReaderCallback;

/**
 * Completion callbacks of activity actions (app code), told apart by kind. Kind 17: the
 * synchronization started from the personal space's menu is over; both lists of the
 * PersonalSpaceActivity (target) are rebuilt so they show the synchronized annotations and
 * slideshows.
 */
public final class ActivityCallback implements ClickCallback {
    public final int kind;
    public final Object target;

    public ActivityCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void refresh() {
        switch (kind) {
            case 17:
                // ReaderCallback gets the same kind 17 and target, so updateFragments works on
                // this PersonalSpaceActivity.
                new ReaderCallback(kind, target).updateFragments();
                break;
            // Other kinds do nothing on refresh.
            default:
                break;
        }
    }
}
