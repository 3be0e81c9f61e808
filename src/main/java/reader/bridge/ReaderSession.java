/*
 * Holds the state of one reader session: the activity, the book with its opened flag, and the
 * static local-server URLs of the reader and article pages. The property getters read
 * book.container as a Readium Container, so the book's container must be set before they are
 * called.
 */
package reader.bridge;

import android.text.TextUtils;

import app.annotation.AnnotationRepository;
import app.annotation.ReaderPrefs;
import app.annotation.ShelfDispatcher;
import app.di.AuthSession;
import app.download.AppContainer;
import app.model.Book;
import app.reader3.LocalServer;

import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

import java.util.List;

import org.readium.sdk.android.Container;

public final class ReaderSession {
    public static final String TAG = "ReaderSession";
    /**
     * Built once when the class loads, from LocalServer.port as it is at that moment.
     */
    public static final String baseUrl = "http://127.0.0.1:" + LocalServer.port + "/pubreader-html/";
    public static final String readerUrl = baseUrl + "pelnodex_pubreader_reader.html";
    public static final String articleUrl = baseUrl + "pelnodex_pubreader_article.html";
    /**
     * Served as /N/readium_epubReadingSystem_inject.js after the hook that ResourceServer puts in
     * every book page: hands the reader page's navigator.epubReadingSystem to that page.
     */
    public static final String baseScript = "if (window.readium_set_epubReadingSystem && window.parent && window.parent.navigator.epubReadingSystem) {\n"
            + "window.readium_set_epubReadingSystem(window.parent.navigator.epubReadingSystem);\n}\n";

    public ShelfDispatcher annotations;
    public Book document;
    public ReaderPrefs book;
    public AuthSession navigator;
    public int pageIndex = 0;
    public LocalServer config;
    public AnnotationRepository settingsStore;
    /** Numbers the inject script URL of each served book page. */
    public int injectCounter;

    public final ReaderActivity activity;
    public boolean opened;

    public ReaderSession(ReaderActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads the book held by AppContainer.downloadQueue, not this session's book, and returns its
     * first publisher in lower case, or null when the list is empty.
     */
    public static String getPublisher() {
        List<String> publishers = ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getPublishers();
        String result = null;
        if (publishers.size() > 0) {
            result = publishers.get(0).toLowerCase();
        }
        return result;
    }

    public final String getCrossAppCode() {
        return ((Container) book.container).getDefaultPackage().getProperty("pelnodex", "crossAppCode");
    }

    /**
     * True only when teacherEdition parses as true, case ignored, and resourcesEmbeded is not
     * exactly "false". For example, teacherEdition TRUE gives true when resourcesEmbeded is
     * absent, false when it is "false", and true when it is "FALSE", since TextUtils.equals is
     * case-sensitive.
     */
    public final boolean isTeacherEditionOnly() {
        boolean result;
        String resourcesEmbeded = ((Container) this.book.container).getDefaultPackage().getProperty("pelnodex", "resourcesEmbeded");
        if (Boolean.parseBoolean(((Container) this.book.container).getDefaultPackage().getProperty("pelnodex", "teacherEdition")) &&
                !TextUtils.equals(resourcesEmbeded, "false")) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
