package app.reader.action;

/**
 * A listener of the reader's search view (component.search.SearchView), set by the reader
 * (app.shelf2.ReaderCallbacks): the result listener: a hit of the result list opens its page in
 * the reader, with the hits marked. The search view does the work for the reader the listener was
 * made for.
 */
public interface ReaderAction4 {
}
