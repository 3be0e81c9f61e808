/*
 * A LinearLayout fixed to horizontal orientation. All three constructors set it, whether the view
 * is built in code or inflated from XML.
 */
package fr.pelnodex.pubreader.presentation.view.component.graphicalannot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FlyOverProperties extends LinearLayout {
    public FlyOverProperties(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public FlyOverProperties(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public FlyOverProperties(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }
}
