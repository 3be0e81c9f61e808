package app.download2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;

import androidx.emoji2.text.n_2;

import app.download.AppContainer;
import app.model.StorageType;
import app.storage.ShelfDatabase;

import backoffice.BackOfficeServer;
import backoffice.SampleData;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.data.entity.UserEntity;
import fr.pelnodex.pubreader.data.entity.mapper.json.UserBookEntityJsonMapper;
import fr.pelnodex.pubreader.data.entity.mapper.json.UserEntityJsonMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;

/**
 * Test set-up shared by the book jobs: the back-office stand-in with the sample data, and the state
 * a sign-in of SampleData.LOGIN leaves (account, preferences, the client's credentials, the user and
 * the user's books stored through the app's mappers), so the jobs run without the shelf's sign-in.
 */
public final class ShelfFixture {
    /**
     * Shared by every test of a class, and replaced by each startServer.
     */
    public static BackOfficeServer server;
    public static File data;

    private ShelfFixture() {
    }

    /** For @BeforeClass: before the app is created, so PubReaderApp points at the stand-in. */
    public static void startServer() throws IOException {
        startServer(users -> { });
    }

    /** The same, after changing the sample users (users.json) as edit does. */
    public static void startServer(java.util.function.Consumer<JsonObject> edit) throws IOException {
        // A fresh temporary copy each time, so one class's edits to the sample users never reach
        // another.
        data = SampleData.write(Files.createTempDirectory("backoffice").toFile());
        File usersFile = new File(data, "users.json");
        // users.json is edited before the server starts, so the server answers with the edited
        // users.
        JsonObject users = JsonParser.parseString(new String(Files.readAllBytes(usersFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(users);
        Files.write(usersFile.toPath(), users.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 takes any free port; the real URL is read only after start.
        server = new BackOfficeServer(data, 0);
        server.start();
        System.setProperty("pubreader.baseUrl", server.getBaseUrl());
    }

    /** For @AfterClass. */
    public static void stopServer() {
        server.stop();
        // Cleared so an app created later does not point at a stopped server.
        System.clearProperty("pubreader.baseUrl");
    }

    /** The user's answer of GET /users/me, as the signed-in user would get it. */
    public static JsonObject userDetails() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/users/me?context=android").openConnection();
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString((SampleData.LOGIN + ":" + SampleData.PASSWORD).getBytes(StandardCharsets.UTF_8)));
        // getInputStream throws IOException on an HTTP error answer.
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** POSTs a download counter for the user, as the app does; true when the server granted it. */
    public static boolean count(String bookId, int counter) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/download-counter").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString((SampleData.LOGIN + ":" + SampleData.PASSWORD).getBytes(StandardCharsets.UTF_8)));
        // Body e.g. {"counter": 1, "books": ["<id>"]}.
        connection.getOutputStream().write(("{\"counter\": " + counter + ", \"books\": [\"" + bookId + "\"]}").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            // The answer is keyed by book id; a book absent from it throws NullPointerException.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject(bookId).get("status").getAsBoolean();
        }
    }

    /** The user's download count of a book on the server. */
    public static int downloadsCounted(String bookId) throws IOException {
        for (com.google.gson.JsonElement book : userDetails().getAsJsonArray("books")) {
            if (book.getAsJsonObject().get("id").getAsString().equals(bookId)) {
                return book.getAsJsonObject().get("number_downloads").getAsInt();
            }
        }
        // The book is not among the user's books.
        throw new AssertionError(bookId);
    }

    /**
     * Puts the book on the device as a finished download leaves it (epub, unpacked folder, index)
     * and stores it as downloaded and counted for the user.
     */
    public static void putDownloaded(Context context, String bookId) throws IOException {
        File epub = androidx.appcompat.app.a_2.L(context, bookId, false);
        epub.getParentFile().mkdirs();
        // Replaces any copy a previous test left.
        Files.copy(new File(data, "books/" + bookId + "/book.epub").toPath(), epub.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        File opf = new File(androidx.appcompat.app.a_2.O(context, bookId, false), "OEBPS/content.opf");
        opf.getParentFile().mkdirs();
        // A bare <package/> element: only the file's presence is given, with no real book content.
        Files.write(opf.toPath(), "<package/>".getBytes(StandardCharsets.UTF_8));
        // 16 zero bytes: the file exists, with no meaningful content.
        Files.write(androidx.appcompat.app.a_2.P(context, bookId, false).toPath(), new byte[16]);
        app.model.SyncedBook book = AppContainer.readerPrefs.loadUserBook(bookId, SampleData.LOGIN);
        book.locked = true;
        book.storageType = StorageType.LOCAL;
        book.storageFormatVersion = 1;
        book.downloadDate = new Date();
        // Set to the server date, so the stored copy matches the server's version.
        book.lastLocalUpdateDate = book.lastServerUpdateDate;
        // Saved to both the preferences and the library so the two agree.
        AppContainer.readerPrefs.saveUserBook(book);
        AppContainer.library.updateBook(book);
    }

    /**
     * Writes a .jdp package of a sample book: package.json {id, epub, updated_at}, the epub under
     * the given entry, and the book's thumbnails.zip and search-1.db when asked (the search indexes
     * must have been written: SampleData.writeSearchIndexes).
     */
    public static File jdp(File out, String bookId, String epubEntry, String updatedAt, boolean extras) throws IOException {
        File book = new File(data, "books/" + bookId);
        out.getParentFile().mkdirs();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(out))) {
            // package.json names the epub entry, e.g. {"id": "<id>", "epub": "content/book.epub",
            // "updated_at": "2024-09-01T08:00:00GMT"}.
            zip.putNextEntry(new java.util.zip.ZipEntry("package.json"));
            zip.write(("{\"id\": \"" + bookId + "\", \"epub\": \"" + epubEntry + "\", \"updated_at\": \"" + updatedAt + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
            // The entry name may contain folders; it must match the epub field above.
            zip.putNextEntry(new java.util.zip.ZipEntry(epubEntry));
            zip.write(Files.readAllBytes(new File(book, "book.epub").toPath()));
            if (extras) {
                // Fails with NoSuchFileException when the search indexes were not written first.
                for (String name : new String[] {"thumbnails.zip", "search-1.db"}) {
                    zip.putNextEntry(new java.util.zip.ZipEntry(name));
                    zip.write(Files.readAllBytes(new File(book, name).toPath()));
                }
            }
        }
        return out;
    }

    /** Leaves the app as a password sign-in of SampleData.LOGIN and a sync of the user's books do. */
    public static void signIn(Context context) throws IOException {
        String login = SampleData.LOGIN;
        AccountManager accounts = AccountManager.get(context);
        accounts.addAccountExplicitly(new Account(login, "ean3133091123925.com.bordasnathan.bibliomanuels"), SampleData.PASSWORD, null);
        // commit, not apply: the preferences are on disk before any job reads them.
        context.getSharedPreferences("authentication_preferences", 0).edit()
                .putString("pref_authenticated_account_name", login)
                .putString("pref_last_authenticated_account_name", login)
                .putBoolean("pref_is_authenticated", true).commit();
        AppContainer.imageLoader.userOverride = login;
        AppContainer.imageLoader.passwordOverride = SampleData.PASSWORD;
        // Cleared so a token set by an earlier test is not reused.
        AppContainer.imageLoader.tokenOverride = null;
        storeUserAndBooks();
    }

    /** The user and the user's books as an earlier sign-in and sync of SampleData.LOGIN stored them. */
    public static void storeUserAndBooks() throws IOException {
        JsonObject details = userDetails();
        ShelfDatabase database = ((n_2) AppContainer.config.primary).b();
        UserEntity user = new UserEntityJsonMapper().transform(details.toString());
        user.setLastConnection(new Date());
        // The database outlives the test's application (ConfigStore.instance): a user an earlier
        // test stored (with its access token) is replaced.
        database.database.delete("users", "user_id=? COLLATE NOCASE", new String[] {user.getUserId()});
        database.insertUser(user);
        // Every stored book is owned by the sample login.
        for (UserBookEntity book : new UserBookEntityJsonMapper().transformCollection(details.get("books").toString())) {
            book.setOwnerId(SampleData.LOGIN);
            storeBook(database, book);
        }
    }

    /** A user's book as the account sync stores a new one (missing dates at the epoch). */
    public static void storeBook(ShelfDatabase database, UserBookEntity book) {
        Date never = new Date(0);
        if (book.getCreationDate() == null) book.setCreationDate(never);
        if (book.getLastServerUpdateDate() == null) book.setLastServerUpdateDate(never);
        // Local dates, download date and storage are always reset, while server dates that were
        // given are kept: the book is stored as not on the device.
        book.setLastLocalUpdateDate(never);
        if (book.getLastServerIndexDate() == null) book.setLastServerIndexDate(never);
        book.setLastLocalIndexDate(never);
        book.setDownloadDate(never);
        book.setStorageLocation(StorageType.NONE);
        if (book.getExpirationDate() == null) book.setExpirationDate(never);
        if (book.getLastOpenDate() == null) book.setLastOpenDate(never);
        String[] bookArgs = {book.getBookId()};
        // Delete before insert, so storing the same book again never leaves two rows.
        database.database.delete("books", "book_id=?", bookArgs);
        database.database.delete("books_metadatas", "book_id=?", bookArgs);
        database.database.insert("books", null, database.bookMapper.toContentValues(book));
        database.insertBookMetadata(book);
        String[] userBookArgs = {book.getBookId(), book.getOwnerId()};
        // The user id is matched case-insensitively, as for the users table.
        database.database.delete("users_books", "book_id=? AND user_id=? COLLATE NOCASE", userBookArgs);
        database.database.insert("users_books", null, database.userBookMapper.toContentValues(book));
    }

    /** Runs the main looper (where AsyncTask results and broadcasts land) until condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // Counted in steps: the app's classes (this one too) see Robolectric's clock, which idleFor moves.
        for (long waited = 0; !condition.getAsBoolean() && waited < timeoutMs; waited += 20) {
            // idleFor moves Robolectric's clock and runs what falls due. The sleep gives the
            // download and background threads real time to progress, so 20000 ms means 1000 steps.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Runs tasks already queued by the last step before the condition is read. The result is
        // returned rather than asserted, so callers decide.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
