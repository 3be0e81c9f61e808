/*
 * Once added to a Lifecycle, this observer writes the owner's start and stop events into the e_2
 * flag of the w_2 instance given to its constructor.
 */
package app.widget.lifecycle;

import androidx.appcompat.widget.w_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class WidgetVisibilityObserver implements LifecycleEventObserver {
    public final w_2 widget;

    public WidgetVisibilityObserver(w_2 widget) {
        this.widget = widget;
    }

    // Marks the widget as started while its lifecycle owner is between ON_START and ON_STOP
    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        w_2 widget = this.widget;
        // Other events, such as ON_RESUME, ON_PAUSE and ON_DESTROY, leave e_2 unchanged.
        if (event == Lifecycle.Event.ON_START) {
            widget.e_2 = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            widget.e_2 = false;
        }
    }
}
