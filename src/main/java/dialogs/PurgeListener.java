package dialogs;

import java.util.ArrayList;

/**
 * Told which books the user picked in the purge dialog (app.purge.PurgeDialogFragment).
 */
public interface PurgeListener {

    /**
     * The list is raw: nothing here checks that its elements are books.
     */
    void confirmPurge(ArrayList selectedBooks);
}
