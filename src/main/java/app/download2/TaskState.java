/*
 * Per-item import state, set to PENDING, then RUNNING, then SUCCESS or FAILURE.
 */
package app.download2;

public enum TaskState {
    PENDING,
    RUNNING,
    SUCCESS,
    FAILURE
}
