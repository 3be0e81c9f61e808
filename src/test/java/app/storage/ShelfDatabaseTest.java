/*
 * Tests the data path the app uses: back-office JSON goes through BookEntityJsonMapper into a
 * BookEntity, then into the shelf.db "books" table plus metadata rows, then back through findBook
 * and BookEntityDataMapper into a Book. Side cases cover an unparsable date, a null metadata
 * value, a fractional number and a null download limit, using the user-book mapper too. A plain
 * Application is configured as the test application.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.emoji2.text.n_2;

import app.model.Book;
import app.model.StorageType;

import fr.pelnodex.pubreader.data.entity.BookEntity;
import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.data.entity.mapper.data.BookEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.json.BookEntityJsonMapper;
import fr.pelnodex.pubreader.data.entity.mapper.json.UserBookEntityJsonMapper;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The data layer as the app joins it: back-office JSON -> BookEntity -> shelf.db -> Book. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShelfDatabaseTest {

    /**
     * "id" fills both book id and ISBN. The "level" array yields two metadata entries, giving four
     * with pages and subject, in the order level, level, pages, subject. "indexed_at" is
     * deliberately unparsable.
     */
    private static final String BOOK_JSON = "[{\"id\":\"9782091234567\",\"unique\":\"u-1\",\"title\":\"Maths 6e\","
            + "\"url_download\":\"http://127.0.0.1:8080/files/9782091234567/book.epub\",\"public\":true,"
            + "\"created_at\":\"2024-01-02T03:04:05UTC\",\"updated_at\":\"2024-02-03T04:05:06UTC\","
            + "\"indexed_at\":\"not a date\",\"metadatas\":{\"level\":[\"6e\",\"5e\"],\"pages\":3,\"subject\":\"maths\"},"
            + "\"size\":1234}]";

    @Test
    public void bookFromTheBackOfficeIsStoredAndReadBack() {
        BookEntity parsed = new ArrayList<>(new BookEntityJsonMapper().transformCollection(BOOK_JSON)).get(0);
        assertEquals("9782091234567", parsed.getBookId());
        assertEquals("9782091234567", parsed.getIsbn());
        assertTrue(parsed.isPublic());
        // An unparsable date becomes the epoch; numbers go through double.
        assertEquals(new Date(0), parsed.getLastServerIndexDate());
        assertEquals(4, parsed.getMetadatas().size());
        // Index 2 is "pages": the integer 3 comes back as "3.0".
        assertEquals("3.0", parsed.getMetadatas().get(2).getValue());

        // The JSON carries no local dates, download date or storage, so they are set here before
        // the book is stored.
        parsed.setLastLocalUpdateDate(new Date(0));
        parsed.setLastLocalIndexDate(new Date(0));
        parsed.setDownloadDate(new Date(1000));
        parsed.setStorageLocation(StorageType.LOCAL);

        ShelfDatabase shelf = new n_2(RuntimeEnvironment.getApplication(), 4).b();
        // The row and its metadata are written in two steps. findBook must join them back to four
        // entries.
        shelf.database.insert("books", null, shelf.bookMapper.toContentValues(parsed));
        shelf.insertBookMetadata(parsed);

        BookEntity stored = shelf.findBook("9782091234567");
        assertEquals("Maths 6e", stored.getTitle());
        assertEquals(parsed.getLastServerUpdateDate(), stored.getLastServerUpdateDate());
        assertEquals(StorageType.LOCAL, stored.getStorageLocation());
        assertEquals(4, stored.getMetadatas().size());
        assertEquals("level", stored.getMetadatas().get(0).getKey());
        // An unknown id gives null, not an empty entity.
        assertNull(shelf.findBook("unknown"));

        Book book = new BookEntityDataMapper().transform(stored);
        assertEquals("Maths 6e", book.title);
        assertEquals(StorageType.LOCAL, book.storageType);
    }

    @Test
    public void aNullMetadataValueIsPassedOverAndTheBookStillParses() {
        String json = BOOK_JSON.replace("\"subject\":\"maths\"", "\"subject\":null");
        // Dropping the null "subject" leaves 2 level entries plus pages, so 3, in both mappers.
        assertEquals(3, new ArrayList<>(new BookEntityJsonMapper().transformCollection(json)).get(0).getMetadatas().size());
        assertEquals(3, new ArrayList<>(new UserBookEntityJsonMapper().transformCollection(json)).get(0).getMetadatas().size());
    }

    @Test
    public void aFractionalMetadataValueAndANullDownloadLimitStillParse() {
        String json = BOOK_JSON.replace("\"pages\":3", "\"pages\":3.5")
                .replace("\"size\":1234", "\"size\":1234,\"number_downloads_limit\":null");
        UserBookEntity parsed = new ArrayList<>(new UserBookEntityJsonMapper().transformCollection(json)).get(0);
        assertEquals("3.5", parsed.getMetadatas().get(2).getValue());
        // A null limit reads as 0.
        assertEquals(0, parsed.getDownloadLimit());
    }
}
