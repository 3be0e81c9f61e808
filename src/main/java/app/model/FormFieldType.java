/*
 * Names the form-field kinds a widget annotation can carry, each tied to a lowercase wire name
 * that fromName and toString convert to and from.
 */
package app.model;

import android.text.TextUtils;

public enum FormFieldType {

    CHECKBOX("checkbox"),
    TEXTAREA("textarea"),
    UNKNOWN("unknown");

    private String mName;
    private FormFieldType(String name) {
        mName = name;
    }

    /**
     * Matching is exact and case-sensitive; null, "Checkbox" or any other text, including
     * "unknown", yields UNKNOWN.
     */
    public static FormFieldType fromName(String name) {
        if (TextUtils.equals(name, CHECKBOX.mName))
            return CHECKBOX;
        if (TextUtils.equals(name, TEXTAREA.mName))
            return TEXTAREA;
        else
            return UNKNOWN;
    }

    @Override
    public final String toString() {
        return mName;
    }
}
