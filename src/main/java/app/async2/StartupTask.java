/*
 * Concrete CancellableTask with no extra state, keeping the default no-op onCancelled hook.
 */
package app.async2;

public final class StartupTask extends CancellableTask {
}
