package app.reader.action;

/**
 * A listener of the reader's search view (component.search.SearchView), set by the reader
 * (app.shelf2.ReaderCallbacks): the search click listener: when the search is opened again, the
 * last results are shown. The search view does the work for the reader the listener was made for.
 */
public interface ReaderAction2 {
}
