package fr.pelnodex.pubreader.appwidget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

/**
 * Allows adding the widget only once a book is picked: position 0 of the spinner is the blank
 * "no selection" entry.
 */
public final class BookSelectedListener implements AdapterView.OnItemSelectedListener {
    public final Button addButton;

    public BookSelectedListener(Button addButton) {
        this.addButton = addButton;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the blank entry, so only a real book at 1 or above enables the button.
        addButton.setEnabled(position > 0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With nothing chosen, the button is disabled again.
        addButton.setEnabled(false);
    }
}
