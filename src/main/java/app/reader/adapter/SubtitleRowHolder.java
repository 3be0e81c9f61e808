/*
 * Cached label and radio button of one subtitle track row.
 */
package app.reader.adapter;

import android.widget.RadioButton;
import android.widget.TextView;

public final class SubtitleRowHolder {
    public TextView label;
    public RadioButton checkbox;
}
