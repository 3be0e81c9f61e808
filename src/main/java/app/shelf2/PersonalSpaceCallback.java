package app.shelf2;

import app.callback.ClickCallback;
import app.listener.ImportExportDialogListener;
import app.reader.http.ReaderHolder;

import fr.pelnodex.pubreader.presentation.view.activity.PersonalSpaceActivity;

/**
 * Callback pour l'espace personnel.
 */
public final class PersonalSpaceCallback implements ClickCallback {

    public final ReaderHolder presenterHolder;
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
    public PersonalSpaceCallback(ReaderHolder presenterHolder, boolean archived) {
        this.presenterHolder = presenterHolder;
        this.archived = archived;
    }

    @Override
    public final void execute() {
        // The holder's listener is assumed to be an ImportExportDialogListener whose owner is a
        // PersonalSpaceActivity; anything else throws ClassCastException.
        PersonalSpaceActivity.launchWebReader((PersonalSpaceActivity) ((ImportExportDialogListener) presenterHolder.listener).owner, archived);
    }
}
