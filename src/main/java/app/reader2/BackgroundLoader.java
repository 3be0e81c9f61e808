package app.reader2;

import androidx.activity.DispatchRunnable;

import callback.ClickCallback;

/**
 * Click callback that starts the load on a new thread, so the click itself returns at once.
 */
public final class BackgroundLoader
  implements ClickCallback
{
  public final ReaderFragment owner;
  
  public BackgroundLoader(ReaderFragment paramReaderFragment)
  {
    owner = paramReaderFragment;
  }
  
  @Override
  public void onClick()
  {
    new Thread(new DispatchRunnable(11, this)).start();
  }
}
