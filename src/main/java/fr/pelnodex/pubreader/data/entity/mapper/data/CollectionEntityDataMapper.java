/*
 * Converts between BookShelf models and persisted CollectionEntity objects, copying only the id
 * and the title, which the entity keeps as its label. The single-object methods return null for
 * null input, and the list methods skip those nulls.
 */
package fr.pelnodex.pubreader.data.entity.mapper.data;

import fr.pelnodex.pubreader.data.entity.CollectionEntity;

import java.util.ArrayList;
import java.util.List;

import app.model.BookShelf;

public class CollectionEntityDataMapper implements DataMapper<BookShelf, CollectionEntity> {
    @Override
    public List<CollectionEntity> transformToEntities(List<BookShelf> bookShelves) {
        // Null shelves are skipped, so the output only has entries for the non-null inputs.
        ArrayList<CollectionEntity> collectionEntities = new ArrayList<>();
        for (BookShelf bookShelf : bookShelves) {
            CollectionEntity collectionEntity = transformToEntity(bookShelf);
            if (collectionEntity != null) {
                collectionEntities.add(collectionEntity);
            }
        }
        return collectionEntities;
    }

    @Override
    public BookShelf transform(CollectionEntity entity) {
        // Null in gives null out, and the list version below relies on that to drop the element.
        BookShelf bookShelf = null;
        if (entity != null) {
            bookShelf = new BookShelf(entity.getCollectionId());

            bookShelf.title = entity.getLabel();
        }
        return bookShelf;
    }

    @Override
    public CollectionEntity transformToEntity(BookShelf value) {
        CollectionEntity entity = null;
        if (value != null) {
            entity = new CollectionEntity();
            entity.setCollectionId(value.id);
            entity.setLabel(value.title);
        }
        return entity;
    }

    @Override
    public List<BookShelf> transform(List<CollectionEntity> collectionEntityCollection) {
        // The capacity of 20 is only an initial size; the variable named book holds a BookShelf.
        List<BookShelf> collections = new ArrayList<>(20);
        BookShelf book;
        for (CollectionEntity collectionEntity : collectionEntityCollection) {
            book = transform(collectionEntity);
            if (book != null) {
                collections.add(book);
            }
        }
        return collections;
    }
}
