/*
 * Maps a stored user row to a UserEntity and back. fromCursor reads identity, credential and
 * profile columns from flat columns. It also rebuilds the nested services, subscription and
 * optional video-service objects, and decodes JSON text columns with Gson. toContentValues
 * reverses this, flattening the nested objects into 0/1 flags and JSON strings. A null password is
 * stored as an empty string and read back as null, so it survives a round trip.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.pelnodex.pubreader.data.entity.ServicesEntity;
import fr.pelnodex.pubreader.data.entity.SubscriptionEntity;
import fr.pelnodex.pubreader.data.entity.UserEntity;
import fr.pelnodex.pubreader.data.entity.VideoServiceConfigEntity;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UserEntityDatabaseMapper implements DatabaseMapper<UserEntity>
{
    @Override
    public UserEntity fromCursor(Cursor cursor)
    {
        UserEntity entity = new UserEntity();

        entity.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        entity.setUsername(cursor.getString(cursor.getColumnIndex("user_username")));

        String password = cursor.getString(cursor.getColumnIndex("user_password"));
        // An empty stored password becomes null, matching toContentValues, which stores "" for a
        // null password.
        entity.setPassword(TextUtils.isEmpty(password) ? null : password);

        String accessToken = cursor.getString(cursor.getColumnIndex("user_access_token"));
        // The token and its expiry are set only when a non-empty token is stored; otherwise the
        // entity keeps its default values for both.
        if (!TextUtils.isEmpty(accessToken))
        {
            entity.setAccessToken(accessToken);
            long accesTokenExpDate = cursor.getLong(cursor.getColumnIndex("user_access_token_exp"));
            entity.setAccessTokenExpirationDate(accesTokenExpDate);
        }

        // Only exactly 1 counts as true here, so a stored 2 would read as false.
        boolean userDemo = cursor.getInt(cursor.getColumnIndex("user_demo")) == 1;
        entity.setUserDemo(userDemo);

        entity.setRNE(cursor.getString(cursor.getColumnIndex("user_rne")));
        entity.setProfile(cursor.getString(cursor.getColumnIndex("profile")));

        String localLinkRule = cursor.getString(cursor.getColumnIndex("local_link_rule"));
        entity.setLocalLinkRule(localLinkRule);

        long lastConnection = cursor.getLong(cursor.getColumnIndex("last_connection"));
        // toContentValues stores 0 for a missing last connection, so that case reads back as the
        // epoch date, not null.
        entity.setLastConnection(new Date(lastConnection));

        // A ServicesEntity is always attached, even when the notification flag is off. Only that
        // flag is restored from the row.
        ServicesEntity services = new ServicesEntity();
        boolean hasNotifications = cursor.getInt(cursor.getColumnIndex("has_notifications")) == 1;
        services.setNotification(hasNotifications);
        entity.setServices(services);

        // Likewise, a SubscriptionEntity is always attached, with only the MobiDYS flag restored.
        SubscriptionEntity subscriptionEntity = new SubscriptionEntity();
        boolean hasMobiDYS = cursor.getInt(cursor.getColumnIndex("has_mobidys")) == 1;
        subscriptionEntity.setMobiDYS(hasMobiDYS);
        entity.setSubscription(subscriptionEntity);

        String consentUrl = cursor.getString(cursor.getColumnIndex("consent_url"));
        entity.setConsentUrl(consentUrl);

        String externalId = cursor.getString(cursor.getColumnIndex("external_id"));
        entity.setExternalId(externalId);

        String serverId = cursor.getString(cursor.getColumnIndex("server_id"));
        entity.setServerId(serverId);

        String videoProxy = cursor.getString(cursor.getColumnIndex("video_proxy"));
        // The video configuration exists only when a non-empty proxy is stored. A stored config
        // with an empty proxy is therefore dropped on read.
        if (!TextUtils.isEmpty(videoProxy))
        {
            VideoServiceConfigEntity videoSvc = new VideoServiceConfigEntity();
            videoSvc.setProxy(videoProxy);

            Gson gson = new Gson();
            // The anonymous TypeToken subclass captures the generic Map<String, String> type, so
            // Gson builds a typed map from the JSON object.
            Type servicesType = new TypeToken<Map<String, String>>() {}.getType();
            videoSvc.setServices((Map<String, String>) gson.fromJson(cursor.getString(cursor.getColumnIndex("video_services")), servicesType));

            entity.setVideoServiceConfig(videoSvc);
        }
        Type booksIdsType = new TypeToken<List<String>>() {}.getType();
        // books_external holds a JSON array of ids. A stored "null", which is what Gson writes for
        // a null list, reads back as null.
        entity.setExternalBooks(new Gson().fromJson(cursor.getString(cursor.getColumnIndex("books_external")), booksIdsType));

        return entity;
    }

    @Override
    public ContentValues toContentValues(UserEntity entity)
    {
        ContentValues values = new ContentValues();

        values.put("user_id", entity.getUserId());
        values.put("user_username", entity.getUsername());
        values.put("user_password", entity.getPassword() != null ? entity.getPassword() : "");

        // When there is no token, both token columns are left out of the values. An update then
        // leaves any stored token untouched instead of clearing it.
        if (!TextUtils.isEmpty(entity.getAccessToken()))
        {
            values.put("user_access_token", entity.getAccessToken());
            values.put("user_access_token_exp", entity.getExpirationTimestamp());
        }

        values.put("books_external", new Gson().toJson(entity.getExternalBooks()));

        values.put("user_demo", entity.isUserDemo() ? 1 : 0);
        values.put("user_rne", entity.getRNE());
        values.put("profile", entity.getProfile());
        values.put("local_link_rule", entity.getLocalLinkRule());

        // A null last connection is stored as 0 milliseconds.
        long lastConnection = entity.getLastConnection() != null ? entity.getLastConnection().getTime() : 0;
        values.put("last_connection", lastConnection);

        // A missing services object is stored the same as a disabled notification flag.
        values.put("has_notifications", entity.getServices() != null && entity.getServices().hasNotification() ? 1 : 0);

        values.put("has_mobidys", entity.getSubscription() != null && entity.getSubscription().hasMobiDYS() ? 1 : 0);

        values.put("consent_url", entity.getConsentUrl());

        values.put("external_id", entity.getExternalId());
        values.put("server_id", entity.getServerId());

        // The video columns are written only when a config exists, so an update with no config
        // keeps the previously stored proxy and services.
        if (entity.getVideoServiceConfig() != null)
        {
            values.put("video_proxy", entity.getVideoServiceConfig().getProxy());
            values.put("video_services", new Gson().toJson(entity.getVideoServiceConfig().getServices()));
        }

        return values;
    }
}
