/*
 * Converts between the stored UserBookEntity and the app-level SyncedBook model, either one object
 * or a whole list at a time. transform copies each entity field onto a SyncedBook. It also derives
 * three sibling URLs from the epub URL through the static compute helpers, and turns each metadata
 * key/value pair into a ConfigProperty tagged with the book id. transformToEntity copies the same
 * fields back and re-adds metadata through addMetadata, but the three derived URLs are not written
 * back. The list versions call the single-object versions and drop any null result.
 */
package fr.pelnodex.pubreader.data.entity.mapper.data;

import fr.pelnodex.pubreader.data.entity.BookEntity;
import fr.pelnodex.pubreader.data.entity.UserBookEntity;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import app.model.ConfigProperty;
import app.model.SyncedBook;

public class UserBookEntityDataMapper
        implements DataMapper<SyncedBook, UserBookEntity> {

    @Override
    public SyncedBook transform(UserBookEntity userBookEntity) {
        // Stays null for a null entity, so callers get null back rather than an empty book.
        SyncedBook book = null;
        if (userBookEntity != null) {
            book = new SyncedBook(userBookEntity.getBookId());
            book.title = userBookEntity.getTitle();
            book.isbn = userBookEntity.getIsbn();
            book.remoteId = userBookEntity.getSourceEAN();

            book.creationDate = userBookEntity.getCreationDate();
            book.lastServerUpdateDate = userBookEntity.getLastServerUpdateDate();
            book.lastLocalUpdateDate = userBookEntity.getLastLocalUpdateDate();
            book.lastServerIndexDate = userBookEntity.getLastServerIndexDate();
            book.lastLocalIndexDate = userBookEntity.getLastLocalIndexDate();
            book.expiryDate = userBookEntity.getExpirationDate();

            book.epubUrl = userBookEntity.getEpubUrl();
            book.epubLocalUrl = userBookEntity.getEpubLocalUrl();
            // The cover, search-index and thumbnail URLs are derived from the epub URL instead of
            // read from stored fields. Each is null when the helper cannot build an absolute URL.
            book.coverUrl = computeCoverUrl(userBookEntity.getEpubUrl());
            // publisher receives the derived search-index URL, so code reading publisher gets that
            // URL.
            book.publisher = computeSearchIndexUrl(userBookEntity.getEpubUrl());
            // language receives the derived thumbnails URL.
            book.language = computeThumbnailsUrl(userBookEntity.getEpubUrl());
            book.owner = userBookEntity.getOwnerId();
            book.token = userBookEntity.getLastOpenPageData();
            book.lastAccessDate = userBookEntity.getLastOpenDate();
            book.locked = userBookEntity.isAssociated();

            // The download limit and count travel through pageCount2 and pagesRead2, and
            // transformToEntity maps them back the same way, so both sides must change together.
            book.pageCount2 = userBookEntity.getDownloadLimit();
            book.pagesRead2 = userBookEntity.getDownloadCount();
            book.downloadId = userBookEntity.getDownloadId();

            book.isPublic = userBookEntity.isPublic();
            book.downloadDate = userBookEntity.getDownloadDate();

            book.storageFormatVersion = userBookEntity.getStorageFormatVersion();
            // Storage location goes to storageType, size to pageCount and isDownloadLocal to
            // hidden. The reverse method uses the same pairs.
            book.storageType = userBookEntity.getStorageLocation();
            book.pageCount = userBookEntity.getSize();
            book.hidden = userBookEntity.isDownloadLocal();

            // The widget id is carried in pagesRead and the offline flag in archived.
            book.pagesRead = userBookEntity.getWidgetId();
            book.archived = userBookEntity.isOffline();

            java.util.List<BookEntity.Metadata> metadatas = userBookEntity.getMetadatas();
            // Each metadata pair becomes a separate ConfigProperty whose section is book.id, so a
            // repeated key is appended again rather than merged.
            for (BookEntity.Metadata item : metadatas) {
                String key = item.getKey();
                String value = item.getValue();
                ConfigProperty data = new ConfigProperty();
                data.section = book.id;
                data.key = key;
                data.value = value;
                book.metadatas.add(data);
            }
        }
        return book;
    }

    @Override
    public UserBookEntity transformToEntity(SyncedBook book) {
        // Null in gives null out, mirroring transform.
        UserBookEntity bookEntity = null;
        if (book != null) {
            bookEntity = new UserBookEntity();
            bookEntity.setBookId(book.id);
            bookEntity.setIsbn(book.isbn);
            bookEntity.setTitle(book.title);

            bookEntity.setCreationDate(book.creationDate);
            bookEntity.setLastServerUpdateDate(book.lastServerUpdateDate);
            bookEntity.setLastLocalUpdateDate(book.lastLocalUpdateDate);
            bookEntity.setLastServerIndexDate(book.lastServerIndexDate);
            bookEntity.setLastLocalIndexDate(book.lastLocalIndexDate);
            bookEntity.setExpirationDate(book.expiryDate);

            bookEntity.setEpubUrl(book.epubUrl);
            bookEntity.setEpubLocalUrl(book.epubLocalUrl);
            bookEntity.setOwnerId(book.owner);
            bookEntity.setLastOpenPageData(book.token);
            bookEntity.setLastOpenDate(book.lastAccessDate);
            // locked maps back to the associated flag and token to the last-open page data, the
            // same pairs transform reads.
            bookEntity.setIsAssociated(book.locked);

            bookEntity.setDownloadLimit(book.pageCount2);
            bookEntity.setDownloadCount(book.pagesRead2);
            bookEntity.setDownloadId(book.downloadId);

            bookEntity.setDownloadDate(book.downloadDate);

            bookEntity.setIsPublic(book.isPublic);

            bookEntity.setStorageFormatVersion(book.storageFormatVersion);
            bookEntity.setStorageLocation(book.storageType);
            bookEntity.setSize(book.pageCount);
            bookEntity.setIsDownloadLocal(book.hidden);
            bookEntity.setWidgetId(book.pagesRead);
            bookEntity.setOffline(book.archived);
            // remoteId becomes the source EAN, the inverse of the assignment in transform.
            bookEntity.setSourceEAN(book.remoteId);

            List<ConfigProperty> metadatas = book.metadatas;
            // Only key and value are passed on; the section set during transform is dropped.
            for (ConfigProperty item : metadatas) {
                bookEntity.addMetadata(item.key, item.value);
            }
        }

        return bookEntity;
    }

    @Override
    public List<SyncedBook> transform(List<UserBookEntity> bookEntityList) {
        List<SyncedBook> userBookList = new ArrayList<>();
        SyncedBook userBook;
        // The input list must not be null, because the for-each loop dereferences it; an empty
        // list yields an empty result. Null elements map to null and are skipped, so the result
        // can be shorter than the input.
        for (UserBookEntity userBookEntity : bookEntityList) {
            userBook = transform(userBookEntity);
            if (userBook != null) {
                userBookList.add(userBook);
            }
        }

        return userBookList;
    }

    @Override
    public List<UserBookEntity> transformToEntities(List<SyncedBook> bookList) {
        List<UserBookEntity> entities = new ArrayList<>();
        UserBookEntity entity;
        // Same contract as the list transform: a null list throws and null books are skipped.
        for (SyncedBook book : bookList) {
            entity = transformToEntity(book);
            if (entity != null) {
                entities.add(entity);
            }
        }
        return entities;
    }


    /**
     * Builds the cover image URL in the folder that holds the epub. For a path /a/b/book.epub,
     * resolving "." keeps the scheme and host with path /a/b/, giving /a/b/cover.jpg. For a path
     * ending in a slash, such as /a/b/epub/, ".." is resolved instead, which again gives /a/b/.
     * Syntax or URL errors are printed and null is returned.
     */
    public static String computeCoverUrl(String epubUrl) {
        try {
            URI epubURI = new URI(epubUrl);
            URI uri = epubURI.resolve(epubURI.getPath().endsWith("/") ? ".." : ".");
            // toURL() also throws IllegalArgumentException for a relative URI, which is caught
            // and yields null.
            String compressedFileURL = uri.toURL().toString();
            String coverURL = compressedFileURL + "cover.jpg";
            return coverURL;
        } catch (URISyntaxException | MalformedURLException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same resolution as computeCoverUrl, but appends search-1.db to name the search index file.
     */
    public static String computeSearchIndexUrl(String epubUrl) {
        try {
            URI epubURI = new URI(epubUrl);
            URI uri = epubURI.resolve(epubURI.getPath().endsWith("/") ? ".." : ".");
            String compressedFileURL = uri.toURL().toString();
            String indexFileUrl = compressedFileURL + "search-1.db";
            return indexFileUrl;
        } catch (URISyntaxException | MalformedURLException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same resolution again, appending thumbnails.zip.
     */
    public static String computeThumbnailsUrl(String epubUrl) {
        try {
            URI epubURI = new URI(epubUrl);
            URI uri = epubURI.resolve(epubURI.getPath().endsWith("/") ? ".." : ".");
            String compressedFileURL = uri.toURL().toString();
            String indexFileUrl = compressedFileURL + "thumbnails.zip";
            return indexFileUrl;
        } catch (URISyntaxException | MalformedURLException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

}
