package fr.pelnodex.pubreader.data.entity.mapper.data;

import java.util.List;

/**
 * Two-way mapper between a model type T and a stored entity type TE. The implementations shown
 * return null for a null single item and leave such items out of lists.
 */
public interface DataMapper<T, TE> {

    /**
     * Transform a TE into a T.
     */
    T transform(TE entity);

    /**
     * Transform a collection of TE into a collection of T.
     */
    List<T> transform(List<TE> entities);

    /**
     * Transform a T into a TE.
     */
    TE transformToEntity(T entity);

    /**
     * Transform a collection of T into a collection of TE.
     */
    List<TE> transformToEntities(List<T> entities);
}
