package app.reader2;

import app.callbacks2.ClickCallback;

/**
 * Callback that starts the reload on a new thread, so the call itself returns at once.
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
  public void refresh()
  {
    new Thread(new ActionModeRunnable(this, 0)).start();
  }
}
