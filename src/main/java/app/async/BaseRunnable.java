package app.async;

/**
 * Runnable pour executer une tache.
 */
public abstract class BaseRunnable implements Runnable {
}
