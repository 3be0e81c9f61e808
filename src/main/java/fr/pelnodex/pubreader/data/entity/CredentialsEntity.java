/*
 * Carries a login, a password, an access token and the token's expiry as public fields that Gson
 * maps to and from the JSON keys in the annotations.
 */
package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;

public class CredentialsEntity {

    @SerializedName("login")
    public String username;

    @SerializedName("password")
    public String password;

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("access_token_expire_date")
    public long accessTokenExpireDate;
}
