package app.widget.lifecycle;

import androidx.appcompat.widget.w_2;
import androidx.lifecycle.LifecycleOwner;

/**
 * A lifecycle owner that exposes its widget, so an observer can be attached to its lifecycle.
 */
public interface WidgetHost extends LifecycleOwner {
    w_2 getWidget();
}
