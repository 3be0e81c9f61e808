/*
 * Defines a settings row that shows an integer as a seek bar, with a value label and a unit label
 * on each side. The constructor reads range, units and step from custom XML attributes. The
 * framework then supplies the starting value through onGetDefaultValue and onSetInitialValue.
 * onBindView pushes the range and value into the inflated row and attaches a SeekBarChangeListener
 * built from this preference and the value label. The public static helpers let code outside the
 * class reach the protected Preference methods for the change listener, persistence and change
 * notification.
 */
package fr.pelnodex.pubreader.core.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import preferences.ui.SeekBarChangeListener;

import styleable.PreferenceStyleable;

public class SeekBarPreference extends Preference {

    /**
     * Upper end of the range in the preference's own units; the seek bar widget itself runs from 0
     * to max - min.
     */
    public int max = 100;
    public String unitsLeftText;
    public String unitsRightText;
    /**
     * Mirrors the last setEnabled call, so onBindView can disable the seek bar even when the row
     * view reports itself enabled.
     */
    public boolean enabled;
    /**
     * Current value in the same units as min and max, not the seek bar's zero-based progress.
     */
    public int value;
    public int min = 0;
    /**
     * Step size taken from the interval attribute, 1 when absent or when attrs is null.
     */
    public int interval = 1;

    public SeekBarPreference(Context context) {
        this(context, null);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SeekBarPreference(Context context, AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        unitsLeftText = "";
        unitsRightText = "";
        enabled = true;

        TypedArray a = context.obtainStyledAttributes(attrs, PreferenceStyleable.SEEK_BAR_PREFERENCE, defStyleAttr, defStyleRes);

        // Range and units are read from the custom namespace on the raw attribute set, not from
        // the styled array, and keep their defaults when attrs is null.
        if (attrs != null) {
            min = attrs.getAttributeIntValue("http://pubreader.pelnodex.com", "min", 0);
            max = attrs.getAttributeIntValue("http://pubreader.pelnodex.com", "max", 100);
            unitsLeftText = attrs.getAttributeValue("http://pubreader.pelnodex.com", "unitsLeft");
            if (unitsLeftText == null) {
                unitsLeftText = "";
            }
            // The plain units attribute is only a fallback for unitsRight, so unitsRight wins when
            // both are set; unitsLeft has no such fallback and ends as an empty string.
            String unitsRight = attrs.getAttributeValue("http://pubreader.pelnodex.com", "units");
            if (unitsRight == null) {
                unitsRight = "";
            }
            unitsRightText = attrs.getAttributeValue("http://pubreader.pelnodex.com", "unitsRight");
            if (unitsRightText == null) {
                unitsRightText = unitsRight;
            }

            interval = attrs.getAttributeIntValue("http://pubreader.pelnodex.com", "interval", 1);
        }

        // The layout must contain the seek bar and the three text views that onBindView looks up
        // by id.
        setLayoutResource(R.layout.preference_widget_seekbar);

        a.recycle();
    }

    // Static helpers exposing Preference methods to other classes
    public static boolean invokeChangeListener(SeekBarPreference preference, Integer newValue) {
        return preference.callChangeListener(newValue);
    }

    public static void persistValue(SeekBarPreference preference, int newValue) {
        preference.persistInt(newValue);
    }

    public static void notifyPreferenceChanged(SeekBarPreference preference) {
        preference.notifyChanged();
    }

    @Override
    public final View onCreateView(ViewGroup parent) {

        View view = super.onCreateView(parent);

        LinearLayout layout = (LinearLayout) view;
        layout.setOrientation(LinearLayout.VERTICAL);

        return view;
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default as an integer, falling back to 50 when the entry has no value at
        // that index.
        return a.getInt(index, 50);
    }

    @Override
    public final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // With restoreValue true the stored int is used, and the current field is only the
        // fallback when nothing is stored under the key.
        if (restoreValue) {
            value = getPersistedInt(value);
        } else {
            // A default that is not an Integer, such as a String, fails the cast and leaves temp
            // at 0, and that 0 is persisted.
            int temp = 0;
            try {
                temp = (Integer) defaultValue;
            } catch (Exception ex) {
                defaultValue.toString();
            }
            persistInt(temp);
            value = temp;
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
    }

    @Override
    public final void onBindView(View view) {
        super.onBindView(view);

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBarPrefSeekBar);
        TextView valueText = (TextView) view.findViewById(R.id.seekBarPrefValue);
        TextView unitsRight = (TextView) view.findViewById(R.id.seekBarPrefUnitsRight);
        TextView unitsLeft = (TextView) view.findViewById(R.id.seekBarPrefUnitsLeft);

        // The seek bar cannot start below zero, so the range is shifted by min: with min 10, max
        // 50 and value 30, the bar gets max 40 and progress 20, while the label still shows 30.
        seekBar.setMax(max - min);
        seekBar.setProgress(value - min);
        valueText.setText(String.valueOf(value));
        unitsRight.setText(unitsRightText);
        unitsLeft.setText(unitsLeftText);
        // Either a disabled row or an earlier setEnabled(false) turns the seek bar off; this
        // branch never re-enables it.
        if (!view.isEnabled() || !enabled) {
            seekBar.setEnabled(false);
        }

        // A new listener is attached on every bind, given this preference and this row's value
        // label.
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this, valueText));
    }
}
