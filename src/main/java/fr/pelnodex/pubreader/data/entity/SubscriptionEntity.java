/*
 * Reads one subscription option from the JSON "mobidys" field through Gson; the Java name differs
 * only in letter case, and a missing field leaves the option false.
 */
package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The options of a user's subscription.
 */
public class SubscriptionEntity {
    @SerializedName("mobidys")
    private boolean mobiDYS;

    public boolean hasMobiDYS() {
        return mobiDYS;
    }

    public void setMobiDYS(boolean mobiDYS) {
        this.mobiDYS = mobiDYS;
    }
}
