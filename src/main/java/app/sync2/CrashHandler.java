package app.sync2;

/** Gestionnaire des exceptions non capturées : les passe au gestionnaire installé avant lui. */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** The default handler that was installed before this one. */
    public final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * The body reads DEFAULT_CODE, then hands the exception on to the previous default handler.
     */
    @Override
    public final void uncaughtException(final Thread thread, final Throwable e) {
        int c = BookSyncAdapter.DEFAULT_CODE;
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
