package fr.pelnodex.pubreader.presentation.view.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.a_2;
import androidx.emoji2.text.n_2;

import app.model.StorageType;
import app.storage.ShelfDatabase;

import backoffice.BackOfficeServer;
import backoffice.SampleData;

import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.data.entity.UserEntity;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * A sample book put on the device the way the app keeps a downloaded one: its books and
 * users_books rows (through the app's database mappers) and its files at the app's paths (the
 * epub, the extracted folder, the search index, the thumbnails folder); then opened as the shelf
 * opens it.
 */
public final class BookOnDevice {
    public static final String ISBN = SampleData.BOOKS[0];
    public static final String USER = SampleData.LOGIN;

    private static BackOfficeServer server;

    private BookOnDevice() {
    }

    /** Starts the back-office stand-in and points the app at it (call before the app is created). */
    public static BackOfficeServer startBackOffice() throws IOException {
        // Port 0 lets the system choose a free port. The base URL is read back from the running
        // server.
        server = new BackOfficeServer(SampleData.write(Files.createTempDirectory("backoffice").toFile()), 0);
        server.start();
        // The app reads its server from this property, so the property must be set before the app
        // is created.
        System.setProperty("pubreader.baseUrl", server.getBaseUrl());
        return server;
    }

    public static void stopBackOffice() {
        server.stop();
        // The property is cleared so later code doesn't keep the URL of a stopped server.
        System.clearProperty("pubreader.baseUrl");
    }

    /** Signs USER in as the app keeps it (users row, authentication preferences), then stores the book for USER. */
    public static void install(Context context) throws IOException {
        // This runs first, so late posts from an earlier test land here and not on the new rows
        // and files.
        dropLatePosts();
        UserEntity user = new UserEntity();
        user.setUserId(USER);
        user.setUsername(USER);
        ShelfDatabase users = new n_2(context, 4).b();
        // The user row is inserted only if missing, because install may run again on the same
        // database.
        if (users.findUser(USER) == null) {
            users.insertUser(user);
        }
        context.getSharedPreferences("authentication_preferences", 0).edit().putString("pref_authenticated_account_name", USER)
                .putBoolean("pref_is_authenticated", true).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("chosen_account", USER).commit();
        installBook(context, ISBN);
    }

    /** Stores a book of the sample data (SampleData.BOOKS) for USER, never opened. */
    public static void installBook(Context context, String isbn) throws IOException {
        // Only the first sample book gets its own title; any other isbn takes the second book's
        // title.
        String title = isbn.equals(SampleData.BOOKS[0]) ? "Mathématiques 6e" : "Histoire-Géographie 5e";
        UserBookEntity book = new UserBookEntity();
        book.setBookId(isbn);
        book.setIsbn(isbn);
        book.setTitle(title);
        book.setOwnerId(USER);
        Date now = new Date();
        book.setCreationDate(now);
        book.setLastServerUpdateDate(now);
        book.setLastLocalUpdateDate(now);
        book.setLastServerIndexDate(now);
        book.setLastLocalIndexDate(now);
        book.setDownloadDate(now);
        book.setExpirationDate(new Date(4102444800000L));
        // The epoch as the last-open date is how the book is stored as never opened.
        book.setLastOpenDate(new Date(0));
        book.setStorageLocation(StorageType.LOCAL);
        book.setEpubUrl("http://127.0.0.1/books/" + isbn + "/book.epub");
        ShelfDatabase shelf = new n_2(context, 4).b();
        // Old rows for this book are deleted first, so a second install replaces them instead of
        // adding duplicates.
        shelf.database.delete("users_books", "book_id=?", new String[]{isbn});
        shelf.database.delete("books", "book_id=?", new String[]{isbn});
        shelf.database.insert("books", null, shelf.bookMapper.toContentValues(book));
        shelf.database.insert("users_books", null, shelf.userBookMapper.toContentValues(book));

        byte[] epub = SampleData.epub(isbn, title);
        File epubFile = a_2.L(context, isbn, false);
        // The parent folders may not exist yet on a fresh device.
        epubFile.getParentFile().mkdirs();
        Files.write(epubFile.toPath(), epub);
        unzip(epub, a_2.O(context, isbn, false));
        unzip(SampleData.thumbnails(new Color(0x1565C0)), a_2.Q(context, isbn, false));
        SampleData.writeSearchIndex(a_2.P(context, isbn, false));
    }

    /** Starts ReaderActivity as the shelf does and waits until the book is open in it. */
    public static ActivityController<ReaderActivity> open(String idref, String cfi, String folio) throws InterruptedException {
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, readerIntent(idref, cfi, folio)).setup();
        // The test waits until the reader's fragment exists and is resumed, not just until the
        // activity is set up.
        waitFor(() -> controller.get().readerFragment != null && controller.get().readerFragment.isResumed());
        return controller;
    }

    /** The intent the shelf opens the book with. */
    public static Intent readerIntent(String idref, String cfi, String folio) {
        // Any activity that has been set up serves as the context for the paths and the intent.
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        return ReaderActivity.createIntent(shelf, ISBN, USER, a_2.L(shelf, ISBN, false).getPath(), idref, cfi, folio, "shelf", false);
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds, each of 20 ms of looper time plus a 20 ms real sleep, so about 4 s
        // of real time pass before the final assert fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A last idle runs whatever the final round posted before the condition is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Threads that an earlier test left running may still post to the main looper (the reader's
     * page refresh posts 2 s after a page change), onto views made under other shadows: those
     * posts are run now and their failures dropped, so that they don't land in this test.
     */
    private static void dropLatePosts() {
        // 30 rounds of 100 ms make 3 s, which is longer than the reader's 2 s delayed refresh.
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            } catch (InterruptedException | RuntimeException e) {
                // a late post of an earlier test
            }
        }
    }

    private static void unzip(byte[] zip, File folder) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(folder, entry.getName());
                // Entries may name files in subfolders that don't exist yet.
                file.getParentFile().mkdirs();
                // REPLACE_EXISTING lets a second install write over the files of the first.
                Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
