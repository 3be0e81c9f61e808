/*
 * Outcomes a copy run reports: success, too little free space, or failure.
 */
package app.download2;

public enum CopyResult {
    SUCCESS,
    INSUFFICIENT_SPACE,
    FAILED
}
