package app.reader2;

/**
 * Passes the nearest source href to the host for kind 0 and the nearest anchor for any other kind. Post it to
 * the UI thread, since it updates views.
 */
public final class ToolbarTextRunnable
    implements Runnable
{

    public final int kind;
    public final BackgroundLoader owner;
    public final String text;

    public ToolbarTextRunnable(BackgroundLoader backgroundloader, String s, int i)
    {
        kind = i;
        owner = backgroundloader;
        text = s;
    }

    @Override
    public final void run()
    {
        switch(kind)
        {
        case 0: // '\0'
            owner.owner.hostListener.onError(text);
            return;

        default:
            owner.owner.hostListener.onPageLoaded(text);
            return;
        }
    }
}
