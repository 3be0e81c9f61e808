/*
 * Writes the checkbox state to the default SharedPreferences under "allow_cookies" each time it
 * changes.
 */
package app.dialog;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

public final class CookieCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final CookiesDialog dialog;
    public CookieCheckedListener(CookiesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(dialog.requireContext()).edit();
        editor.putBoolean("allow_cookies", b);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
