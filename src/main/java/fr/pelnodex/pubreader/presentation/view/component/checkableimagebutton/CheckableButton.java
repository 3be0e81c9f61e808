/*
 * A RadioButton that builds its drawable state itself, reserving one extra slot and merging the
 * checked state into it whenever the button is checked, so state-list drawables can show the
 * checked look.
 */
package fr.pelnodex.pubreader.presentation.view.component.checkableimagebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

public class CheckableButton extends RadioButton {
    public CheckableButton(Context context) {
        super(context);
    }

    public CheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // The extra slot is needed because mergeDrawableStates writes into free space at the end
        // of the array, and the parent only sizes the array for its own states plus extraSpace.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.isChecked()) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
}
