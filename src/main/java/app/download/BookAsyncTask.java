/*
 * Runs one of four jobs in a single AsyncTask, chosen by the kind fixed at construction. Kind 0
 * searches the reader's book cache, kind 1 resets a book on the shelf to not stored behind a
 * progress dialog, kind 2 fetches and parses a remote file list over HTTP, and any other kind
 * copies a resource from the local server into a file and opens it. doInBackground does the work
 * off the UI thread and returns a result that onPostExecute, on the UI thread, casts back by the
 * same kind. owner, extra and payload carry different types per kind, so a task must be built by
 * the constructor matching its kind.
 */
package app.download;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.os.AsyncTask;

import androidx.appcompat.app.a_2;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import app.annotation.ShelfDispatcher;
import app.shelf.view.BookRepository;
import app.di.AuthSession;
import app.listener.SelectionListener;
import app.model.Book;
import app.model.DownloadStatus;
import app.model.StorageType;
import app.model.SyncedBook;
import app.reader.BookCache;
import app.reader.http.ReaderHolder;
import app.reader3.LocalServer;
import app.support.RemoteFileList;
import app.request.ReaderPageRequest;
import fts.search.ElementRequest;
import fts.search.FtsException;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderResourceActivity;
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class BookAsyncTask extends AsyncTask {
    /**
     * Selects the job in every callback; set once by a constructor.
     */
    public final int kind;
    public final Object owner;
    public final Object extra;

    /**
     * Not final because kind 1 replaces it in onPreExecute with the dialog it later dismisses;
     * otherwise it is the search query for kind 0, the SelectionListener for kind 2, and the
     * resource path for the file-copy kind.
     */
    public Object payload;

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] params) {
        switch (this.kind) {
            case 0:
                ArrayList results = new ArrayList();
                AuthSession session = (AuthSession) this.owner;
                ArrayList items = new ArrayList();
                // Search only runs while the session is loading; otherwise items stays the empty
                // list and an empty result is returned.
                if (session.loading) {
                    String searchQuery = (String) this.payload;
                    if (session.loading) {
                        items = new ArrayList();
                        try {
                            ElementRequest request = ((BookCache) session.target).search(searchQuery);
                            // The session keeps the latest search request, and the items returned
                            // are read from the session afterwards rather than from the request
                            // itself.
                            session.context = request;
                            request.toString();
                            items = session.getLibraryItems();
                        } catch (FtsException e) {
                            e.printStackTrace();
                        }
                    } else {
                        items = null;
                    }
                }
                // results is a separate list object, so the list handed to onPostExecute is not
                // the session's own.
                results.addAll(items);
                return results;
            case 1:
                ShelfDispatcher dispatcher = (ShelfDispatcher) this.owner;
                ShelfActivity activity = (ShelfActivity) dispatcher.primary;
                Book book = (Book) this.extra;
                a_2.q(a_2.N(activity, book.isbn, book.isOnSdCard()));
                ((BookRepository) dispatcher.secondary).updateDownloadStatus(book, DownloadStatus.DOWNLOAD_STATUS_UNKNOWN, 0, new Date(0L));
                if (book instanceof SyncedBook) {
                    SyncedBook syncedBook = (SyncedBook) book;
                    // A synced book's token is cleared and saved in the reader preferences before
                    // the library copy is updated.
                    syncedBook.token = "";
                    AppContainer.readerPrefs.saveUserBook(syncedBook);
                }
                // Storage type NONE marks the book as no longer stored; null is returned because
                // onPostExecute only dismisses the dialog for this kind.
                book.storageType = StorageType.NONE;
                AppContainer.library.updateBook(book);
                return null;
            case 2:
                RemoteFileList remoteFileList;
                try {
                    String url = (String) params[0];
                    // The call runs synchronously, which doInBackground allows because it is off
                    // the main thread; a network failure throws and the catch below turns it into
                    // a null result.
                    String body = new OkHttpClient().newCall(new Request.Builder().url(url).get().build()).execute().body().string();
                    remoteFileList = a_2.F(body);
                    if (remoteFileList != null) {
                        ArrayList files = new ArrayList();
                        for (String fileName : (ArrayList<String>) remoteFileList.entries) {
                            // Each bare name is prefixed with a value taken from the request URL
                            // and a slash, and the new list replaces the old entries.
                            files.add(a_2.p(url) + "/" + fileName);
                        }
                        remoteFileList.entries = files;
                        // An optional second parameter overrides the list's path; with one
                        // parameter the parsed path is kept.
                        if (params.length > 1) {
                            remoteFileList.path = (String) params[1];
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, parsing included, yields null, which onPostExecute treats as
                    // nothing to deliver.
                    remoteFileList = null;
                }
                return remoteFileList;
            default:
                // The destination file comes in through extra and the resource path through
                // payload; the local server must be listening on LocalServer.port, or the
                // connection fails and the IOException is only logged.
                File file = (File) this.extra;
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    // copy the resource served by the local server into the file
                    inputStream = new URL("http://127.0.0.1:" + LocalServer.port + "/" + ((String) this.payload)).openConnection().getInputStream();
                    outputStream = new FileOutputStream(file);
                    // Copies in 1024-byte chunks and writes only the bytes read, so a 2500-byte
                    // resource is written as 1024, 1024 and 452 bytes before read returns -1.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                    // The copy is temporary and is deleted when the JVM exits; after an
                    // IOException this line is skipped and the file is still returned.
                    file.deleteOnExit();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Each stream is closed on its own, so a failed close of the input still lets
                    // the output close; close errors are ignored.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
                return file;
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object result) {
        Object extra = this.extra;
        Object owner = this.owner;
        switch (this.kind) {
            case 0:
                List list = (List) result;
                // The count comes from the cache's own results field rather than from the returned
                // list, and stays 0 when the session is not loading or that field is null.
                int currentCount = 0;
                AuthSession session = (AuthSession) owner;
                if (session.loading) {
                    ArrayList results = (ArrayList) ((BookCache) session.target).results;
                    currentCount = results != null ? results.size() : 0;
                }
                // For kind 0, extra is a ReaderPageRequest whose owner holds the reader activity
                // and whose extra is the query text.
                ReaderPageRequest pageRequest = (ReaderPageRequest) extra;
                ReaderActivity target = (ReaderActivity) ((ReaderHolder) pageRequest.owner).activity;
                // The query, list and count are kept on the activity as well as shown, so they
                // remain there after this task is gone.
                target.lastQuery = (String) pageRequest.extra;
                target.lastResults = list;
                target.lastResultCount = currentCount;
                target.searchView.setResultList(target.lastQuery, list, currentCount);
                return;
            case 1:
                // The background result for kind 1 is always null, so the cast to Void succeeds.
                super.onPostExecute((Void) result);
                ((ProgressDialog) this.payload).dismiss();
                return;
            case 2:
                RemoteFileList remoteFileList = (RemoteFileList) result;
                // A null list from a failed fetch or parse is dropped silently; otherwise the
                // listener gets the rewritten entries together with the two lists given at
                // construction.
                if (remoteFileList != null) {
                    ((SelectionListener) this.payload).onSelected(remoteFileList.name, remoteFileList.entries, remoteFileList.path, (AbstractList) extra, (AbstractList) owner);
                    return;
                }
                return;
            default:
                File file = (File) result;
                ReaderActivity readerActivity = (ReaderActivity) owner;
                try {
                    // The viewing intent is tried first; if no activity can handle it, the reader
                    // opens the file externally instead.
                    readerActivity.startActivity(ReaderResourceActivity.createFileViewIntent(readerActivity, file));
                    return;
                } catch (ActivityNotFoundException e) {
                    int requestCode = ReaderActivity.DEFAULT_VALUE;
                    readerActivity.openExternally(file);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
        }
    }

    @Override // android.os.AsyncTask
    public void onPreExecute() {
        switch (this.kind) {
            case 1:
                super.onPreExecute();
                // Kind 1 puts a progress dialog on the shelf activity into payload; being
                // non-cancellable, it stays until onPostExecute dismisses it.
                this.payload = new ProgressDialog((ShelfActivity) ((ShelfDispatcher) this.owner).primary);
                ((ProgressDialog) this.payload).setIndeterminate(true);
                ((ProgressDialog) this.payload).setMessage("Suppression en cours...");
                ((ProgressDialog) this.payload).setCancelable(false);
                ((ProgressDialog) this.payload).show();
                return;
            // The other kinds show nothing before the background work starts.
            default:
                super.onPreExecute();
                return;
        }
    }

    /**
     * Used for kind 0 and for the file-copy kind, where payload is the query or the resource path.
     */
    public BookAsyncTask(Object owner, String payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Kind 2: the listener rides in payload, and the two lists are handed to it unchanged after
     * the fetch.
     */
    public BookAsyncTask(SelectionListener listener, AbstractList extra, AbstractList owner) {
        this.kind = 2;
        this.payload = listener;
        this.extra = extra;
        this.owner = owner;
    }

    /**
     * Kind 1: payload stays null until onPreExecute creates the dialog, so the task has to be
     * started through execute, which calls onPreExecute first.
     */
    public BookAsyncTask(ShelfDispatcher dispatcher, Book book) {
        this.kind = 1;
        this.owner = dispatcher;
        this.extra = book;
    }
}
