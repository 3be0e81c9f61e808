package app.reader2;

/**
 * Marker type for the activity hosting the reader fragment.
 */
public interface ReaderHost {

}
