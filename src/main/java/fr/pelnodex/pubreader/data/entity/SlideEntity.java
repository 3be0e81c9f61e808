/*
 * Holds one stored slide in memory: its local id and the server's id for it, the slideshow it
 * belongs to, its name and type, the targets it points at (idref, href, url), its place in the
 * slideshow, a modification time and a deleted flag. The accessors store and return values without
 * checks or conversion.
 */
package fr.pelnodex.pubreader.data.entity;

/**
 * A slide of a slideshow, as the slides table stores it.
 */
public class SlideEntity {
    private String slideId;
    /**
     * This is kept apart from slideId, and neither setter touches the other, so each id must be
     * set on its own.
     */
    private String serverId;
    private String slideshowId;
    private String name;
    private String type;
    private String subType;
    private String idref;
    private String href;
    private String url;
    /**
     * This is an int, while the web form carries the slide's place as the string "order", so
     * converting between the two forms needs parsing.
     */
    private int position;
    /**
     * This is a long, unlike SlideshowEntity's Date, and it stays 0 until set.
     */
    private long modificationDate;
    /**
     * This is false until it is set.
     */
    private boolean deleted;

    public String getSlideId() {
        return slideId;
    }

    public void setSlideId(String slideId) {
        this.slideId = slideId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSlideshowId() {
        return slideshowId;
    }

    public void setSlideshowId(String slideshowId) {
        this.slideshowId = slideshowId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getIdref() {
        return idref;
    }

    public void setIdref(String idref) {
        this.idref = idref;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(long modificationDate) {
        this.modificationDate = modificationDate;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
