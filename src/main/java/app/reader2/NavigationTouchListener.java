/*
 * Forwards every touch on a view to the owning TocFragment2's gesture detector; the view consumes
 * the event only when the detector reports handling it.
 */
package app.reader2;

import android.view.MotionEvent;
import android.view.View;

import java.util.Objects;

public final class NavigationTouchListener implements View.OnTouchListener
{

	public final TocFragment2 owner;

	public NavigationTouchListener(final TocFragment2 owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(final View view, final MotionEvent event)
	{
		owner.getClass();
		Objects.toString(view);
		Objects.toString(event);
		return owner.gestureDetector.onTouchEvent(event);
	}
}
