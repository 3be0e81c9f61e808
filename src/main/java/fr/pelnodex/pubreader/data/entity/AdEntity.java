/*
 * Holds one advertisement as Gson maps it from JSON under the snake_case keys in the annotations.
 * Both timestamps are stored as whole seconds since the epoch. The Date getters and setters
 * convert between those seconds and milliseconds.
 */
package fr.pelnodex.pubreader.data.entity;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

public class AdEntity {

    @SerializedName("id")
    private String id;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("target_url")
    private String targetUrl;

    @SerializedName("duration")
    private int displayDuration;

    @SerializedName("position")
    private int position;

    /**
     * Seconds, not milliseconds; getLastUpdateDate multiplies by 1000 when building the Date.
     */
    @SerializedName("modified")
    private long lastUpdateDate;

    @SerializedName("image_modified")
    private long imageLastUpdateDate;

    public AdEntity() {

    }

    /**
     * Leaves id and position at their defaults, and needs a non-null lastUpdateDate for the
     * getTime call.
     */
    public AdEntity(final String imageUrl, final String targetUrl, final int displayDuration, final Date lastUpdateDate) {
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.displayDuration = displayDuration;
        // Integer division drops the sub-second part: 12345 ms stores 12, and getLastUpdateDate
        // then returns a Date of 12000 ms.
        this.lastUpdateDate = lastUpdateDate.getTime() / 1000;
    }

    public int getDisplayDuration() {
        return displayDuration;
    }

    public String getId() {
        return id;
    }

    public Date getImageLastUpdateDate() {
        // Uses the same seconds-to-milliseconds conversion as getLastUpdateDate, so an unset field
        // gives a Date at the epoch.
        return new Date(imageLastUpdateDate * 1000);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date getLastUpdateDate() {
        return new Date(lastUpdateDate * 1000);
    }

    public int getPosition() {
        return position;
    }

    public String getTargetUrl() {
        return targetUrl;
    }



    public void setDuration(final int displayDuration) {
        this.displayDuration = displayDuration;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setImageLastUpdateDate(final Date imageLastUpdateDate) {
        // Truncates to whole seconds in the same way as setLastUpdateDate.
        this.imageLastUpdateDate = imageLastUpdateDate.getTime() / 1000;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLastUpdateDate(final Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate.getTime() / 1000;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    public void setTargetUrl(final String targetUrl) {
        this.targetUrl = targetUrl;
    }

}
