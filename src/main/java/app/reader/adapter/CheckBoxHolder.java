/*
 * Holds a single CheckBox reference for a list row view.
 */
package app.reader.adapter;

import android.widget.CheckBox;

public final class CheckBoxHolder {
    public CheckBox checkBox;

    public CheckBoxHolder() {
    }
}
