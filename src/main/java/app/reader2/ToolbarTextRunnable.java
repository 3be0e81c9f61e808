package app.reader2;

/**
 * Sets the host's primary text for kind 0 and the secondary text for any other kind. Post it to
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
            owner.owner.hostListener.setPrimaryText(text);
            return;

        default:
            owner.owner.hostListener.setSecondaryText(text);
            return;
        }
    }
}
