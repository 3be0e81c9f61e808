package app.annotation;

import android.accounts.Account;
import android.content.Context;
import android.content.SyncResult;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.emoji2.text.n_2;

import app.di.AuthCallback;
import app.di.AuthError;
import app.di.AuthSource;
import app.download.AppContainer;

import backoffice.BackOfficeServer;
import backoffice.SampleData;

import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.readium.sdk.android.EPub3;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import reader.bridge.ReaderSession;

/**
 * A book on the device as the app keeps it, for the tests of annotations, slideshows and sync:
 * the back-office stand-in with the sample data, the user's books stored by the app's own account
 * sync worker, the .epub at a_2's path, and a reader session on it built as ReaderActivity builds
 * one (AppContainer.downloadQueue).
 */
public final class BookFixture {
    public static final String USER = SampleData.LOGIN;
    public static final String BOOK = SampleData.BOOKS[0];
    public static BackOfficeServer server;
    public static File data;

    private BookFixture() {
    }

    /** For @BeforeClass: the stand-in, and the app pointed at it before the app is created. */
    public static void startServer() throws IOException {
        // Each test class gets fresh sample data in a new temporary directory.
        data = SampleData.write(Files.createTempDirectory("backoffice").toFile());
        // Port 0 lets the system pick a free port; getBaseUrl reports the one chosen.
        server = new BackOfficeServer(data, 0);
        server.start();
        // Must be set before the application is built, so this belongs in @BeforeClass.
        System.setProperty("pubreader.baseUrl", server.getBaseUrl());
    }

    /** For @AfterClass; the book is closed too. */
    public static void stopServer() {
        server.stop();
        System.clearProperty("pubreader.baseUrl");
        // Drops the session openBook set, so the next class starts with none open.
        AppContainer.downloadQueue = null;
    }

    /**
     * Signs the API in as the sample user, stores the user's books the way the account sync does,
     * puts BOOK's .epub where the app keeps it and opens a reader session on it; returns the session.
     */
    public static ReaderSession openBook() throws Exception {
        return openBook(false);
    }

    /**
     * The same; a teacher edition (pelnodex:teacherEdition, the books whose personal space has
     * slideshows) when teacherEdition is set.
     */
    public static ReaderSession openBook(boolean teacherEdition) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The app fetches the key it encrypts credentials with when it starts.
        waitFor(() -> server.getCryptoKey().equals(app.util3.AccountPrefs.secretSalt));
        // One-element array so the callbacks can hand back a result: the account name on success,
        // the AuthError otherwise.
        Object[] signedIn = new Object[1];
        AppContainer.settings.loginWithAccount(USER, SampleData.PASSWORD, null, new AuthCallback() {
            @Override
            public void onSuccess(String accountName, String password, AuthSource authSource) {
                signedIn[0] = accountName;
            }

            @Override
            public void onError(AuthError authError) {
                signedIn[0] = authError;
            }
        });
        waitFor(() -> signedIn[0] != null);
        // Anything other than USER is the error, shown in the failure message.
        if (!USER.equals(signedIn[0])) {
            throw new AssertionError("sign-in: " + signedIn[0]);
        }
        n_2 worker = new n_2();
        worker.g = context;
        worker.restApi = AppContainer.imageLoader.restApi;
        Exception[] failure = new Exception[1];
        // Runs on its own thread while waitFor keeps turning the main looper for whatever the sync
        // posts there.
        Thread sync = new Thread(() -> {
            try {
                worker.g(new Account(USER, "ean3133091123925.com.bordasnathan.bibliomanuels"), new SyncResult());
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        sync.start();
        waitFor(() -> !sync.isAlive());
        // Rethrown here so the test fails with the sync's own exception.
        if (failure[0] != null) {
            throw failure[0];
        }

        File epub = androidx.appcompat.app.a_2.L(context, BOOK, false);
        epub.getParentFile().mkdirs();
        // The sample .epub is copied, never changed, so every test starts from the same file.
        try (ZipFile source = new ZipFile(new File(data, "books/" + BOOK + "/book.epub"));
                ZipOutputStream copy = new ZipOutputStream(new FileOutputStream(epub))) {
            // Entries are copied in source order, so an uncompressed mimetype entry stays first,
            // as EPUB requires.
            for (ZipEntry entry : Collections.list(source.entries())) {
                byte[] bytes = source.getInputStream(entry).readAllBytes();
                // A teacher edition is made by adding a meta to the package document's metadata.
                if (teacherEdition && entry.getName().endsWith(".opf")) {
                    bytes = new String(bytes, StandardCharsets.UTF_8).replace("</metadata>",
                            "<meta property=\"pelnodex:teacherEdition\">true</meta></metadata>").getBytes(StandardCharsets.UTF_8);
                }
                ZipEntry copied = new ZipEntry(entry.getName());
                // ZipOutputStream needs the size and CRC of a STORED entry before putNextEntry;
                // other entries are compressed again.
                if (entry.getMethod() == ZipEntry.STORED) {
                    copied.setMethod(ZipEntry.STORED);
                    copied.setSize(bytes.length);
                    copied.setCrc(entry.getCrc());
                }
                copy.putNextEntry(copied);
                copy.write(bytes);
            }
        }

        // The shelf database outlives a test (its helper is static): the book starts bare.
        SQLiteDatabase database = ((n_2) AppContainer.cacheIndex.primary).b().database;
        database.delete("annotations", "book_id=?", new String[] {BOOK});
        // Every slide goes, whatever its book.
        database.delete("slides", null, null);
        database.delete("slideshows", "book_id=?", new String[] {BOOK});

        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class).get();
        ReaderSession session = new ReaderSession(activity);
        session.document = AppContainer.readerPrefs.loadUserBook(BOOK, USER);
        session.settingsStore = new AnnotationRepository(9, false);
        session.settingsStore.delegate = new ArrayList<>();
        session.settingsStore.first = BOOK;
        session.settingsStore.second = USER;
        ShelfDispatcher annotations = new ShelfDispatcher();
        annotations.primary = BOOK;
        annotations.secondary = USER;
        session.annotations = annotations;
        ReaderPrefs book = new ReaderPrefs(10);
        book.basePath = androidx.appcompat.app.a_2.O(context, BOOK, false).getAbsolutePath();
        book.container = EPub3.openBook(epub.getAbsolutePath());
        session.book = book;
        session.opened = true;
        // The session tests read back through AppContainer.downloadQueue.
        AppContainer.downloadQueue = session;
        return session;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give 10 s of looper time; the real sleep lets the sync thread and
        // the server run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Checked once more, so a condition that turns true in the last round is no timeout.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
