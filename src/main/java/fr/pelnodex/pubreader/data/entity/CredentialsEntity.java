package fr.pelnodex.pubreader.data.entity;

import app.serialization.JsonNameAnnotation;

/**
 * Public fields carry login data and token; the expiry is a raw long.
 */
public class CredentialsEntity {

    @JsonNameAnnotation("login")
    public String username;

    @JsonNameAnnotation("password")
    public String password;

    @JsonNameAnnotation("access_token")
    public String accessToken;

    @JsonNameAnnotation("access_token_expire_date")
    public long accessTokenExpireDate;
}
