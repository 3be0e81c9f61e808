package compat.input;

import android.content.Context;
import android.content.pm.ShortcutInfo.Builder;
import android.graphics.drawable.Icon;
import android.os.PersistableBundle;
import android.view.inputmethod.EditorInfo;

public abstract class ShortcutCompat {

    /**
     * Clears the long label through {@link Builder#setLongLabel(CharSequence)}.
     */
    public static void clearLongLabel(Builder builder) {
        // Passing null removes any long label set earlier on this builder.
        builder.setLongLabel(null);
    }

    /**
     * Passes the icon straight to the builder.
     */
    public static void setIcon(Builder builder, Icon icon) {
        builder.setIcon(icon);
    }

    /**
     * Sets the extras through {@link Builder#setExtras(PersistableBundle)}.
     */
    public static void setExtras(Builder builder, PersistableBundle extras) {
        builder.setExtras(extras);
    }

    /**
     * Sets {@link EditorInfo#contentMimeTypes}.
     */
    public static void setContentMimeTypes(EditorInfo editorInfo, String[] mimeTypes) {
        // Replaces the whole array; it is not merged with any types set earlier.
        editorInfo.contentMimeTypes = mimeTypes;
    }

    /**
     * Clears the disabled message through {@link Builder#setDisabledMessage(CharSequence)}.
     */
    public static void clearDisabledMessage(Builder builder) {
        builder.setDisabledMessage(null);
    }

    /**
     * Resets the rank to 0 through {@link Builder#setRank(int)}.
     */
    public static void resetRank(Builder builder) {
        // Zero is the lowest rank, so the shortcut sorts first among its siblings.
        builder.setRank(0);
    }

    /**
     * Intentionally does nothing.
     */
    public static void noOp() {
    }

    /**
     * Creates a {@link Builder} for {@link android.content.pm.ShortcutInfo}.
     */
    public static Builder createBuilder(Context context, String id) {
        return new Builder(context, id);
    }
}
