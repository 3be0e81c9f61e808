/*
 * Passes touches on a view to the ReaderFragment2's gesture detector.
 */
package app.reader2;

import android.view.MotionEvent;
import android.view.View;

public final class TouchForwarder implements View.OnTouchListener
{
	public final ReaderFragment2 owner;
	public TouchForwarder(final ReaderFragment2 fragment, final int mode)
	{
		super();
		this.mode = mode;
		owner = fragment;
	}
	/**
	 * With 0, the detector's result decides whether the event is consumed; any other value returns
	 * false, so the view and its parents still receive the event.
	 */
	public final int mode;
	@Override
	public final boolean onTouch(final View view, final MotionEvent event)
	{
		boolean consumed = false;
		switch (mode)
		{
			case 0:
				consumed = owner.gestureDetector.onTouchEvent(event);
				break;
			default:
			{
				// Feeds the detector but never consumes the event
				owner.gestureDetector.onTouchEvent(event);
				break;
			}
		}
		return consumed;
	}
}
