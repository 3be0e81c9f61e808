/*
 * Keeps a SeekBarPreference in step with its SeekBar. Each progress change becomes a clamped value
 * snapped to the preference's interval and is offered to the preference's change listener. If
 * accepted, it is stored on the preference, shown in the label and persisted. A rejected value
 * puts the bar back at the preference's current value. Releasing the bar sends one change
 * notification.
 */
package preferences.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import fr.pelnodex.pubreader.core.preferences.SeekBarPreference;

public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final SeekBarPreference preference;
    public final TextView valueLabel;

    public SeekBarChangeListener(SeekBarPreference preference, TextView valueLabel) {
        this.preference = preference;
        this.valueLabel = valueLabel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SeekBarPreference pref = preference;
        // progress is 0-based (progress = value - min). Compute the target value, clamp it to [min, max]
        // and snap it to the nearest interval step.
        int rawValue = progress + pref.min;
        // Example: min 0, max 100, interval 5 and progress 7 give rawValue 7; since 7 % 5 is 2,
        // the result is Math.round(1.4) * 5 = 5.
        int newValue = rawValue > pref.max ? pref.max :
                       rawValue < pref.min ? pref.min :
                       pref.interval == 1 || rawValue % pref.interval == 0 ? rawValue :
                       Math.round((float) rawValue / pref.interval) * pref.interval;
        if (!SeekBarPreference.invokeChangeListener(pref, newValue)) {
            // setProgress reports the restored position to this same listener, which then offers
            // the previous value again.
            seekBar.setProgress(pref.value - pref.min);
            return;
        }
        pref.value = newValue;
        valueLabel.setText(String.valueOf(newValue));
        SeekBarPreference.persistValue(pref, newValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        SeekBarPreference.notifyPreferenceChanged(preference);
    }
}
