/*
 * Turns stored UserEntity records into User models, either one at a time or as a list; the list
 * form calls the single form and skips null results. The nested services, subscription and
 * video-service objects are optional. When one is absent, its flags are left false or its fields
 * unset.
 */
package fr.pelnodex.pubreader.data.entity.mapper.data;

import android.text.TextUtils;

import fr.pelnodex.pubreader.data.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

import app.model.User;

public class UserEntityDataMapper
        implements DataMapper<User, UserEntity> {

    @Override
    public User transform(UserEntity userEntity) {
        // A null entity yields a null User.
        User user = null;
        if (userEntity != null) {
            String id = userEntity.getUserId();
            user = new User();
            user.userId = id;

            user.username = userEntity.getUsername();
            // TextUtils.isEmpty treats null and an empty string alike. When an access token is
            // present, the token goes into email, its expiry goes into lastOpenDate, and the
            // password is not copied. Without a token, only the password is copied.
            if (!TextUtils.isEmpty(userEntity.getAccessToken())) {
                user.email = userEntity.getAccessToken();
                user.lastOpenDate = userEntity.getAccessTokenExpirationDate();
            } else {
                user.password = userEntity.getPassword();
            }
            user.externalBooks = userEntity.getExternalBooks();
            user.userDemo = userEntity.isUserDemo();
            user.rne = userEntity.getRNE();
            user.profile = userEntity.getProfile();
            user.localLinkRule = userEntity.getLocalLinkRule();
            // A missing services or subscription object yields false instead of a
            // NullPointerException.
            user.enableNotifs = (userEntity.getServices() != null ? userEntity.getServices().hasNotification() : false);
            user.enableMobiDYS = (userEntity.getSubscription() != null ? userEntity.getSubscription().hasMobiDYS() : false);
            user.token = userEntity.getConsentUrl();

            user.syncKey = userEntity.getExternalId();
            user.deviceId = userEntity.getServerId();

            // serverUrl and settings stay unset when there is no video service configuration.
            if (userEntity.getVideoServiceConfig() != null) {
                user.serverUrl = userEntity.getVideoServiceConfig().getProxy();
                user.settings = userEntity.getVideoServiceConfig().getServices();
            }
        }

        return user;
    }

    @Override
    public UserEntity transformToEntity(User user) {
        return null;
    }

    @Override
    public List<User> transform(List<UserEntity> userEntityList) {
        // 20 is only the starting capacity and the list grows past it. A null input list throws in
        // the loop.
        List<User> userList = new ArrayList<>(20);
        User user;
        for (UserEntity userEntity : userEntityList) {
            user = transform(userEntity);
            if (user != null) {
                userList.add(user);
            }
        }

        return userList;
    }

    @Override
    public List<UserEntity> transformToEntities(List<User> userList) {
        return null;
    }
}
