package app.shelf;

import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import app.model.Book;
import app.model.SyncedBook;

/**
 * Orders the shelf's books. Kinds 0 and 1 compare book ids through {@link #map} (id to book): 0 by
 * last access date, 1 by title. Kind 12 compares books by title.
 */
public final class KeyComparator implements Comparator<Object> {
    public final int kind;
    /**
     * Must be set before kinds 0 and 1 sort. An id missing from it counts as never accessed under
     * kind 0, but throws under kind 1.
     */
    public Map map;

    public KeyComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (kind) {
            case 0:
                return accessDate((Book) map.get(first)).compareTo(accessDate((Book) map.get(second)));
            case 1:
                return compareTitles((Book) map.get(first), (Book) map.get(second));
            default:
                return compareTitles((Book) first, (Book) second);
        }
    }

    private static Date accessDate(Book book) {
        Date date = book instanceof SyncedBook ? ((SyncedBook) book).lastAccessDate : null;
        // Unsynced books and books without a date count as accessed at the epoch, so they sort
        // first.
        return date != null ? date : new Date(0);
    }

    private static int compareTitles(Book first, Book second) {
        String a = first.title != null ? first.title : "";
        String b = second.title != null ? second.title : "";
        // Null titles count as empty and sort first; case is ignored, so "abc" and "ABC" tie.
        return String.CASE_INSENSITIVE_ORDER.compare(a, b);
    }
}
