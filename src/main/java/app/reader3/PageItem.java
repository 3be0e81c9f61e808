package app.reader3;

/**
 * One visible page of the reader page's pagination ("openPages" entry of onPaginationChanged):
 * its index and page count inside its spine item, and that spine item's index and idref.
 */
public final class PageItem {
    /**
     * Several pages of one spine item share the same spineIndex and idRef; pageIndex tells them
     * apart.
     */
    public final int pageIndex;
    public final int pageCount;
    public final int spineIndex;
    public final String idRef;

    public PageItem(int pageIndex, int pageCount, int spineIndex, String idRef) {
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
        this.spineIndex = spineIndex;
        this.idRef = idRef;
    }
}
