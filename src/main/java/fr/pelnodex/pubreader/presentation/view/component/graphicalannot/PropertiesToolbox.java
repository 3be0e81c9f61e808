/*
 * A RelativeLayout with the three standard view constructors, each passing its arguments straight
 * to the matching parent constructor.
 */
package fr.pelnodex.pubreader.presentation.view.component.graphicalannot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class PropertiesToolbox extends RelativeLayout {

    public PropertiesToolbox(Context context) {
        super(context);
        new ArrayList<>();
    }

    public PropertiesToolbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ArrayList<>();
    }

    public PropertiesToolbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new ArrayList<>();
    }
}
