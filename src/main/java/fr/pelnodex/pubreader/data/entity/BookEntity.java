/*
 * Holds one catalogue book in memory: its identifiers, its title, server and local dates for its
 * content and its index, its download state and storage place, and a list of key/value metadata.
 * The getters and setters store values without checks, with two exceptions: the size is narrowed
 * to int when set, and each added metadata entry copies the book id current at the time of the
 * call. The metadata list is created once, is final, and is returned directly, so callers change
 * it in place.
 */
package fr.pelnodex.pubreader.data.entity;

import app.model.StorageType;
import java.util.ArrayList;
import java.util.Date;

/**
 * A book of the catalogue, as the back office lists it and the books table stores it.
 */
public class BookEntity {
    private String bookId;
    private String isbn;
    private String title;
    /**
     * The Date fields are stored and returned by reference, so changing a returned Date changes
     * this entity too.
     */
    private Date creationDate;
    private Date lastServerUpdateDate;
    private Date lastLocalUpdateDate;
    private Date lastServerIndexDate;
    private Date lastLocalIndexDate;
    private Date downloadDate;
    private String epubUrl;
    private String epubLocalUrl;
    /**
     * This is 0 until it is set.
     */
    private int downloadId;
    /**
     * Its setter is named setIsPublic and its getter isPublic.
     */
    private boolean isPublic;
    private int storageFormatVersion;
    private int widgetId;
    /**
     * This is held as an int even though setSize takes a long.
     */
    private int size;
    private StorageType storageLocation;
    /**
     * The list is final and created here, so it is never null; each entry keeps its own copy of
     * the book id.
     */
    private final ArrayList<Metadata> metadatas = new ArrayList<>();

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getLastServerUpdateDate() {
        return lastServerUpdateDate;
    }

    public void setLastServerUpdateDate(Date lastServerUpdateDate) {
        this.lastServerUpdateDate = lastServerUpdateDate;
    }

    public Date getLastLocalUpdateDate() {
        return lastLocalUpdateDate;
    }

    public void setLastLocalUpdateDate(Date lastLocalUpdateDate) {
        this.lastLocalUpdateDate = lastLocalUpdateDate;
    }

    public Date getLastServerIndexDate() {
        return lastServerIndexDate;
    }

    public void setLastServerIndexDate(Date lastServerIndexDate) {
        this.lastServerIndexDate = lastServerIndexDate;
    }

    public Date getLastLocalIndexDate() {
        return lastLocalIndexDate;
    }

    public void setLastLocalIndexDate(Date lastLocalIndexDate) {
        this.lastLocalIndexDate = lastLocalIndexDate;
    }

    public Date getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getEpubUrl() {
        return epubUrl;
    }

    public void setEpubUrl(String epubUrl) {
        this.epubUrl = epubUrl;
    }

    public String getEpubLocalUrl() {
        return epubLocalUrl;
    }

    public void setEpubLocalUrl(String epubLocalUrl) {
        this.epubLocalUrl = epubLocalUrl;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public int getStorageFormatVersion() {
        return storageFormatVersion;
    }

    public void setStorageFormatVersion(int storageFormatVersion) {
        this.storageFormatVersion = storageFormatVersion;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public int getSize() {
        return size;
    }

    public StorageType getStorageLocation() {
        return storageLocation;
    }

    public void setStorageLocation(StorageType storageLocation) {
        this.storageLocation = storageLocation;
    }

    /**
     * The narrowing cast keeps only the low 32 bits: values up to 2,147,483,647 are unchanged,
     * 3,000,000,000 becomes -1,294,967,296, and 4,294,967,296 becomes 0.
     */
    public void setSize(long size) {
        this.size = (int) size;
    }

    /** The metadata in the order added; one key may hold several values. */
    public ArrayList<Metadata> getMetadatas() {
        // Returns the live list rather than a copy, so anything the caller adds or removes shows
        // in this entity.
        return metadatas;
    }

    public void addMetadata(String key, String value) {
        Metadata metadata = new Metadata();
        // The book id is copied at call time, so a later setBookId does not reach entries already
        // added; set the id before adding metadata.
        metadata.setBookId(bookId);
        metadata.setKey(key);
        metadata.setValue(value);
        metadatas.add(metadata);
    }

    /** One key and value of the books_metadatas table. */
    public static class Metadata {
        /**
         * The book id ties the key/value row to its book.
         */
        private String bookId;
        private String key;
        private String value;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
