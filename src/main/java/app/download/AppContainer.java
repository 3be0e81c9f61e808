/*
 * Holds app-wide services in mutable static fields that the download classes read directly, for
 * example library for findBookById and updateBook, and config. Each field starts null and must be
 * assigned before any code that reads it runs.
 */
package app.download;

import android.content.Context;

import app.annotation.AnnotationRepository;
import app.annotation.AnnotationSyncTask;
import app.annotation.ConfigStore;
import app.annotation.ReaderPrefs;
import app.annotation.ShelfDispatcher;
import app.api.ApiClient;
import app.di.AuthSession;
import reader.bridge.ReaderSession;

public abstract class AppContainer {
    public static Context appContext;
    public static ReaderSession downloadQueue;
    public static AuthSession settings;
    public static ShelfDispatcher cacheIndex;
    public static AnnotationRepository syncState;
    public static AnnotationSyncTask library;
    public static ReaderPrefs readerPrefs;
    public static ConfigStore config;
    public static ApiClient imageLoader;

    static {
        // An index-download receiver is created when the class is initialized.
        new ActionReceiver(0);
    }
}
