/*
 * Turns a spinner into a multi-choice filter. items holds the values with the default value at
 * index 0, and selection holds one flag per item. A click opens a dialog on a copy of the flags,
 * and only OK copies them back, redraws the spinner and notifies the FilterListener. The spinner
 * itself never lists the values: showSelection gives it a one-entry adapter holding the chosen
 * values joined by commas.
 */
package fr.pelnodex.pubreader.presentation.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.filter.FilterListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Spinner whose click opens a list of check boxes, so several values can be chosen. The first
 * entry is the default value ("all"); picking it unchecks the others and picking another value
 * unchecks it. The spinner shows the chosen values, comma separated. The filter listener is told
 * when the dialog is confirmed or the selection is cleared.
 */
public class MultiSelectSpinner extends Spinner {
    private String defaultValue = "";
    /**
     * Until setItems runs, the only item is the default value, and it is selected.
     */
    private String[] items = new String[]{""};
    private boolean[] selection = new boolean[]{true};
    private FilterListener filterListener;

    public MultiSelectSpinner(Context context) {
        super(context);
        // Fills the adapter at once so the spinner shows the default value from the start.
        showSelection();
    }

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        showSelection();
    }

    public void setDefaultValue(String value) {
        this.defaultValue = value;
        // Also renames the first item in place, keeping the current selection flags.
        items[0] = value;
        showSelection();
    }

    /** The values after the default one. */
    public void setItems(List values) {
        // Makes one slot more than there are values, with index 0 for the default. Values [3, 4]
        // give items [default, "3", "4"] with only the default selected, so any earlier choice is
        // dropped.
        items = new String[values.size() + 1];
        items[0] = defaultValue;
        for (int i = 0; i < values.size(); i++) {
            items[i + 1] = String.valueOf(values.get(i));
        }
        selection = new boolean[items.length];
        selection[0] = true;
        showSelection();
    }

    /** Selects the default value only, without telling the listener. */
    public void setFirstValue() {
        for (int i = 0; i < selection.length; i++) {
            selection[i] = i == 0;
        }
        showSelection();
    }

    public void setFilterListener(FilterListener listener) {
        this.filterListener = listener;
    }

    /** Back to the default value; the listener is told. */
    public void clearSelection() {
        setFirstValue();
        notifyListener();
    }

    public LinkedList getSelectedStrings() {
        LinkedList<String> selected = new LinkedList<>();
        for (int i = 0; i < items.length; i++) {
            if (selection[i]) {
                selected.add(items[i]);
            }
        }
        return selected;
    }

    @Override
    public boolean performClick() {
        // The dialog edits a copy, so Cancel or dismissing the dialog leaves the selection as it
        // was.
        final boolean[] checked = selection.clone();
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        AlertDialog alert = (AlertDialog) dialog;
                        // Checking the default clears every other box, and checking another value
                        // while the default is on clears the default. Unchecking changes nothing
                        // else, so every box may end up off. Both the array that OK keeps and the
                        // visible list are updated.
                        if (isChecked && which == 0) {
                            for (int i = 1; i < checked.length; i++) {
                                checked[i] = false;
                                alert.getListView().setItemChecked(i, false);
                            }
                        } else if (isChecked && checked[0]) {
                            checked[0] = false;
                            alert.getListView().setItemChecked(0, false);
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Takes the edited copy as it is, even with nothing checked.
                        selection = checked;
                        showSelection();
                        notifyListener();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    private void notifyListener() {
        if (filterListener != null) {
            filterListener.onFilterChanged();
        }
    }

    private void showSelection() {
        List<String> selected = getSelectedStrings();
        // Shows the default value when nothing is selected. Items ["All", "A", "B"] with flags
        // [false, true, true] show "A, B".
        String text = selected.isEmpty() ? defaultValue : TextUtils.join(", ", selected);
        ArrayList<String> shown = new ArrayList<>();
        shown.add(text);
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, shown));
    }
}
