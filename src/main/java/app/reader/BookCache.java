package app.reader;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import fts.search.ElementRequest;
import fts.search.FtsException;
import fts.search.MatchOffset;
import fts.search.MatchResult;
import fts.search.OffsetGroup;
import fts.search.SearchHit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Two roles. Built with a path, the full-text index of one book (its search-1.db), read with the
 * platform SQLite FTS4:
 * <pre>
 * CREATE VIRTUAL TABLE documents USING fts4(idref, path, title, content);
 *     -- one row per spine item: its idref, href, title and text
 * CREATE TABLE positions(docid INTEGER, position INTEGER, cfi TEXT);
 *     -- the CFI of the element that starts at that byte of a document's content
 * </pre>
 * search(query) finds the documents, results then holds every hit, best first, and each
 * search(request) returns the next page of them. Built without arguments, the state of a
 * slideshow being shown (the slideshow, the index and the slide at that index).
 */
public final class BookCache {
    /** Hits per page of search(ElementRequest). */
    public static final int PAGE_SIZE = 20;

    /**
     * Null when built without a path; close() allows that.
     */
    public SQLiteDatabase database;
    /** Every hit of the last query, best first. */
    public ArrayList results;
    /** How many hits of results the pages have returned. */
    public int returned;

    public Object slideshow;
    public int index;
    public Object currentSlide;

    public BookCache() {
    }

    public BookCache(String path) throws FtsException {
        try {
            // Read-only: searches never change the book's index file.
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLException e) {
            throw new FtsException(e);
        }
    }

    public void close() throws FtsException {
        try {
            if (database != null) {
                // Nothing to close for a slideshow-state object.
                database.close();
            }
        } catch (SQLException e) {
            throw new FtsException(e);
        }
    }

    /** Index terms that start with the given one, most frequent first (search suggestions). */
    public List getSearchResults(String term) throws FtsException {
        ArrayList<String> terms = new ArrayList<>();
        // An empty term returns an empty list without touching the database.
        if (term.isEmpty()) {
            return terms;
        }
        try {
            // The fts4aux table lives in the temp schema, not in the book's file, and lasts for
            // this connection; IF NOT EXISTS lets later calls reuse it.
            database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS temp.terms USING fts4aux(main, documents)");
            // The default FTS4 tokenizer stores terms folded to lower case, so the prefix is
            // lowered to match them.
            String prefix = term.toLowerCase();
            try (Cursor cursor = database.rawQuery(
                    "SELECT term FROM temp.terms WHERE col = '*' AND term >= ? AND term < ? ORDER BY occurrences DESC LIMIT 10",
                    new String[]{prefix, prefix + '\uffff'})) {
                while (cursor.moveToNext()) {
                    terms.add(cursor.getString(0));
                }
            }
        } catch (SQLException e) {
            throw new FtsException(e);
        }
        return terms;
    }

    /**
     * Runs a query: returns the matching documents (by docid, their match offsets with the CFI
     * of each) and fills results with one hit per document, best first.
     */
    public ElementRequest search(String query) throws FtsException {
        ElementRequest resultSet = new ElementRequest(0);
        ArrayList<SearchHit> hits = new ArrayList<>();
        // snippet arguments: matches wrapped in <b> and </b>, "..." where text is cut, column 3
        // (content, counting from 0), about 12 tokens.
        try (Cursor cursor = database.rawQuery(
                "SELECT docid, idref, path, title, offsets(documents), snippet(documents, '<b>', '</b>', '...', 3, 12)"
                        + " FROM documents WHERE content MATCH ?", new String[]{query})) {
            while (cursor.moveToNext()) {
                MatchResult result = new MatchResult();
                result.docIndex = cursor.getInt(0);
                result.path = cursor.getString(2);
                result.title = cursor.getString(3);
                result.offsets = new LinkedHashSet<>();
                // offsets(documents) gives four integers per match: column, term, byte offset and
                // byte size. The byte offset is what cfiAt compares with positions.
                result.parseOffsets(cursor.getString(4));
                OffsetGroup group = new OffsetGroup();
                group.result = result;
                group.snippet = cursor.getString(5);
                for (MatchOffset offset : result.offsets) {
                    // One positions query per match.
                    offset.cfi = cfiAt(result.docIndex, offset.position);
                    group.add(offset);
                }
                resultSet.put(result.docIndex, result);
                // hits.size() is read before the add, so hits are numbered 0, 1, 2... in row
                // order.
                hits.add(new SearchHit(group, hits.size(), cursor.getString(1)));
            }
        } catch (SQLException e) {
            throw new FtsException(e);
        }
        // The order comes from SearchHit's natural ordering.
        Collections.sort(hits);
        // A new query replaces the old hits and restarts paging at the first one.
        results = hits;
        returned = 0;
        return resultSet;
    }

    /** The next page of the hits of the query that gave request (null before any query). */
    public ArrayList search(ElementRequest request) throws FtsException {
        if (results == null) {
            return null;
        }
        // With 45 hits the pages hold 20, 20 and 5, then empty lists.
        int end = Math.min(returned + PAGE_SIZE, results.size());
        // Copied into its own list rather than returned as a view of results.
        ArrayList page = new ArrayList(results.subList(returned, end));
        returned = end;
        return page;
    }

    /** The CFI of the last element that starts at or before that byte of the document. */
    private String cfiAt(int docid, int position) {
        try (Cursor cursor = database.rawQuery(
                "SELECT cfi FROM positions WHERE docid = ? AND position <= ? ORDER BY position DESC LIMIT 1",
                new String[]{String.valueOf(docid), String.valueOf(position)})) {
            // Null when no element starts at or before the match.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
