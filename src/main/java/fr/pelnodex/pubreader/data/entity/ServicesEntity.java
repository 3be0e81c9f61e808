/*
 * Reads the user's notification flag from the JSON "notification" field through Gson; if that
 * field is missing, the flag stays false.
 */
package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The services a user has subscribed to.
 */
public class ServicesEntity {
    @SerializedName("notification")
    private boolean notification;

    public boolean hasNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }
}
