package app.reader.action;

/**
 * A listener of the reader's search view (component.search.SearchView), set by the reader
 * (app.shelf2.ReaderCallbacks): the close listener: when the search is closed, its results and
 * the reader's last query are dropped. The search view does the work for the reader the listener
 * was made for.
 */
public interface ReaderAction {
}
