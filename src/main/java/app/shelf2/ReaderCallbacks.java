package app.shelf2;

import app.audio.player.ReaderListener;
import app.callbacks2.ClickCallback;
import app.reader.action.ReaderAction;
import app.reader.action.ReaderAction2;
import app.reader.action.ReaderAction3;
import app.reader.action.ReaderAction4;

import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

/**
 * Listener des interactions avec le lecteur.
 */
public final class ReaderCallbacks implements ReaderAction, ReaderListener, ReaderAction2, ReaderAction3, ReaderAction4, ClickCallback {

    public final ReaderActivity activity;

    public ReaderCallbacks(ReaderActivity activity) {
        this.activity = activity;
    }

    /**
     * Lance en arriere-plan la notification de l'activite, executee ensuite sur le thread principal.
     */
    @Override
    public void refresh() {
        // Mode 1 only posts mode 2 to the UI thread, so the background thread itself never touches
        // views.
        new Thread(new ReaderTask(activity, 1)).start();
    }
}
