/*
 * Maps a user account between JSON and Java: Gson reads and writes each field under the key named
 * in its @SerializedName. Renaming a field keeps its wire key, while changing an annotation value
 * changes that key. Besides the credentials and access token, it carries the external books, demo
 * flag, profile, link rule, last connection, services, subscription, consent URL, external and
 * server ids and the video configuration. Each accessor reads or writes its field directly, with
 * no copying and no checks. The token expiry can also be set and read as epoch milliseconds.
 */
package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;
import java.util.Date;
import java.util.List;

/**
 * A user account, as the back office describes it and the users table stores it.
 */
public class UserEntity {
    /**
     * The JSON key is "id", but in Java the field is userId, so code reaches it through getUserId
     * and setUserId.
     */
    @SerializedName("id")
    private String userId;
    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;
    @SerializedName("access_token")
    private String accessToken;
    /**
     * When the key is missing from the JSON this stays null, and getExpirationTimestamp turns null
     * into 0.
     */
    @SerializedName("access_token_expire_date")
    private Date accessTokenExpirationDate;
    /**
     * The getter and setter pass the same list instance in and out, so changes made through the
     * getter reach this entity.
     */
    @SerializedName("books_external")
    private List<String> externalBooks;
    /**
     * This is a primitive, so JSON without the "demo" key leaves it false.
     */
    @SerializedName("demo")
    private boolean userDemo;
    @SerializedName("rne")
    private String RNE;
    @SerializedName("profile")
    private String profile;
    @SerializedName("local_link_rule")
    private String localLinkRule;
    @SerializedName("last_connection")
    private Date lastConnection;
    @SerializedName("services")
    private ServicesEntity services;
    @SerializedName("subscription")
    private SubscriptionEntity subscription;
    @SerializedName("consent_url")
    private String consentUrl;
    @SerializedName("external_id")
    private String externalId;
    @SerializedName("server_id")
    private String serverId;
    @SerializedName("video")
    private VideoServiceConfigEntity videoServiceConfig;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Date getAccessTokenExpirationDate() {
        return accessTokenExpirationDate;
    }

    public List<String> getExternalBooks() {
        return externalBooks;
    }

    public void setExternalBooks(List<String> externalBooks) {
        this.externalBooks = externalBooks;
    }

    public boolean isUserDemo() {
        return userDemo;
    }

    public void setUserDemo(boolean userDemo) {
        this.userDemo = userDemo;
    }

    public String getRNE() {
        return RNE;
    }

    public void setRNE(String RNE) {
        this.RNE = RNE;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getLocalLinkRule() {
        return localLinkRule;
    }

    public void setLocalLinkRule(String localLinkRule) {
        this.localLinkRule = localLinkRule;
    }

    public Date getLastConnection() {
        return lastConnection;
    }

    public void setLastConnection(Date lastConnection) {
        this.lastConnection = lastConnection;
    }

    public ServicesEntity getServices() {
        return services;
    }

    public void setServices(ServicesEntity services) {
        this.services = services;
    }

    public SubscriptionEntity getSubscription() {
        return subscription;
    }

    public void setSubscription(SubscriptionEntity subscription) {
        this.subscription = subscription;
    }

    public String getConsentUrl() {
        return consentUrl;
    }

    public void setConsentUrl(String consentUrl) {
        this.consentUrl = consentUrl;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public VideoServiceConfigEntity getVideoServiceConfig() {
        return videoServiceConfig;
    }

    public void setVideoServiceConfig(VideoServiceConfigEntity videoServiceConfig) {
        this.videoServiceConfig = videoServiceConfig;
    }

    /**
     * Takes epoch milliseconds and always builds a new Date, so this overload can't clear the
     * expiry. Passing 0 gives the epoch itself, which getExpirationTimestamp reads back as 0, the
     * same as having no date.
     */
    public void setAccessTokenExpirationDate(long timestamp) {
        this.accessTokenExpirationDate = new Date(timestamp);
    }

    /** The token's expiry in epoch milliseconds, 0 when unknown. */
    public long getExpirationTimestamp() {
        // A date built from 1700000000000 returns 1700000000000, and a null date returns 0, so any
        // comparison with the current time treats an unset token as long past.
        return accessTokenExpirationDate != null ? accessTokenExpirationDate.getTime() : 0;
    }
}
