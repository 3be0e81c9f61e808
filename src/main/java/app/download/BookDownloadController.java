/*
 * Either starts a book download after an authorisation check or serves as a media clock, depending
 * on the constructor. In download mode onSuccess receives the check's Boolean: true registers a
 * BookDownloadListener for the book and starts the download service with its id and the two flags,
 * while false asks the shelf dispatcher to fetch user details and tells both optional listeners of
 * the refusal. In clock mode the same fields are reused, with holder as the fallback clock and
 * dispatcher as an optional MediaClock that takes over when set.
 */
package app.download;

import android.content.Context;
import android.content.Intent;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.MediaClock;
import androidx.media3.exoplayer.StandaloneMediaClock;

import app.annotation.ShelfDispatcher;
import app.api.ResultListener;
import app.di.AppComponent;
import app.model.Book;
import app.util3.AccountPrefs;

import fr.pelnodex.pubreader.business.BookDownloadService;
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import java.util.HashMap;

/**
 * Serves two roles. As a ResultListener it starts a book download once authorised. As a
 * MediaClock (media3's DefaultMediaClock) it sits over either a renderer clock or a local
 * StandaloneMediaClock, depending on which constructor built it.
 */
public final class BookDownloadController implements ResultListener, MediaClock {
    /**
     * In download mode the DownloadEventListener told of failures and refusals; may be null.
     */
    public final Object listener;
    /**
     * Optional AccountPrefs hooks, which BookDownloadListener also reads when the download ends.
     */
    public Object prefsListener;
    /**
     * The Book in download mode, the StandaloneMediaClock in clock mode.
     */
    public final Object holder;
    /**
     * The ShelfDispatcher in download mode; the clock-mode constructor leaves it null.
     */
    public Object dispatcher;
    /**
     * Sent to the service, and read by BookDownloadListener to decide whether a failed download is
     * started again with the flag set.
     */
    public boolean remoteLink;
    public boolean storageSd;

    @Override // app.api.ResultListener
    public void onSuccess(Object result) {
        if (((Boolean) result).booleanValue()) {
            AppComponent appComponent = AppComponent.getInstance();
            BookDownloadListener bookDownloadListener = new BookDownloadListener(this, (Book) this.holder);
            // getClass() acts as a null check and throws if getInstance returned null.
            appComponent.getClass();
            // Registered under the same book id the service is given, before the service is
            // started.
            appComponent.addListener(((Book) this.holder).id, bookDownloadListener);
            Context context = (Context) appComponent.context;
            HashMap downloadIds = BookDownloadService.downloadIds;
            Intent intent = new Intent(context, BookDownloadService.class);
            intent.setAction("ean3133091123925.com.bordasnathan.bibliomanuels.action.ACTION_START_DOWNLOAD_BOOK");
            intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_BOOK_ID", ((Book) this.holder).id);
            intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_REMOTE_LINK", this.remoteLink);
            intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_STORAGE_SD", this.storageSd);
            // startService returns at once; the outcome arrives later through the listener
            // registered above, not here.
            context.startService(intent);
            return;
        }
        // On a false result the dispatcher fetches user details for this book on the shelf
        // activity, then each optional listener hears onUnauthorized.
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
            downloadEventListener.onDownloadFailed((Book) this.holder, 103);
        }
    }

    /**
     * Download mode; remoteLink and storageSd are forwarded to the service as intent extras.
     */
    public BookDownloadController(ShelfDispatcher shelfDispatcher, Book book, DownloadEventListener downloadEventListener, AccountPrefs prefs, boolean remoteLink, boolean storageSd) {
        this.dispatcher = shelfDispatcher;
        this.holder = book;
        this.listener = downloadEventListener;
        this.prefsListener = prefs;
        this.remoteLink = remoteLink;
        this.storageSd = storageSd;
    }

    /**
     * Clock mode has no dispatcher, and remoteLink set to true routes position queries to the
     * StandaloneMediaClock. The listener is media3's package-private PlaybackParametersListener,
     * kept untyped.
     */
    public BookDownloadController(Object streamListener, Clock fragment) {
        this.listener = streamListener;
        // The standalone clock is built on the given Clock and is the fallback for all four clock
        // methods.
        this.holder = new StandaloneMediaClock(fragment);
        this.remoteLink = true;
    }

    @Override // androidx.media3.exoplayer.MediaClock
    public PlaybackParameters getPlaybackParameters() {
        MediaClock stream = (MediaClock) this.dispatcher;
        // A dispatcher clock, when present, supplies the parameters; otherwise the standalone
        // clock does.
        return stream != null ? stream.getPlaybackParameters() : ((StandaloneMediaClock) this.holder).getPlaybackParameters();
    }

    @Override // androidx.media3.exoplayer.MediaClock
    public void setPlaybackParameters(PlaybackParameters parameters) {
        MediaClock stream = (MediaClock) this.dispatcher;
        if (stream != null) {
            stream.setPlaybackParameters(parameters);
            // The values the dispatcher clock reports after the call can differ from those
            // requested, so those are what the standalone clock is given, keeping the two in step.
            parameters = ((MediaClock) this.dispatcher).getPlaybackParameters();
        }
        ((StandaloneMediaClock) this.holder).setPlaybackParameters(parameters);
    }

    @Override // androidx.media3.exoplayer.MediaClock
    public boolean hasSkippedSilenceSinceLastCall() {
        // With remoteLink set the standalone clock answers, and it never skips silence, so false
        // is returned.
        if (this.remoteLink) {
            ((StandaloneMediaClock) this.holder).getClass();
            return false;
        }
        MediaClock stream = (MediaClock) this.dispatcher;
        // getClass() throws a NullPointerException here when remoteLink is false and no dispatcher
        // clock is set.
        stream.getClass();
        return stream.hasSkippedSilenceSinceLastCall();
    }

    @Override // androidx.media3.exoplayer.MediaClock
    public long getPositionUs() {
        if (this.remoteLink) {
            return ((StandaloneMediaClock) this.holder).getPositionUs();
        }
        MediaClock stream = (MediaClock) this.dispatcher;
        stream.getClass();
        return stream.getPositionUs();
    }
}
