package fr.pelnodex.pubreader.data.entity.mapper.json;

import java.util.Collection;

/**
 * Interface for data mappers.
 *
 */
public interface JsonMapper<T>
{
    /**
     * Transform json data into collection object
     *
     * @param data The JSON data
     * @return A collection of entity objects
     */
    Collection<T> transformCollection(String data);

    /**
     * Transform json data into object
     *
     * @param data The JSON data
     * @return An entity object
     */
    T transform(String data);
}
