/*
 * Runs on a background thread to import packaged books. Each package is a zip holding
 * package.json, an epub and, if present, thumbnails.zip and search-1.db, and it is given either as
 * a File or as a document read through a content uri. For each item, doInBackground checks free
 * space and reads id, epub and updated_at from package.json. It then extracts the epub and the
 * extras and inserts or updates the book in the library. Progress is reported by publishing one
 * shared ImportTaskResult after each item. Depending on two preferences, the source package may be
 * deleted after each attempt.
 */
package app.download2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.emoji2.text.n_2;

import app.annotation.AnnotationSyncTask;
import app.document.DocumentItem;
import app.download.AppContainer;
import app.download.ReaderTask;
import app.epub.EpubFile;
import app.files.FileUtils;
import app.files.ZipEntryWriter;
import app.model.Book;
import app.model.StorageType;
import app.util3.AccountPrefs;
import app.storage.ShelfDatabase;

import fr.pelnodex.pubreader.data.entity.BookEntity;
import fr.pelnodex.pubreader.data.entity.mapper.data.BookEntityDataMapper;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public abstract class BookImportTask extends AsyncTask<EpubFile, ImportTaskResult, Void> {

    /**
     * Parses the updated_at value of package.json, and its trailing z letter reads a general time
     * zone. A parse failure throws and marks the item failed.
     */
    public final SimpleDateFormat dateFormat;
    public final Context context;

    public BookImportTask(final Context context) {
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        this.context = context;
    }


    public void onPostExecute2(final Void void2) {
        super.onPostExecute(void2);
    }


    // Imports each package in turn, publishing the result after every item.
    @Override
    public final Void doInBackground(final EpubFile[] array) {
        final ImportTaskResult importTaskResult = new ImportTaskResult();
        importTaskResult.total = 0;
        importTaskResult.items = new ArrayList();
        importTaskResult.states = new ArrayList();
        importTaskResult.errors = new ArrayList();
        importTaskResult.total = array.length;
        // Every item is registered as PENDING before any work starts. setState replaces by index
        // with ArrayList.set, which would throw for an index not yet added.
        for (int i = 0; i < array.length; ++i) {
            importTaskResult.items.add((Object)array[i]);
            importTaskResult.states.add((Object)TaskState.PENDING);
        }
        // With no items, nothing is published and the task returns at once.
        if (array.length < 1) {
            return null;
        }
        for (int j = 0; j < array.length; ++j) {
            final EpubFile epubFile = array[j];
            final boolean sdCard = epubFile.sdCard;
            importTaskResult.setState(j, TaskState.RUNNING);
            final File sourceFile = epubFile.file;
            long n;
            // The size comes from the file when there is one, and otherwise from the document. The
            // same test picks the import branch further down.
            if (sourceFile != null) {
                n = sourceFile.length();
            }
            else {
                n = epubFile.document.length();
            }
            // The space check takes kilobytes, rounded down, so a 5,000,000 byte package asks for
            // 4,882 KB. On a shortfall, extraction is skipped and neither finally block runs, so
            // the source is neither released nor deleted.
            if (!AccountPrefs.hasEnoughFreeSpace(this.context, n / 1024L, sdCard)) {
                importTaskResult.setState(j, TaskState.FAILURE);
                // Errors are appended only on failure, one per failed item. The list therefore
                // follows the failed items in order, not the item indices.
                importTaskResult.errors.add((Object)ImportFailure.UNAVAILABLE_SPACE);
            }
            else {
                final Context context = this.context;
                final SimpleDateFormat simpleDateFormat = this.dateFormat;
                final File packageFile = epubFile.file;
                // File branch: entries are looked up and extracted by name straight from the zip
                // file.
                if (packageFile != null) {
                    try {
                        epubFile.getName();
                        new Date(0L);
                        // Each missing or invalid package.json field throws. The catch below turns
                        // that into FAILURE with an UNKNOWN error.
                        if (!FileUtils.hasEntry(packageFile, "package.json")) {
                            throw new Exception("The package.json file is missing.");
                        }
                        final String s = new String(FileUtils.readPackageJson(packageFile));
                        final JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.has("id")) {
                            throw new Exception("Couldn't find the book id.");
                        }
                        final String string = jsonObject.getString("id");
                        // An id such as book42 passes, while a/b, .. or an empty id fails here.
                        if (TextUtils.isEmpty((CharSequence) string) || !isPlainName(string)) {
                            throw new Exception("Invalid book id.");
                        }
                        if (!jsonObject.has("epub")) {
                            throw new Exception("Couldn't find the epub path.");
                        }
                        final String string2 = jsonObject.getString("epub");
                        if (!jsonObject.has("updated_at")) {
                            throw new Exception("Couldn't find the last update date.");
                        }
                        final String string3 = jsonObject.getString("updated_at");
                        if (TextUtils.isEmpty((CharSequence) string)) {
                            throw new Exception("Invalid book id.");
                        }
                        // updated_at is parsed before anything is deleted or extracted, so a bad
                        // date fails the item with nothing written yet.
                        final Date parse = simpleDateFormat.parse(string3);
                        androidx.appcompat.app.a_2.N(context, string, sdCard).delete();
                        if (!FileUtils.hasEntry(packageFile, string2)) {
                            throw new Exception("Invalide package. Epub file not found.");
                        }
                        androidx.appcompat.app.a_2.L(context, string, sdCard).getParentFile().mkdirs();
                        FileUtils.extractEntry(packageFile, string2, androidx.appcompat.app.a_2.L(context, string, sdCard));
                        final File bookFile = androidx.appcompat.app.a_2.L(context, string, sdCard);
                        final File bookDir = androidx.appcompat.app.a_2.O(context, string, sdCard);
                        // The extracted epub is unpacked into the book directory; a missing result
                        // aborts the import.
                        final File copyCachedFile = new ReaderTask().copyCachedFile(bookFile, bookDir);
                        if (copyCachedFile == null || !copyCachedFile.exists()) {
                            throw new Exception("Unzip failed.");
                        }
                        if (!new FileMoveTask(context, sdCard).moveFile(bookDir, bookFile).exists()) {
                            throw new Exception("Header epub generation fail.");
                        }
                        // Thumbnails and the search database are extracted only if the zip has
                        // them. In this branch an error while extracting them still fails the
                        // whole item.
                        if (FileUtils.hasEntry(packageFile, "thumbnails.zip")) {
                            final File thumbnailsZip = androidx.appcompat.app.a_2.R(context, string, sdCard);
                            final File thumbnailsDir = androidx.appcompat.app.a_2.Q(context, string, sdCard);
                            FileUtils.extractEntry(packageFile, "thumbnails.zip", thumbnailsZip);
                            if (thumbnailsZip.exists()) {
                                new ReaderTask().copyCachedFile(thumbnailsZip, thumbnailsDir);
                            }
                        }
                        if (FileUtils.hasEntry(packageFile, "search-1.db")) {
                            FileUtils.extractEntry(packageFile, "search-1.db", androidx.appcompat.app.a_2.P(context, string, sdCard));
                        }
                        // A book already in the library keeps its other fields and only has its
                        // two dates, format version 1 and storage type refreshed. A new book gets
                        // isbn equal to the id and is inserted as a row of the books table.
                        final Book existingBook = AppContainer.library.findBookById(string);
                        if (existingBook == null) {
                            final Book book = new Book(string);
                            book.isbn = string;
                            book.lastLocalUpdateDate = parse;
                            book.lastLocalIndexDate = parse;
                            book.storageFormatVersion = 1;
                            book.storageType = (sdCard ? StorageType.SDCARD : StorageType.LOCAL);
                            final AnnotationSyncTask repository = AppContainer.library;
                            final ShelfDatabase shelfDatabase = ((n_2) repository.first).b();
                            final BookEntity entity = ((BookEntityDataMapper) repository.second).transformToEntity(book);
                            entity.getBookId();
                            final ContentValues values = shelfDatabase.bookMapper.toContentValues(entity);
                            shelfDatabase.database.insert("books", null, values);
                        }
                        else {
                            existingBook.lastLocalUpdateDate = parse;
                            existingBook.lastLocalIndexDate = parse;
                            existingBook.storageFormatVersion = 1;
                            existingBook.storageType = (sdCard ? StorageType.SDCARD : StorageType.LOCAL);
                            AppContainer.library.updateBook(existingBook);
                        }
                        // SUCCESS is set only after the library record has been written.
                        importTaskResult.setState(j, TaskState.SUCCESS);
                    }
                    catch (final Exception ex) {
                        importTaskResult.setState(j, TaskState.FAILURE);
                        importTaskResult.errors.add((Object)ImportFailure.UNKNOWN);
                    }
                    finally {
                        // Runs after success and failure alike. The source package is deleted
                        // unless the sd-card import preference is on or delete-after-import
                        // (default true) is off.
                        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        final boolean useSdCard = preferences.getBoolean("storage_use_sdcard_for_import", false);
                        final boolean deleteAfterImport = preferences.getBoolean("storage_delete_file_after_import", true);
                        if (!useSdCard && deleteAfterImport) {
                            packageFile.getAbsolutePath();
                            packageFile.delete();
                        }
                        else {
                            packageFile.getAbsolutePath();
                        }
                    }
                }
                else {
                    // Document branch: the zip is read as a stream from the content uri. That
                    // stream is closed and a new one opened before each later entry is searched.
                    final DocumentItem document = epubFile.document;
                    try {
                        try {
                            final ContentResolver contentResolver = context.getContentResolver();
                            final Uri uri = document.uri;
                            final InputStream inputStream = contentResolver.openInputStream(uri);
                            new Date(0L);
                            final ZipEntryWriter swatchClickListener = new ZipEntryWriter(1, null);
                            byte[] packageJson;
                            // The bytes of package.json are taken from the writer's value field,
                            // and only when readEntry reports the entry found.
                            if (!FileUtils.readEntry(inputStream, "package.json", swatchClickListener)) {
                                packageJson = null;
                            }
                            else {
                                packageJson = (byte[])swatchClickListener.value;
                            }
                            // A package.json that is absent or empty counts as missing.
                            if (packageJson == null || packageJson.length <= 0) {
                                throw new Exception("The package.json file is missing.");
                            }
                            final String string4 = new String(packageJson);
                            final JSONObject jsonObject2 = new JSONObject(string4);
                            if (!jsonObject2.has("id")) {
                                throw new Exception("Couldn't find the book id.");
                            }
                            final String string5 = jsonObject2.getString("id");
                            if (TextUtils.isEmpty((CharSequence) string5) || !isPlainName(string5)) {
                                throw new Exception("Invalid book id.");
                            }
                            if (!jsonObject2.has("epub")) {
                                throw new Exception("Couldn't find the epub path.");
                            }
                            final String string6 = jsonObject2.getString("epub");
                            if (!jsonObject2.has("updated_at")) {
                                throw new Exception("Couldn't find the last update date.");
                            }
                            final String string7 = jsonObject2.getString("updated_at");
                            if (TextUtils.isEmpty((CharSequence) string5)) {
                                throw new Exception("Invalid book id.");
                            }
                            final Date parse2 = simpleDateFormat.parse(string7);
                            androidx.appcompat.app.a_2.N(context, string5, sdCard).delete();
                            inputStream.close();
                            // A fresh stream is opened because the first one was used to find
                            // package.json and has been closed.
                            InputStream inputStream2 = context.getContentResolver().openInputStream(uri);
                            final File bookFile = androidx.appcompat.app.a_2.L(context, string5, sdCard);
                            bookFile.getParentFile().mkdirs();
                            if (!FileUtils.readEntry(inputStream2, string6, new ZipEntryWriter(0, bookFile))) {
                                throw new Exception("Invalide package. Epub file not found.");
                            }
                            final File bookDir = androidx.appcompat.app.a_2.O(context, string5, sdCard);
                            final File copyCachedFile2 = new ReaderTask().copyCachedFile(bookFile, bookDir);
                            if (copyCachedFile2 == null || !copyCachedFile2.exists()) {
                                throw new Exception("Unzip failed.");
                            }
                            if (!new FileMoveTask(context, sdCard).moveFile(bookDir, bookFile).exists()) {
                                throw new Exception("Header epub generation fail.");
                            }
                            // Unlike the file branch, errors with thumbnails or the search
                            // database are swallowed here, so the book still imports without them.
                            try {
                                final File thumbnailsZip = androidx.appcompat.app.a_2.R(context, string5, sdCard);
                                final File thumbnailsDir = androidx.appcompat.app.a_2.Q(context, string5, sdCard);
                                inputStream2.close();
                                inputStream2 = context.getContentResolver().openInputStream(uri);
                                if (FileUtils.readEntry(inputStream2, "thumbnails.zip", new ZipEntryWriter(0, thumbnailsZip)) && thumbnailsZip.exists()) {
                                    new ReaderTask().copyCachedFile(thumbnailsZip, thumbnailsDir);
                                }
                            }
                            catch (final Exception ex2) {}
                            try {
                                inputStream2.close();
                                inputStream2 = context.getContentResolver().openInputStream(uri);
                                FileUtils.readEntry(inputStream2, "search-1.db", new ZipEntryWriter(0, androidx.appcompat.app.a_2.P(context, string5, sdCard)));
                            }
                            catch (final Exception ex3) {}
                            final Book existingBook = AppContainer.library.findBookById(string5);
                            if (existingBook == null) {
                                final Book book2 = new Book(string5);
                                book2.isbn = string5;
                                book2.lastLocalUpdateDate = parse2;
                                book2.lastLocalIndexDate = parse2;
                                book2.storageFormatVersion = 1;
                                book2.storageType = (sdCard ? StorageType.SDCARD : StorageType.LOCAL);
                                final AnnotationSyncTask repository = AppContainer.library;
                                final ShelfDatabase shelfDatabase = ((n_2) repository.first).b();
                                final BookEntity entity = ((BookEntityDataMapper) repository.second).transformToEntity(book2);
                                entity.getBookId();
                                final ContentValues values = shelfDatabase.bookMapper.toContentValues(entity);
                                shelfDatabase.database.insert("books", null, values);
                            }
                            else {
                                existingBook.lastLocalUpdateDate = parse2;
                                existingBook.lastLocalIndexDate = parse2;
                                existingBook.storageFormatVersion = 1;
                                existingBook.storageType = (sdCard ? StorageType.SDCARD : StorageType.LOCAL);
                                AppContainer.library.updateBook(existingBook);
                            }
                            importTaskResult.setState(j, TaskState.SUCCESS);
                            inputStream2.close();
                        }
                        catch (final Exception ex) {
                            importTaskResult.setState(j, TaskState.FAILURE);
                            importTaskResult.errors.add((Object)ImportFailure.UNKNOWN);
                        }
                    }
                    finally {
                        // Uses the same preference rule as the file branch. The document is always
                        // released, and deleted only when the rule allows.
                        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        final boolean useSdCard = preferences.getBoolean("storage_use_sdcard_for_import", false);
                        final boolean deleteAfterImport = preferences.getBoolean("storage_delete_file_after_import", true);
                        if (!useSdCard && deleteAfterImport) {
                            document.release();
                            document.delete();
                        }
                        else {
                            document.release();
                        }
                    }
                }
            }
            // Published after every item, space failures included, with the same result instance
            // each time. Its lists keep changing after being handed over.
            this.publishProgress(new ImportTaskResult[] { importTaskResult });
        }
        return null;
    }

    // A book id names files and folders, so it must be a single path component.
    private static boolean isPlainName(final String name) {
        // new File(name).getName() keeps only the last path component, so a/b yields b and is
        // rejected. The names . and .. and any name with a NUL character are rejected outright. An
        // empty name would pass here, but both callers reject it beforehand.
        return !".".equals(name) && !"..".equals(name) && name.indexOf('\0') < 0
                && name.equals(new File(name).getName());
    }

}
