/*
 * Lifecycle states reported for a whole download and for each of its parts.
 */
package app.download;

public enum TaskState {
    UNKNOWN,
    PENDING,
    RUNNING,
    FAILED,
    SUCCESS
}
