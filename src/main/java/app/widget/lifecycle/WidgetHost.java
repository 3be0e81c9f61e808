/*
 * Lifecycle owner that also hands out a SavedStateRegistry through getWidget.
 */
package app.widget.lifecycle;

import androidx.savedstate.SavedStateRegistry;
import androidx.lifecycle.LifecycleOwner;

public interface WidgetHost extends LifecycleOwner {
    SavedStateRegistry getWidget();
}
