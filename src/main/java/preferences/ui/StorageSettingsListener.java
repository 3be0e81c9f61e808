/*
 * Swaps the storage section of a settings screen when storage_use_sdcard_for_import changes. The
 * storage_category preference is removed, then either the sdcard or the internal preference XML is
 * added, depending on the new boolean. Changes to any other key are ignored.
 */
package preferences.ui;

import android.content.SharedPreferences;
import android.text.TextUtils;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.core.preferences.SettingsFragment;

public final class StorageSettingsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SettingsFragment fragment;

    public StorageSettingsListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // A missing value reads as true, so the sdcard layout is the default.
        if (TextUtils.equals(key, "storage_use_sdcard_for_import") && prefs.getBoolean("storage_use_sdcard_for_import", true)) {
            fragment.getPreferenceScreen().removePreference(fragment.findPreference("storage_category"));
            fragment.addPreferencesFromResource(R.xml.preferences_storage_sdcard);
        } else if (TextUtils.equals(key, "storage_use_sdcard_for_import")) {
            fragment.getPreferenceScreen().removePreference(fragment.findPreference("storage_category"));
            fragment.addPreferencesFromResource(R.xml.preferences_storage_internal);
        }
    }
}
