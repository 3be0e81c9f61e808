/*
 * Converts between the app's Book model and the persisted BookEntity in both directions, one
 * object or a whole list at a time. The list methods call the single-object methods and drop any
 * null results. The single-object methods return null for null input. When an entity is read,
 * three URL fields are not copied but derived from its EPUB URL by the static helpers, which
 * resolve the EPUB's directory and append a fixed file name. Those derived fields are not written
 * back when a Book is turned into an entity.
 */
package fr.pelnodex.pubreader.data.entity.mapper.data;

import android.text.TextUtils;

import fr.pelnodex.pubreader.data.entity.BookEntity;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import app.model.Book;
import app.model.ConfigProperty;

public class BookEntityDataMapper implements DataMapper<Book, BookEntity>
{
    @Override
    public List<BookEntity> transformToEntities(List<Book> books)
    {
        // Null books in the input are skipped, so the result can be shorter than the input list.
        ArrayList<BookEntity> bookEntities = new ArrayList<>();
        for(Book book : books)
        {
            BookEntity bookEntity = transformToEntity(book);
            if (bookEntity != null)
            {
                bookEntities.add(bookEntity);
            }
        }
        return bookEntities;
    }

    @Override
    public Book transform(BookEntity entity)
    {
        // Stays null for a null entity, which is how the list version knows to skip that element.
        Book book = null;

        if(entity != null)
        {
            book = new Book(entity.getBookId());

            book.isbn = entity.getIsbn();
            book.title = entity.getTitle();
            book.creationDate = entity.getCreationDate();
            book.lastServerUpdateDate = entity.getLastServerUpdateDate();
            book.lastLocalUpdateDate = entity.getLastLocalUpdateDate();
            book.lastServerIndexDate = entity.getLastServerIndexDate();
            book.lastLocalIndexDate = entity.getLastLocalIndexDate();
            book.epubUrl = entity.getEpubUrl();
            book.epubLocalUrl = entity.getEpubLocalUrl();
            // These three fields are computed from the stored EPUB URL with the static helpers
            // below rather than read from the entity, and each is null when that URL is empty or
            // cannot be resolved.
            book.coverUrl = computeCoverUrl(entity.getEpubUrl());
            book.publisher = computeSearchIndexUrl(entity.getEpubUrl());
            book.language = computeThumbnailsUrl(entity.getEpubUrl());
            book.downloadId = entity.getDownloadId();
            book.isPublic = entity.isPublic();
            book.downloadDate = entity.getDownloadDate();
            book.storageFormatVersion = entity.getStorageFormatVersion();
            book.pageCount = entity.getSize();
            book.storageType = entity.getStorageLocation();
            book.pagesRead = entity.getWidgetId();

            // Each stored key/value pair becomes a ConfigProperty whose section is set to the id
            // of the book just built.
            for(BookEntity.Metadata metadata : entity.getMetadatas())
            {
                String key = metadata.getKey();
                String value = metadata.getValue();
                ConfigProperty property = new ConfigProperty();
                property.section = book.id;
                property.key = key;
                property.value = value;
                book.metadatas.add(property);
            }
        }
        return book;
    }

    @Override
    public BookEntity transformToEntity(Book value)
    {
        BookEntity entity = null;

        if(value != null)
        {
            entity = new BookEntity();

            entity.setBookId(value.id);
            entity.setIsbn(value.isbn);
            entity.setTitle(value.title);
            entity.setCreationDate(value.creationDate);
            entity.setLastServerUpdateDate(value.lastServerUpdateDate);
            entity.setLastLocalUpdateDate(value.lastLocalUpdateDate);
            entity.setLastServerIndexDate(value.lastServerIndexDate);
            entity.setLastLocalIndexDate(value.lastLocalIndexDate);
            entity.setEpubUrl(value.epubUrl);
            entity.setEpubLocalUrl(value.epubLocalUrl);
            entity.setDownloadId(value.downloadId);
            entity.setDownloadDate(value.downloadDate);
            entity.setIsPublic(value.isPublic);
            entity.setStorageFormatVersion(value.storageFormatVersion);
            entity.setSize(value.pageCount);
            entity.setStorageLocation(value.storageType);
            entity.setWidgetId(value.pagesRead);

            // Only key and value are handed to the entity, so the section of each ConfigProperty
            // is not stored.
            for(ConfigProperty metadata : value.metadatas)
            {
                entity.addMetadata(metadata.key, metadata.value);
            }
        }
        return entity;
    }

    @Override
    public List<Book> transform(List<BookEntity> bookEntityCollection)
    {
        // The capacity of 20 only presizes the list, which still grows past it as needed.
        List<Book> books = new ArrayList<>(20);
        Book book;
        for(BookEntity bookEntity : bookEntityCollection)
        {
            book = transform(bookEntity);
            if(book != null)
            {
                books.add(book);
            }
        }
        return books;
    }

    /**
     * Returns null for a null or empty URL, and also when parsing or URL conversion fails; the
     * exception is printed, not thrown. A relative string such as "lib/book.epub" is not absolute,
     * so toURL throws IllegalArgumentException and the result is null. For
     * "file:/lib/b/book.epub", resolving "." gives "file:/lib/b/", so the result is
     * "file:/lib/b/cover.jpg". For "file:/lib/b/", the path ends in "/", so ".." gives
     * "file:/lib/" and the result is "file:/lib/cover.jpg".
     */
    public static String computeCoverUrl(String ebookUrl)
    {
        if (TextUtils.isEmpty(ebookUrl))
        {
            return null;
        }
        String coverUrl = null;
        try
        {
            URI ebookURI = new URI(ebookUrl);
            // directory containing the EPUB
            URI loc = ebookURI.resolve(ebookURI.getPath().endsWith("/") ? ".." : ".");
            coverUrl = loc.toURL().toString() + "cover.jpg";
        }
        catch (URISyntaxException | MalformedURLException | IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        return coverUrl;
    }

    /**
     * Uses the same directory rule and failure handling as computeCoverUrl but appends
     * "search-1.db", so "file:/lib/b/book.epub" gives "file:/lib/b/search-1.db".
     */
    public static String computeSearchIndexUrl(String ebookUrl)
    {
        if (TextUtils.isEmpty(ebookUrl))
        {
            return null;
        }
        String searchIndexUrl = null;
        try
        {
            URI ebookURI = new URI(ebookUrl);
            // directory containing the EPUB
            URI loc = ebookURI.resolve(ebookURI.getPath().endsWith("/") ? ".." : ".");
            searchIndexUrl = loc.toURL().toString() + "search-1.db";
        }
        catch (URISyntaxException | MalformedURLException | IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        return searchIndexUrl;
    }

    /**
     * Uses the same directory rule and failure handling as computeCoverUrl but appends
     * "thumbnails.zip", so "file:/lib/b/book.epub" gives "file:/lib/b/thumbnails.zip".
     */
    public static String computeThumbnailsUrl(String ebookUrl)
    {
        if (TextUtils.isEmpty(ebookUrl))
        {
            return null;
        }
        String thumbnailsUrl = null;
        try
        {
            URI ebookURI = new URI(ebookUrl);
            // directory containing the EPUB
            URI loc = ebookURI.resolve(ebookURI.getPath().endsWith("/") ? ".." : ".");
            thumbnailsUrl = loc.toURL().toString() + "thumbnails.zip";
        }
        catch (URISyntaxException | MalformedURLException | IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        return thumbnailsUrl;
    }
}
