package app.download;

import android.content.Context;
import android.content.Intent;

import app.annotation.ShelfDispatcher;
import app.api.ResultListener;
import app.common.TabSwitchListener;
import app.di.AppComponent;
import app.model.Book;
import app.prefs.AccountPrefs;
import app.stream.DownloadStream;
import app.stream.StreamBuffer;
import app.stream.StreamListener;
import app.view.ReaderFragment;

import fr.pelnodex.pubreader.business.BookDownloadService;
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import java.util.HashMap;

/**
 * Serves two roles. As a ResultListener it starts a book download once authorised. As a
 * DownloadStream it sits over either a dispatcher stream or a local StreamBuffer, depending on
 * which constructor built it.
 */
public final class BookDownloadController implements ResultListener, DownloadStream {
    public final Object listener;
    public Object prefsListener;
    public final Object holder;
    public Object dispatcher;
    public boolean remoteLink;
    public boolean storageSd;

    @Override // app.api.ResultListener
    public void onSuccess(Object result) {
        // True means the download is allowed. The listener is registered under the book id before
        // the service starts, so no service callback is missed.
        if (((Boolean) result).booleanValue()) {
            AppComponent appComponent = AppComponent.getInstance();
            BookDownloadListener bookDownloadListener = new BookDownloadListener(this, (Book) this.holder);
            appComponent.getClass();
            appComponent.addListener(((Book) this.holder).id, bookDownloadListener);
            Context context = (Context) appComponent.context;
            HashMap downloadIds = BookDownloadService.downloadIds;
            Intent intent = new Intent(context, BookDownloadService.class);
            intent.setAction("ean3133091123925.com.bordasnathan.bibliomanuels.action.ACTION_START_DOWNLOAD_BOOK");
            intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_BOOK_ID", ((Book) this.holder).id);
            intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_REMOTE_LINK", this.remoteLink);
            intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_STORAGE_SD", this.storageSd);
            context.startService(intent);
            return;
        }
        // False means unauthorised. User details are refetched and both listeners are told, each
        // only if present.
        ShelfDispatcher shelfDispatcher = (ShelfDispatcher) this.dispatcher;
        shelfDispatcher.fetchUserDetails((Book) this.holder, (ShelfActivity) shelfDispatcher.primary);
        DownloadEventListener downloadEventListener = (DownloadEventListener) this.listener;
        if (downloadEventListener != null) {
            downloadEventListener.onUnauthorized();
        }
        AccountPrefs prefs = (AccountPrefs) this.prefsListener;
        if (prefs != null) {
            prefs.onUnauthorized();
        }
    }

    @Override // app.api.ResultListener
    public void onError(int i, String message) {
        DownloadEventListener downloadEventListener = (DownloadEventListener) this.listener;
        if (downloadEventListener != null) {
            // Request errors are reported with the fixed code 103, and only to the primary
            // listener.
            downloadEventListener.onDownloadFailed((Book) this.holder, 103);
        }
    }

    public BookDownloadController(ShelfDispatcher shelfDispatcher, Book book, DownloadEventListener downloadEventListener, AccountPrefs prefs, boolean remoteLink, boolean storageSd) {
        this.dispatcher = shelfDispatcher;
        this.holder = book;
        this.listener = downloadEventListener;
        this.prefsListener = prefs;
        this.remoteLink = remoteLink;
        this.storageSd = storageSd;
    }

    /**
     * Stream mode has no dispatcher, and remoteLink set to true routes position queries to the
     * StreamBuffer.
     */
    public BookDownloadController(StreamListener streamListener, ReaderFragment fragment) {
        this.listener = streamListener;
        this.holder = new StreamBuffer(fragment);
        this.remoteLink = true;
    }

    @Override // app.stream.DownloadStream
    public TabSwitchListener getParameters() {
        DownloadStream stream = (DownloadStream) this.dispatcher;
        return stream != null ? stream.getParameters() : ((StreamBuffer) this.holder).parameters;
    }

    @Override // app.stream.DownloadStream
    public void setParameters(TabSwitchListener parameters) {
        // The buffer receives the dispatcher's parameters after they are set, or the given ones
        // when there is no dispatcher.
        DownloadStream stream = (DownloadStream) this.dispatcher;
        if (stream != null) {
            stream.setParameters(parameters);
            parameters = ((DownloadStream) this.dispatcher).getParameters();
        }
        ((StreamBuffer) this.holder).setParameters(parameters);
    }

    @Override // app.stream.DownloadStream
    public boolean hasSkipped() {
        // A buffered stream never reports a skip. Otherwise a null dispatcher fails fast with
        // NullPointerException.
        if (this.remoteLink) {
            ((StreamBuffer) this.holder).getClass();
            return false;
        }
        DownloadStream stream = (DownloadStream) this.dispatcher;
        stream.getClass();
        return stream.hasSkipped();
    }

    @Override // app.stream.DownloadStream
    public long getPosition() {
        if (this.remoteLink) {
            return ((StreamBuffer) this.holder).getPosition();
        }
        DownloadStream stream = (DownloadStream) this.dispatcher;
        stream.getClass();
        return stream.getPosition();
    }
}
