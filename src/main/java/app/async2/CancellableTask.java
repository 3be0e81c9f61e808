/*
 * Tracks whether a unit of work was cancelled or completed. Once either flag is set, the other can
 * no longer be set. Both flags and the optional dependency are guarded by the instance lock.
 * Cancelling also cancels the dependency and runs the onCancelled hook outside the lock, while
 * completing only drops the dependency. SettableFuture builds result delivery on these
 * transitions.
 */
package app.async2;

public abstract class CancellableTask implements Cancellable {
    public boolean           cancelled;
    public boolean           completed;
    public SettableFuture dependency;

    static {
        final StartupTask associatedTask = new StartupTask();
        associatedTask.markCompleted();
    }

    public void onCancelled() {
    }

    /**
     * Returns false if the task already completed, and returns true without side effects if it was
     * already cancelled, so a second cancel never reruns onCancelled.
     */
    public boolean cancelInternal() {
        final SettableFuture r;
        synchronized (this) {
            if (completed)
                return false;
            if (cancelled)
                return true;
            cancelled  = true;
            r = dependency;
            dependency = null;
        }

        // The dependency is cancelled after this lock is released, so its own lock is never taken
        // while this one is held.
        if (r != null)
            r.cancelInternal();
        onCancelled();

        return true;
    }

    /**
     * Returns false only when the task was already cancelled.
     */
    public final boolean markCompleted() {
        synchronized (this) {
            if (cancelled) {
                return false;
            }

            if (completed) {
                return true;
            }

            completed  = true;
            dependency = null;
        }
        return true;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return cancelInternal();
    }

    public final boolean isCancelled() {
        synchronized (this) {
            // A task also reports cancelled when the future it depends on was cancelled, even if
            // its own flag is still false.
            return cancelled || dependency != null && dependency.isCancelled();
        }
    }

    public final boolean isDone() {
        return completed;
    }
}
