/*
 * Shows one checkbox mirroring the "allow_cookies" preference, which CookieCheckedListener writes
 * back on every toggle, plus a validate button handled by a separate click listener.
 */
package app.dialog;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public class CookiesDialog extends androidx.fragment.app.DialogFragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.dialog_cookies, container, false);

        CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox_cookie);
        // An unset preference reads as true, so cookies count as allowed until the box is
        // unticked.
        checkbox.setChecked(PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("allow_cookies", true));
        // The listener is attached after setChecked, so loading the stored state does not write it
        // back.
        checkbox.setOnCheckedChangeListener(new CookieCheckedListener(this));
        view.findViewById(R.id.validate).setOnClickListener(new androidx.media3.ui.g_2(7, this));
        return view;
    }
}
