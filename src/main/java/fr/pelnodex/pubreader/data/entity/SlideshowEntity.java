/*
 * Holds one stored slideshow in memory: its local and server ids, the book and user it belongs to,
 * its name, a modification date and a deleted flag. The accessors store and return values without
 * checks.
 */
package fr.pelnodex.pubreader.data.entity;

import java.util.Date;

/**
 * A slideshow of a user for one book, as the slideshows table stores it.
 */
public class SlideshowEntity {
    private String slideshowId;
    /**
     * This is kept apart from slideshowId, and neither setter touches the other.
     */
    private String serverId;
    private String bookId;
    private String userId;
    private String name;
    /**
     * This is a Date, while SlideshowEntityWeb carries a long, so converting between the two is
     * left to callers; the Date is shared by reference, not copied.
     */
    private Date modificationDate;
    private boolean deleted;

    public String getSlideshowId() {
        return slideshowId;
    }

    public void setSlideshowId(String slideshowId) {
        this.slideshowId = slideshowId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
