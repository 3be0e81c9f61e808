/*
 * Holds state-set constants and a helper that builds a two-state ColorStateList from another one,
 * doubling the alpha of each color it picks so the result is more opaque than the source.
 */
package app.colors;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

public abstract class ColorStateUtils {
    public static final int[] PRESSED_STATE = { android.R.attr.state_pressed };
    public static final int[] SELECTED_PRESSED_STATE = { android.R.attr.state_selected, android.R.attr.state_pressed };
    public static final int[] SELECTED_STATE = { android.R.attr.state_selected };

    // Builds a selected/default list from the given list's colors, with their alpha doubled (capped at 255).
    public static ColorStateList tintSelector(final ColorStateList list) {
        final int[] selectedPressedState = ColorStateUtils.SELECTED_PRESSED_STATE;
        int colorForState;
        if (list != null) {
            colorForState = list.getColorForState(selectedPressedState, list.getDefaultColor());
        }
        else {
            colorForState = 0;
        }
        // Alpha is doubled and capped at 255, so alpha 96 becomes 192 and alpha 200 (which would
        // be 400) becomes 255. A null list gives color 0, whose alpha stays 0.
        final int selectedColor = ColorUtils.setAlphaComponent(colorForState, Math.min(Color.alpha(colorForState) * 2, 255));
        // Order matters here. A ColorStateList takes the first spec that matches, and the empty
        // NOTHING spec matches every state, so SELECTED must come first.
        final int[][] array = { ColorStateUtils.SELECTED_STATE, StateSet.NOTHING };
        final int[] pressedState = ColorStateUtils.PRESSED_STATE;
        int pressedColor = 0;
        if (list != null) {
            // The default entry takes the color the source resolves for the pressed state, or the
            // source's default color if it has none.
            pressedColor = list.getColorForState(pressedState, list.getDefaultColor());
        }
        return new ColorStateList(array, new int[] { selectedColor, ColorUtils.setAlphaComponent(pressedColor, Math.min(Color.alpha(pressedColor) * 2, 255)) });
    }
}
