package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The new order of a slideshow's slides (their server ids), sent to the back office.
 */
public class SlideshowSlideOrderWeb {
    /**
     * Write-only: there are no getters. The array is stored as given, not copied.
     */
    @SerializedName("order")
    private String[] order;
    @SerializedName("modification_date")
    private long modificationDate;

    public void setOrder(String[] order) {
        this.order = order;
    }

    public void setModificationDate(long modificationDate) {
        this.modificationDate = modificationDate;
    }
}
