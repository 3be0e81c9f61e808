/*
 * Carries a slideshow's id, name, modification time and deleted flag between the app and the back
 * office through Gson; each field is bound to the JSON name in its annotation.
 */
package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A slideshow as the back office sends and receives it.
 */
public class SlideshowEntityWeb {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    /**
     * This is a long, where the stored form uses a Date; when missing from the JSON it reads as 0.
     */
    @SerializedName("modification_date")
    private long modificationDate;
    /**
     * A missing value reads as false.
     */
    @SerializedName("deleted")
    private boolean deleted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
