/*
 * Holds, on top of the book fields it inherits, one user's rights to a book and that user's
 * reading state: download count and limit, expiry, last open date and page data, owner id, source
 * EAN and three flags. Each accessor reads or writes its field directly with no checks, so null
 * dates and strings pass through unchanged.
 */
package fr.pelnodex.pubreader.data.entity;

import java.util.Date;

/**
 * A book as one user holds it: the book plus the user's rights and reading state (users_books).
 */
public class UserBookEntity extends BookEntity {
    private int downloadCount;
    private int downloadLimit;
    private Date expirationDate;
    private Date lastOpenDate;
    private String lastOpenPageData;
    private String ownerId;
    private String sourceEAN;
    private boolean associated;
    private boolean downloadLocal;
    private boolean offline;

    public int getDownloadCount() {
        return downloadCount;
    }

    public int getDownloadLimit() {
        return downloadLimit;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Date getLastOpenDate() {
        return lastOpenDate;
    }

    public void setLastOpenDate(Date lastOpenDate) {
        this.lastOpenDate = lastOpenDate;
    }

    public String getLastOpenPageData() {
        return lastOpenPageData;
    }

    public void setLastOpenPageData(String lastOpenPageData) {
        this.lastOpenPageData = lastOpenPageData;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getSourceEAN() {
        return sourceEAN;
    }

    public void setSourceEAN(String sourceEAN) {
        this.sourceEAN = sourceEAN;
    }

    public boolean isAssociated() {
        return associated;
    }

    public void setIsAssociated(boolean associated) {
        this.associated = associated;
    }

    public boolean isDownloadLocal() {
        return downloadLocal;
    }

    public void setIsDownloadLocal(boolean downloadLocal) {
        this.downloadLocal = downloadLocal;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Narrows the long to int by keeping its low 32 bits: 5L stays 5, but 4294967297L (2^32 + 1)
     * becomes 1, so values beyond the int range are not kept.
     */
    public void setDownloadCount(long downloadCount) {
        this.downloadCount = (int) downloadCount;
    }

    /**
     * Uses the same narrowing as setDownloadCount, so a limit above Integer.MAX_VALUE wraps:
     * 2147483648L becomes -2147483648.
     */
    public void setDownloadLimit(long downloadLimit) {
        this.downloadLimit = (int) downloadLimit;
    }
}
