/*
 * Parses JSON collection payloads into CollectionEntity objects. A single Gson instance,
 * configured once with the shared timestamp pattern, is used both for JSON arrays and for single
 * objects.
 */
package fr.pelnodex.pubreader.data.entity.mapper.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.pelnodex.pubreader.data.entity.CollectionEntity;

import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Collection Data Mapper class.
 *
 */
public class CollectionEntityJsonMapper implements JsonMapper<CollectionEntity>
{
    private final Gson gson;

    /**
     * Constructor of the class
     */
    public CollectionEntityJsonMapper()
    {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Date fields of the entity are parsed with this pattern, where z is SimpleDateFormat's
        // time-zone letter.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        gson = gsonBuilder.create();
    }

    @Override
    public Collection<CollectionEntity> transformCollection(String data)
    {
        Collection<CollectionEntity> collectionEntityCollection;

        Type collectionEntityListType = new TypeToken<Collection<CollectionEntity>>()
        {
        }.getType();
        // Malformed JSON makes Gson throw JsonSyntaxException, and null input yields null.
        collectionEntityCollection = gson.fromJson(data, collectionEntityListType);

        return collectionEntityCollection;
    }

    @Override
    public CollectionEntity transform(String data)
    {
        CollectionEntity collectionEntity;

        Type collectionEntityType = new TypeToken<CollectionEntity>()
        {
        }.getType();
        // Fields are filled by reflection from matching JSON names; no custom adapter is
        // registered.
        collectionEntity = gson.fromJson(data, collectionEntityType);

        return collectionEntity;
    }
}
