package app.reader.action;

/**
 * A listener of the reader's search view (component.search.SearchView), set by the reader
 * (app.shelf2.ReaderCallbacks): the load-more listener: the last row of the result list asks the
 * book's full-text index for the next page of hits. The search view does the work for the reader
 * the listener was made for.
 */
public interface ReaderAction3 {
}
