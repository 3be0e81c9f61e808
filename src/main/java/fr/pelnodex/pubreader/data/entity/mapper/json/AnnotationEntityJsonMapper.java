/*
 * Parses JSON annotation payloads into AnnotationEntity objects. A single Gson instance,
 * configured once with the shared timestamp pattern, is used both for JSON arrays and for single
 * objects.
 */
package fr.pelnodex.pubreader.data.entity.mapper.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.pelnodex.pubreader.data.entity.AnnotationEntity;

import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Annotation Data Mapper class.
 *
 */
public class AnnotationEntityJsonMapper implements JsonMapper<AnnotationEntity>
{
    private final Gson gson;

    /**
     * Constructor of the class
     */
    public AnnotationEntityJsonMapper()
    {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Date fields of the entity are parsed with this pattern. The trailing z is
        // SimpleDateFormat's time-zone letter.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        gson = gsonBuilder.create();
    }

    @Override
    public Collection<AnnotationEntity> transformCollection(String data)
    {
        Collection<AnnotationEntity> annotationEntityCollection;

        Type annotationEntityListType = new TypeToken<Collection<AnnotationEntity>>()
        {
        }.getType();
        // A malformed payload makes Gson throw JsonSyntaxException, and null input yields null.
        annotationEntityCollection = gson.fromJson(data, annotationEntityListType);

        return annotationEntityCollection;
    }

    @Override
    public AnnotationEntity transform(String data)
    {
        AnnotationEntity bookEntity;

        // The TypeToken gives the plain entity type, so Gson fills the fields by reflection using
        // the date format set in the constructor.
        Type annotationEntityType = new TypeToken<AnnotationEntity>()
        {
        }.getType();
        bookEntity = gson.fromJson(data, annotationEntityType);

        return bookEntity;
    }
}
