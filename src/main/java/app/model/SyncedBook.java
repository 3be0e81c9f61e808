/*
 * Extends Book with per-user sync state: access time, reading progress, a remote id and token, an
 * expiry date and visibility flags.
 */
package app.model;

import java.util.Date;

/*
 * The entity-service that represents a book
 */
public final class SyncedBook extends Book {

	public Date lastAccessDate;
    public int pagesRead2;
    public int pageCount2;
    public String remoteId;
    public String token;
    public Date expiryDate;

    public boolean hidden;
    public boolean locked;
    public boolean archived;

	public SyncedBook(String id) {
        super(id);
    }

	/**
	 * A zero page count never counts as read; for example 120 of 120 pages gives true, while 0 of
	 * 0 gives false.
	 */
	public final boolean isFullyRead() {
        return pagesRead2 >= pageCount2 && pageCount2 > 0;
    }

    /**
     * Needs a non-null expiryDate; the epoch itself or an earlier date means no expiry, so only a
     * real past date returns true.
     */
    public final boolean isExpired() {
        return expiryDate.before(new Date()) && expiryDate.after(new Date(0));
    }
	
}
