/*
 * Consumes a long click only while the owner fragment has an open actionMode; otherwise returns
 * false so default handling runs.
 */
package app.reader2;

import android.view.View;

public final class SlideLongClickListener
  implements View.OnLongClickListener
{
  public final ReaderFragment owner;
  
  public SlideLongClickListener(ReaderFragment paramReaderFragment)
  {
    owner = paramReaderFragment;
  }
  
  @Override
  public final boolean onLongClick(View paramView)
  {
    return owner.actionMode != null;
  }
}
