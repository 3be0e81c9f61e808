package app.shelf2;

import app.callbacks2.ClickCallback;
import app.reader4.ExportSyncCallback;

import fr.pelnodex.pubreader.presentation.view.activity.PersonalSpaceActivity;

/**
 * Callback pour l'espace personnel.
 */
public final class PersonalSpaceCallback implements ClickCallback {

    public final ExportSyncCallback presenterHolder;
    /**
     * Passed unchanged to launchWebReader.
     */
    public final boolean archived;

    /**
     * Cree l'action.
     *
     * @param presenterHolder L'instance de la classe d'affichage par qui appliquer l'action
     * @param archived        L'indicateur transmis à l'ouverture
     */
    public PersonalSpaceCallback(ExportSyncCallback presenterHolder, boolean archived) {
        this.presenterHolder = presenterHolder;
        this.archived = archived;
    }

    @Override
    public final void refresh() {
        // The holder's listener is the export dialog's listener, whose target is a
        // PersonalSpaceActivity; anything else throws ClassCastException.
        PersonalSpaceActivity.launchWebReader((PersonalSpaceActivity) presenterHolder.listener.target, archived);
    }
}
