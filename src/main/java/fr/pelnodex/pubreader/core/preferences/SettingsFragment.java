/*
 * Builds the settings screen from several preference XML resources and keeps a shared-preference
 * listener registered for the fragment's lifetime. The storage section is chosen once in onCreate
 * from the stored storage_use_sdcard_for_import flag. The cookie section is always added last.
 */
package fr.pelnodex.pubreader.core.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.a_2;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import preferences.ui.StorageSettingsListener;

import java.io.File;

public class SettingsFragment extends PreferenceFragment {

    public static final int defaultCode = 0;
    public final StorageSettingsListener preferenceChangeListener = new StorageSettingsListener(this);

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        SharedPreferences sharedPref = getPreferenceManager().getSharedPreferences();
        // The flag defaults to true, so when the key has never been stored the SD-card storage
        // section is shown.
        boolean useSDCard = sharedPref.getBoolean("storage_use_sdcard_for_import", true);
        if (useSDCard) {
            addPreferencesFromResource(R.xml.preferences_storage_sdcard);
        } else {
            addPreferencesFromResource(R.xml.preferences_storage_internal);
        }

        addPreferencesFromResource(R.xml.preferences_cookie);
        // The listener field is final, so this registration and the unregistration in onDestroy
        // use the same instance.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        File storageDirectory = a_2.y(getActivity());
        if (storageDirectory != null) {
            storageDirectory.getAbsolutePath();
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

}
