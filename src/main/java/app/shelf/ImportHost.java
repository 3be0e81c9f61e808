package app.shelf;

/**
 * The activity an ImportFragment is attached to (ImportActivity), which the import task reports
 * to.
 */
public interface ImportHost {
}
