/*
 * A future whose outcome is set by complete, or replaced by a CancellationException on cancel,
 * after which one registered ResultCallback is notified outside the lock. Blocking get calls do
 * not simply park the thread. They create a shared semaphore holder in waiter, publish it on the
 * current thread's BookCoverAdapter queue, and run that queue's pending runnables until the
 * semaphore is released. releaseWaiters, called from complete and cancel, releases the waiter
 * semaphore and the queue semaphore of every registered queue waiting on the same holder.
 */
package app.async2;

import app.reader4.DownloadRunnable;
import net.dortavo.BookCoverAdapter;

import java.util.Collection;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class SettableFuture extends CancellableTask implements LoadFuture {
    /**
     * Created by the first blocking get; its value field holds the Semaphore that completion
     * releases, and all getters of this future share it.
     */
    public DownloadRunnable  waiter;
    public Exception       exception;
    public Object          value;
    public ResultCallback    listener;

    @Override
    public final boolean cancelInternal() {
        // Stops when the base class refused because the task had already completed, which leaves
        // the stored result untouched.
        if (!super.cancelInternal()) {
            return false;
        }

        final ResultCallback r;
        synchronized (this) {
            // Cancellation is stored as the exception, so getResult and get then throw an
            // ExecutionException wrapping this CancellationException.
            exception = new CancellationException();
            releaseWaiters();
            // The listener is taken and cleared under the lock, so it is notified at most once,
            // either here or in complete.
            r        = listener;
            listener = null;
        }

        if (r != null) {
            r.onResult(exception, value);
        }
        return true;
    }

    /**
     * A stored exception takes precedence over value and is wrapped in ExecutionException. With no
     * exception set, value is returned, which is null before completion.
     */
    public final Object getResult() throws ExecutionException {
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        return value;
    }

    public final void releaseWaiters() {
        if (this.waiter != null) {
            ((Semaphore) this.waiter.value).release();
            final WeakHashMap store = BookCoverAdapter.m_store;
            synchronized (store) {
                // Iteration holds the store's lock because WeakHashMap is not synchronized and its
                // views must not change while being iterated.
                for (BookCoverAdapter loaderThread : (Collection<BookCoverAdapter>) store.values()) {
                    if (loaderThread.waiter == this.waiter) {
                        loaderThread.semaphore.release();
                    }
                }
            }
            this.waiter = null;
        }
    }

    /**
     * Replaces any listener set earlier. If the future has already completed or been cancelled,
     * the new listener is called at once with the stored outcome instead of being kept.
     */
    public final void setCallback(ResultCallback r) {
        final ResultCallback toNotify;
        synchronized (this) {
            listener = r;
            if (completed || isCancelled()) {
                toNotify = listener;
                listener = null;
            } else {
                toNotify = null;
            }
        }

        // The callback runs without this monitor held, so it may call back into this future.
        if (toNotify != null) {
            toNotify.onResult(exception, value);
        }
    }

    @Override
    public final Object get() throws InterruptedException, ExecutionException {
        final DownloadRunnable w;
        synchronized (this) {
            // Fast path: a finished future returns or throws its outcome without touching any
            // semaphore.
            if (isCancelled() || completed) {
                return getResult();
            }
            if (waiter == null) {
                final DownloadRunnable waiter1 = (this.waiter = new DownloadRunnable(21));
                waiter1.value = new Semaphore(0);
            }
            w = waiter;
        }

        // Run queued work of the current thread while waiting for the result
        final BookCoverAdapter queue = BookCoverAdapter.forThread(Thread.currentThread());
        final DownloadRunnable previous = queue.waiter;
        // The previous waiter is restored in finally, so a nested get made by a runnable run below
        // leaves the queue as it found it.
        queue.waiter = w;
        final Semaphore queueSemaphore = queue.semaphore;
        final Semaphore waiterSemaphore = (Semaphore) w.value;
        try {
            // A permit already present means completion happened between leaving the lock and this
            // point, so no waiting is needed.
            if (!waiterSemaphore.tryAcquire()) {
                while (true) {
                    final Runnable runnable = queue.remove();
                    if (runnable == null) {
                        // Takes every available permit, at least one. With 3 pending releases it
                        // takes all 3 without blocking; with none it blocks until the next
                        // release, then checks whether that release came from completion or from
                        // queued work.
                        queueSemaphore.acquire(Math.max(1, queueSemaphore.availablePermits()));
                        if (waiterSemaphore.tryAcquire()) {
                            break;
                        }
                    } else {
                        runnable.run();
                    }
                }
            }
        } finally {
            queue.waiter = previous;
        }
        return getResult();
    }

    /**
     * Returns false only if the task was cancelled. Otherwise it stores value and exception
     * together under the lock, wakes blocked getters, and hands the outcome to the listener
     * outside the lock.
     */
    public final boolean complete(final Exception exception, final Object result) {
        final ResultCallback r;
        synchronized (this) {
            if (!markCompleted()) {
                return false;
            }
            value     = result;
            this.exception = exception;
            releaseWaiters();
            r        = listener;
            listener = null;
        }

        if (r != null) {
            r.onResult(this.exception, value);
        }
        return true;
    }

    /**
     * Links this future to task: cancelling this one cancels task, and task's cancellation shows
     * in isCancelled. The link is ignored once this future has completed.
     */
    public final Cancellable setDependency(SettableFuture task) {
        synchronized (this) {
            if (!completed) {
                dependency = task;
            }
            return this;
        }
    }

    @Override
    public final Object get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        final DownloadRunnable w;
        synchronized (this) {
            if (isCancelled() || completed) {
                return getResult();
            }

            if (waiter == null) {
                final DownloadRunnable waiter1 = (this.waiter = new DownloadRunnable(21));
                waiter1.value = new Semaphore(0);
            }
            w = waiter;
        }

        // For example, a timeout of 2 with TimeUnit.SECONDS becomes 2000 ms.
        final long timeoutMillis = TimeUnit.MILLISECONDS.convert(timeout, unit);
        final BookCoverAdapter queue = BookCoverAdapter.forThread(Thread.currentThread());
        final DownloadRunnable previous = queue.waiter;
        queue.waiter = w;
        final Semaphore queueSemaphore = queue.semaphore;
        final Semaphore waiterSemaphore = (Semaphore) w.value;
        try {
            if (!waiterSemaphore.tryAcquire()) {
                final long start = System.currentTimeMillis();
                while (true) {
                    final Runnable runnable = queue.remove();
                    if (runnable == null) {
                        // Each blocking wait may last up to the full timeoutMillis, and getting no
                        // permit in that time raises TimeoutException.
                        if (!queueSemaphore.tryAcquire(Math.max(1, queueSemaphore.availablePermits()),
                                timeoutMillis, TimeUnit.MILLISECONDS)) {
                            throw new TimeoutException();
                        }
                        if (waiterSemaphore.tryAcquire()) {
                            break;
                        }
                        // A wakeup caused by queued work rather than completion ends in
                        // TimeoutException once total time since the first wait reaches
                        // timeoutMillis, for example 2000 ms.
                        if (System.currentTimeMillis() - start >= timeoutMillis) {
                            throw new TimeoutException();
                        }
                    } else {
                        runnable.run();
                    }
                }
            }
        } finally {
            queue.waiter = previous;
        }
        return getResult();
    }
}
