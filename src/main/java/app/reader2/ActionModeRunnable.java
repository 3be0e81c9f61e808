/*
 * Runs one of two jobs for a BackgroundLoader's reader fragment, chosen by kind. Kind 0 posts a
 * ReaderUpdateRunnable of kind 0 to the UI thread, waits up to two seconds, then posts kind 1. Any
 * other kind finishes the action mode that SwipeGestureListener's long press stored on the
 * fragment.
 */
package app.reader2;

import android.view.ActionMode;

public final class ActionModeRunnable
    implements Runnable
{

    public final int kind;
    public final BackgroundLoader owner;

    public ActionModeRunnable(BackgroundLoader backgroundloader, int i)
    {
        kind = i;
        owner = backgroundloader;
    }

    @Override
    public final void run()
    {
        switch(kind)
        {
        case 0: // '\0'
            // getActivity() is checked before each post because the fragment may detach during the wait. In
            // that case the post is skipped.
            if(owner.owner.getActivity() != null)
                owner.owner.getActivity().runOnUiThread(new ReaderUpdateRunnable(this, 0));
            synchronized(this)
            {
                try
                {
                    // wait needs this object's monitor. It returns after at most 2000 ms, and an
                    // interrupt is only printed, so the second post still follows.
                    wait(2000L);
                }
                catch(InterruptedException interruptedexception)
                {
                    interruptedexception.printStackTrace();
                }
            }
            if(owner.owner.getActivity() != null)
                owner.owner.getActivity().runOnUiThread(new ReaderUpdateRunnable(this, 1));
            return;

        default:
            ActionMode actionMode = owner.owner.actionMode;
            if(actionMode != null)
                actionMode.finish();
            return;
        }
    }
}
