/*
 * Parses JSON into UserEntity objects with a plain reflection-based Gson whose date format applies
 * to Date fields. The single-object path reassigns ids: the parsed id moves to serverId and the
 * username becomes userId. The collection path returns the entities exactly as Gson built them,
 * without that reassignment.
 */
package fr.pelnodex.pubreader.data.entity.mapper.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.pelnodex.pubreader.data.entity.UserEntity;

import java.lang.reflect.Type;
import java.util.Collection;

public class UserEntityJsonMapper implements JsonMapper<UserEntity> {
    private static final String TAG = UserEntityJsonMapper.class.getSimpleName();

    private final Gson gson;

    public UserEntityJsonMapper() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        this.gson = gsonBuilder.create();
    }

    @Override
    public UserEntity transform(String jsonString) {
        Type userEntityType = new TypeToken<UserEntity>() {
        }.getType();
        UserEntity userEntity = gson.fromJson(jsonString, userEntityType);
        // The copy has to happen before userId is overwritten. For example, an id of "42" with
        // username "reader1" gives serverId "42" and userId "reader1".
        userEntity.setServerId(userEntity.getUserId());
        userEntity.setUserId(userEntity.getUsername());
        return userEntity;
    }

    @Override
    public Collection<UserEntity> transformCollection(String jsonString) {
        Collection<UserEntity> userBookEntityCollection = null;
        Type userBookEntityCollectionType = new TypeToken<Collection<UserEntity>>() {
        }.getType();
        userBookEntityCollection = gson.fromJson(jsonString, userBookEntityCollectionType);
        return userBookEntityCollection;
    }
}
