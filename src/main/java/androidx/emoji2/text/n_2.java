package androidx.emoji2.text;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import app.model.StorageType;
import app.storage.ShelfDatabase;
import app.sync2.CodedSyncException;

import com.google.gson.JsonObject;

import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.data.entity.mapper.json.UserBookEntityJsonMapper;
import fr.pelnodex.pubreader.data.net.api.WebService;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The app's roles merged under this name, told apart by kind. Kind 4: the provider of the shelf
 * database, which the repositories hold and open through b(). Kind 1: the account sync worker
 * (g(Account, SyncResult)); the static h(Account, boolean) turns the account's sync on or off.
 */
public final class n_2 {
    public final int kind;
    public final Context context;
    private ShelfDatabase database;
    /** Kind 1 (the account sync worker of BookSyncAdapter): the adapter's context. */
    public Context g;
    /** Kind 1: the app's signed-in API (ApiClient.restApi), set with g. */
    public WebService.RestApi restApi;

    public n_2(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    /** The shelf database, opened on first use. */
    public synchronized ShelfDatabase b() {
        // synchronized so that two threads calling at once can't open two databases; later calls
        // get the same one.
        if (database == null) {
            database = new ShelfDatabase(context);
        }
        return database;
    }
    /** The sync worker: built by BookSyncAdapter, which sets g. */
    public n_2() {
        // Kind 1 has no context of its own: g and restApi are set after construction, before
        // g(Account, SyncResult) is called.
        this.kind = 1;
        this.context = null;
    }

    /**
     * Turns the automatic sync of the account's books on or off; on, a sync starts at once.
     */
    public static void h(Account account, boolean enabled) {
        // The content authority the sync adapter is registered under; both ContentResolver calls
        // must name the same one, or the request reaches no adapter.
        String authority = "ean3133091123925.com.bordasnathan.bibliomanuels";
        ContentResolver.setSyncAutomatically(account, authority, enabled);
        if (enabled) {
            Bundle extras = new Bundle();
            // MANUAL makes the framework ignore backoff and the sync settings, and EXPEDITED puts
            // the request ahead of others, so the first sync runs right away.
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(account, authority, extras);
        }
    }

    /**
     * Syncs the account's shelf: asks the back office for the signed-in user's books and stores
     * them, books and the user's rights on them, keeping what only the device knows (download
     * state, last page read). A 401 answer throws CodedSyncException (session expired), any other
     * failure IOException.
     */
    public void g(Account account, SyncResult syncResult) throws IOException {
        // The API answers on another thread. The latch makes this worker wait for that answer, and
        // answer carries it back: success fills slot 0 with the books, failure fills slot 1 with
        // the error.
        final CountDownLatch latch = new CountDownLatch(1);
        final Object[] answer = new Object[2];
        restApi.getUserDetailsWithContext("android", new Callback<JsonObject>() {
            @Override
            public void success(JsonObject user, Response response) {
                answer[0] = new UserBookEntityJsonMapper().transformCollection(user.get("books").toString());
                latch.countDown();
            }

            @Override
            public void failure(RetrofitError error) {
                answer[1] = error;
                latch.countDown();
            }
        });
        try {
            // The worker waits at most two minutes; without an answer by then, the sync counts an
            // I/O error and gives up instead of hanging.
            if (!latch.await(2, TimeUnit.MINUTES)) {
                syncResult.stats.numIoExceptions++;
                throw new IOException("No answer from the server.");
            }
        } catch (InterruptedException e) {
            // An interrupted wait is counted and reported like any other I/O failure.
            syncResult.stats.numIoExceptions++;
            throw new IOException(e.getMessage());
        }
        if (answer[1] != null) {
            RetrofitError error = (RetrofitError) answer[1];
            // The API's error handler may wrap the HTTP error; its message still tells a 401.
            boolean unauthorized = error.getResponse() != null ? error.getResponse().getStatus() == 401
                    : String.valueOf(error.getMessage()).contains("Unauthorized");
            // The sync framework treats an auth error as a hard error, while an I/O error is a
            // soft error it retries later.
            if (unauthorized) {
                syncResult.stats.numAuthExceptions++;
                throw new CodedSyncException(error.getMessage());
            }
            syncResult.stats.numIoExceptions++;
            throw new IOException(error.getMessage());
        }

        // A kind-4 instance built on the adapter's context opens the shelf database; being new, it
        // opens its own ShelfDatabase on each sync.
        ShelfDatabase database = new n_2(g, 4).b();
        Collection<UserBookEntity> books = (Collection<UserBookEntity>) answer[0];
        // When the mapper gave no collection, nothing is stored and the sync ends without error.
        if (books != null) {
            for (UserBookEntity book : books) {
                // Books are stored under the account name as owner, which saveBook then uses as
                // the user key of users_books.
                book.setOwnerId(account.name);
                saveBook(database, book);
                syncResult.stats.numEntries++;
            }
        }
    }

    /**
     * Book rows are shared and keyed by book id alone; users_books rows are keyed by book id and
     * owner. Each of the two is inserted when missing and updated otherwise.
     */
    private static void saveBook(ShelfDatabase database, UserBookEntity book) {
        String[] bookArgs = {book.getBookId()};
        if (database.findBook(book.getBookId()) == null) {
            // On insert, every date the server left out becomes epoch 0 and storage becomes NONE,
            // so these columns are never null.
            Date never = new Date(0);
            if (book.getCreationDate() == null) book.setCreationDate(never);
            if (book.getLastServerUpdateDate() == null) book.setLastServerUpdateDate(never);
            if (book.getLastLocalUpdateDate() == null) book.setLastLocalUpdateDate(never);
            if (book.getLastServerIndexDate() == null) book.setLastServerIndexDate(never);
            if (book.getLastLocalIndexDate() == null) book.setLastLocalIndexDate(never);
            if (book.getDownloadDate() == null) book.setDownloadDate(never);
            if (book.getStorageLocation() == null) book.setStorageLocation(StorageType.NONE);
            database.database.insert("books", null, database.bookMapper.toContentValues(book));
            database.insertBookMetadata(book);
        } else {
            // Only what the server knows is replaced.
            ContentValues values = new ContentValues();
            values.put("book_title", book.getTitle());
            values.put("book_epub_url", book.getEpubUrl());
            // A date the answer lacks keeps the stored value instead of clearing it.
            if (book.getLastServerUpdateDate() != null) {
                values.put("book_last_server_update_date", book.getLastServerUpdateDate().getTime());
            }
            if (book.getLastServerIndexDate() != null) {
                values.put("book_last_server_index_date", book.getLastServerIndexDate().getTime());
            }
            values.put("book_public", book.isPublic());
            values.put("book_size", book.getSize());
            database.database.update("books", values, "book_id=?", bookArgs);
        }

        if (database.findUserBook(book.getBookId(), book.getOwnerId()) == null) {
            // Same rule as for books: an absent expiration or last-open date is stored as epoch 0.
            if (book.getExpirationDate() == null) book.setExpirationDate(new Date(0));
            if (book.getLastOpenDate() == null) book.setLastOpenDate(new Date(0));
            database.database.insert("users_books", null, database.userBookMapper.toContentValues(book));
        } else {
            // The association and the local download are the device's own: the answer has neither.
            ContentValues values = new ContentValues();
            // An absent expiration date leaves the stored one as it is.
            if (book.getExpirationDate() != null) {
                values.put("book_expiration_date", book.getExpirationDate().getTime());
            }
            values.put("book_number_limit", book.getDownloadLimit());
            values.put("book_number_download", book.getDownloadCount());
            values.put("book_epub_local_url", book.getEpubLocalUrl());
            values.put("book_is_offline", book.isOffline() ? 1 : 0);
            values.put("book_source_ean", book.getSourceEAN());
            String[] userBookArgs = {book.getBookId(), book.getOwnerId()};
            // COLLATE NOCASE binds only to user_id: the owner matches whatever its case, while the
            // book id must match exactly.
            database.database.update("users_books", values, "book_id=? AND user_id=? COLLATE NOCASE", userBookArgs);
        }
    }
}
