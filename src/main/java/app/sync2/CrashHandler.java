package app.sync2;

/** Gestionnaire des exceptions non capturées : les ignore sans autre traitement. */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The body only reads DEFAULT_CODE, and the exception is neither logged nor rethrown.
     */
    @Override
    public final void uncaughtException(final Thread thread, final Throwable e) {
        int c = BookSyncAdapter.DEFAULT_CODE;
    }
}
