/*
 * Runs several unrelated background jobs in one AsyncTask, picked by the int mode that each
 * constructor fixes: estimated download progress, library listing, search suggestions, purging
 * downloaded books, loading a video publication into a player, unpacking an archive, caching audio
 * tracks from the local server, sending an authorized HTTP request, and migrating books to a new
 * storage layout. Every override (doInBackground, onPreExecute, onProgressUpdate, onPostExecute,
 * onCancelled) switches on the same mode, so the background step and the main-thread step that
 * follows must agree on it. The two untyped fields payload and target hold a different pair of
 * objects per mode, and each branch casts them to what it expects, so a task must be built with
 * exactly that pair. Mode 8 relies on onPreExecute storing its progress dialog in target before
 * onPostExecute dismisses it.
 */
package app.download;

import app.reader.adapter.SearchResultAdapter;
import app.reader.adapter.SubtitleTrackAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.a_2;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.CaptionStyleCompat;

import app.api.ApiClient;

import app.audio.player.TrackInfo;

import app.shelf2.ReaderCallbacks;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import app.util2.AppUtils;

import app.reader2.BackgroundTask;
import app.reader2.TocItemClickListener;
import app.reader2.PlayerEventListener;
import app.reader2.TocFragment2;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.business.BookDownloadService;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;
import fr.pelnodex.pubreader.presentation.view.component.search.SearchView;

import fts.search.FtsException;

import app.listener.ListListener;

import app.model.Book;
import app.model.DownloadStatus;
import app.model.StorageType;
import app.model.SyncedBook;

import app.annotation.AnnotationRepository;
import app.annotation.ShelfDispatcher;

import app.support.FileNameHelper;
import app.support.ReaderPublication;
import app.support.SpineItem2;

import app.reader.http.ReaderHolder;

import app.reader.ReaderCallback;
import app.reader.BookCache;

import app.reader3.LocalServer;

import app.di.AuthSession;

import app.download2.FileMoveTask;

import app.shelf.view.BookRepository;

import app.files.FileUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.readium.sdk.android.Container;

import retrofit.Callback;

/**
 * With the raw AsyncTask type, params, progress and result are all Object, and each mode casts the
 * varargs array itself. execute must therefore get an array of the exact type that mode casts to:
 * Integer[] for mode 1, String[] for modes 2 and 6, Void[] for mode 3, File[] for mode 5 and
 * Book[] for the default branch.
 */
public class ReaderTask extends AsyncTask {
    /**
     * Set once in the constructor, so a task instance always takes the same branch in every
     * callback. Values without their own case in doInBackground, including 8, run the default
     * branch, which migrates books.
     */
    public final int mode;

    /**
     * First mode-specific object: the download task in mode 0, the AuthSession in modes 1 and 2,
     * the ShelfDispatcher in mode 3, the TocFragment2 in mode 4, the ListListener in mode 6, the
     * ApiClient in mode 7 and the ShelfActivity in mode 8. copyCachedFile overwrites it with the
     * destination folder.
     */
    public Object payload;
    /**
     * Second mode-specific object: the Book in mode 0, the ReaderCallbacks in mode 1, the
     * ReaderCallback in mode 2, the list of books in mode 3, the poster base string in mode 4, the
     * Context in mode 6 and the Callback in mode 7. Mode 8 fills it with the dialog in
     * onPreExecute, and copyCachedFile overwrites it with the source file.
     */
    public Object target;

    /**
     * Mode 5 unpacks an archive into a folder; copyCachedFile also calls this directly without executing
     * the task.
     */
    public ReaderTask() {
        this.mode = 5;
    }

    /**
     * General constructor for modes 0 to 4. The caller must pass the payload and target that the
     * chosen mode casts to.
     */
    public ReaderTask(Object payload, int mode, Object target) {
        this.mode = mode;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Mode 6 uses the Context for the cache folder and track titles. The listener is told when
     * work starts and later receives the tracks.
     */
    public ReaderTask(Context context, ListListener listener) {
        this.mode = 6;
        this.target = context;
        this.payload = listener;
    }

    /**
     * Mode 7 keeps the client as payload and the callback as target. The request path, method and
     * body come from the execute arguments.
     */
    public ReaderTask(ApiClient client, String endpoint, Callback callback) {
        this.mode = 7;
        this.payload = client;
        this.target = callback;
    }

    /**
     * Migration mode; target stays null until onPreExecute puts the dialog there.
     */
    public ReaderTask(ShelfActivity activity) {
        this.mode = 8;
        this.payload = activity;
    }

    @Override
    public final Object doInBackground(final  Object[] args)
    {
        switch(mode)
        {
            case 0:
            {
                BookDownloadTask2 download = (BookDownloadTask2) payload;
                Book book = (Book) target;

                // Advance the reported progress toward 100 until the download is cancelled.
                int progress = 0;
                // The loop checks the cancel flag of the download task, not of this task. An
                // interrupt during the sleep also ends it.
                while (!download.isCancelled()) {
                    try {
                        Thread.sleep(2000);
                        // Each tick closes a fifth of the remaining gap using integer division: 0,
                        // 20, 36, 48, 58, 66 and so on. At 96 the step (100 - 96) / 5 is 0, so the
                        // value reported here stops at 96 and never reaches 100.
                        progress += ((100 - progress) / 5);

                        BookDownloadService.updateProgress(download.downloadService, book.id, 1, progress);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return null;
            }
            case 1:
            {
                Integer[] args2 = (Integer[]) args;
                ArrayList aResult = new ArrayList();
                ArrayList c = new ArrayList();
                AuthSession n = (AuthSession) payload;
                // Library items are read only while the session's loading flag is set; otherwise
                // the empty list is added. The result is never null.
                aResult.addAll(n.loading ? n.getLibraryItems() : c);
                return aResult;
            }
            case 2:
            {
                String[] vals = (String[]) (args);
                ArrayList aResult = new ArrayList();
                ArrayList allResults = new ArrayList();

                AuthSession session = (AuthSession) payload;
                if (session.loading) {
                    // The query in the first argument is split on single spaces and each word is
                    // searched on its own. Results are concatenated in word order and are not
                    // de-duplicated across words.
                    String[] j = vals[0].split(" ");
                    for (String x : j) {
                        ArrayList res = new ArrayList<>();
                        // The loading flag is checked again for each word, so clearing it part-way
                        // leaves the remaining words with empty lists while keeping what was
                        // already found.
                        if (session.loading) {
                            try {
                                res.addAll(((BookCache) session.target).getSearchResults(x));
                            }
                            catch (FtsException e)
                            {
                                // A search error for one word is printed and that word adds
                                // nothing; the other words are still searched.
                                e.printStackTrace();
                            }
                        }
                        allResults.addAll(res);
                    }
                }
                aResult.addAll(allResults);
                return aResult;
            }
            case 3:
            {
                Void[] args3 = (Void[]) args;
                ArrayList<Book> purgeBooks = (ArrayList<Book>) (target);

                for (Book book : purgeBooks){
                    ShelfDispatcher dispatcher = (ShelfDispatcher) payload;
                    a_2.q(a_2.N((ShelfActivity) dispatcher.primary, book.isbn, book.isOnSdCard()));

                    ((BookRepository) dispatcher.secondary).updateDownloadStatus(book, DownloadStatus.DOWNLOAD_STATUS_UNKNOWN, 0, new Date(0));

                    if (book instanceof SyncedBook) {
                        SyncedBook sbook = (SyncedBook) (book);
                        // A synced book loses its token, and the change is saved in the reader
                        // prefs before the library record is updated.
                        sbook.token = "";
                        AppContainer.readerPrefs.saveUserBook(sbook);
                    }

                    // Storage is marked NONE last, after the dispatcher calls and the status
                    // reset, and the library then stores the book.
                    book.storageType = StorageType.NONE;
                    AppContainer.library.updateBook(book);
                }

                return null;
            }
            case 4:
            {
                try {
                    // args[0] is the book root URL. The whole body is read as a string before the
                    // status is checked, so the body is returned even when the status is not 200.
                    String bookRootUrl = (String) args[0];

                    OkHttpClient client = new OkHttpClient();

                    Request request = new Request.Builder().url(bookRootUrl).get().build();

                    Response response = client.newCall(request).execute();

                    int statuscode = response.code();
                    String strContent = response.body().string();

                    ReaderPublication pub = a_2.f0(strContent);
                    // Loading needs all three: status 200, a publication built from the body, and
                    // a non-empty url. Otherwise publishProgress(null) passes a null values array,
                    // which onProgressUpdate treats as the error case.
                    if (statuscode == 200 && pub != null && !TextUtils.isEmpty(pub.url)) {
                        String opfFileUrl = pub.url;
                        String rootUrl = a_2.p(bookRootUrl);
                        // pub.url is replaced in place, so onProgressUpdate receives the joined
                        // URL, not the value read from the body.
                        pub.url = rootUrl + "/" + opfFileUrl;
                        List<MediaItem.SubtitleConfiguration> mediaSourceList = new ArrayList<>();

                        if (pub.subtitles != null && !pub.subtitles.isEmpty()) {
                            for (SpineItem2 capture : pub.subtitles) {

                                String href = capture.href.replace("../", "");
                                String url = "http://" + "127.0.0.1" + ":" + LocalServer.port + "/" + href;
                                try {
                                    // The media type is looked up in the OPF item whose href
                                    // matches. An IOException here drops only this subtitle track;
                                    // the others are still added.
                                    String type = AppUtils.findOpfItemValue(((TocFragment2) payload).playerView.getContext(), "href", href, "media-type");
                                    Uri m = Uri.parse(url);
                                    MediaItem.SubtitleConfiguration.Builder dataSource = new MediaItem.SubtitleConfiguration.Builder(m);
                                    dataSource.setMimeType(MimeTypes.normalizeMimeType(type));
                                    dataSource.setLabel(capture.label).setLanguage(capture.language);
                                    MediaItem.SubtitleConfiguration subtitle = dataSource.build();
                                    mediaSourceList.add(subtitle);
                                } catch (IOException e) {
                                }
                            }
                        }

                        // The publication goes at index 0 and the subtitle list at index 1,
                        // matching the casts in onProgressUpdate, where the player is set up on
                        // the main thread.
                        publishProgress(pub, mediaSourceList);
                    } else {

                        publishProgress(null);
                    }
                    return strContent;
                } catch (Exception e) {
                    // Any exception, such as a network failure, returns null. If it happens before
                    // publishProgress, no progress update runs and the fragment is left as it was.
                    e.printStackTrace();
                    return null;
                }
            }
            // Source comes first and destination second. The returned folder is what onCancelled
            // deletes if the task is cancelled.
            case 5:return copyCachedFile((File[]) args);
            case 6:
            {
                String[] urls = (String[]) args;
                Context c = (Context) target;
                URLConnection urlConnection = null;
                List<TrackInfo> aResult = new ArrayList<>();
                int cpt = 1;
                for (String url : urls) {
                    InputStream in = null;
                    FileOutputStream out = null;
                    File cachedFile = null;
                    try {

                        // Each URL is made relative to the base path of the default package of the
                        // container for the book in the download queue, then fetched from the
                        // local server at 127.0.0.1.
                        String shortenedUrl = AppUtils.toRelativePath(url, ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getBasePath(), false);
                        String serverUrl = "http://" + "127.0.0.1" + ":" + LocalServer.port + "/" + shortenedUrl;
                        URL streamUrl = new URL(serverUrl);
                        // openConnection does not contact the server. The request is only sent
                        // when getInputStream is called, which happens only for files not yet
                        // cached.
                        urlConnection = streamUrl.openConnection();

                        File baseCacheDir = c.getCacheDir();
                        File cacheDir = null;
                        if (baseCacheDir != null) {
                            // The cache folder is named after the isbn of the queued document, so
                            // tracks of different books never share a folder. A null base cache
                            // directory leaves cacheDir null, and the track is skipped.
                            cacheDir = new File(baseCacheDir, AppContainer.downloadQueue.document.isbn);
                            cacheDir.mkdirs();
                        }
                        // A second mkdirs runs only when the first one left no folder behind.
                        if (cacheDir != null && !cacheDir.exists()) {
                            cacheDir.mkdirs();
                        }
                        if (cacheDir != null) {
                            // The file name is the MD5 hex of the relative path, so the same URL
                            // maps to the same cache file on every run, and a second request for
                            // it reuses the file.
                            String fileName = FileNameHelper.md5Hex(shortenedUrl);

                            cachedFile = new File(cacheDir, fileName);
                            // A file that already exists is reused without downloading. A partial
                            // file left by a failed copy is deleted, so it is never reused.
                            if (!cachedFile.exists()) {
                                in = urlConnection.getInputStream();
                                out = new FileOutputStream(cachedFile);
                                // The track is copied in 2048-byte chunks until read returns -1.
                                byte[] buf = new byte[2048];
                                int len;
                                while ((len = in.read(buf)) != -1) {
                                    out.write(buf, 0, len);
                                }
                                // Only freshly downloaded files are registered for deletion when
                                // the JVM exits; reused files are not.
                                cachedFile.deleteOnExit();
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        if (in != null) {
                            cachedFile.delete();
                        }
                        cachedFile = null;
                    } finally {
                        // Each stream is closed in its own try, so an error closing one does not
                        // skip the other. Errors on close are ignored.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }

                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    // A track is added when the cache folder exists and the copy did not fail.
                    // cpt counts only the tracks that were added, so the titles run 1, 2, 3 with
                    // no gaps.
                    if (cachedFile != null) {
                        // The title comes from a string resource formatted with the running count;
                        // for example, the third track added gets 3.
                        String title = c.getResources().getString(R.string.reader_audio_player_track_number, cpt++);

                        TrackInfo info = new TrackInfo();
                        info.label = title;
                        info.file = cachedFile;
                        aResult.add(info);
                    }
                }
                // Tracks keep URL order, minus any skipped ones, and are handed to the listener in
                // onPostExecute.
                return aResult;
            }
            case 7:
            {
                // The arguments are copied into a String[], so any Object array holding strings is
                // accepted. Index 0 is the path appended to client.config.target, index 1 the HTTP
                // method, and index 2 the body or null. At least three entries are required.
                String[] urlArgs = java.util.Arrays.copyOf(args, args.length, String[].class);
                ApiClient client = (ApiClient) payload;
                HttpURLConnection connected = null;

                try {
                    String urlstring = (String) client.config.target + urlArgs[0];
                    URL url = new URL(urlstring);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod(urlArgs[1]);
                    conn.setDoOutput(urlArgs[2] != null);
                    conn.setDoInput(true);
                    // Connect timeout is 30000 ms and read timeout is 60000 ms.
                    conn.setConnectTimeout(30 * 1000);
                    conn.setReadTimeout(60 * 1000);
                    {
                        // Without an override token, the header comes from authHeader using the
                        // config's loading flag. With one, accessTokenAuth gets the override token
                        // and the override user if set, otherwise the client id.
                        if (TextUtils.isEmpty(client.tokenOverride)) {
                            conn.setRequestProperty("Authorization", client.authHeader(client.config.loading));
                        } else {
                            boolean active = client.config.loading;
                            conn.setRequestProperty("Authorization", ApiClient.accessTokenAuth((TextUtils.isEmpty(client.userOverride)) ? client.clientId : client.userOverride, client.tokenOverride, active));
                        }
                    }

                    if (urlArgs[2] != null) {

                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        OutputStream outputStream = conn.getOutputStream();
                        DataOutputStream dataOut = new DataOutputStream(outputStream);

                        // writeBytes sends one byte per char, keeping only its low eight bits. The
                        // body is written and its stream closed before any response is read.
                        dataOut.writeBytes(urlArgs[2]);
                        dataOut.flush();
                        dataOut.close();
                    }
                    conn.getContentType();
                    conn.getURL().toString();
                    // Reading the header fields sends the request and waits for the response
                    // headers on this background thread. Once connected, the later connect() has
                    // no further effect.
                    for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                        for (String v : entry.getValue()) {
                            String key = entry.getKey();
                        }
                    }
                    conn.connect();
                    connected = conn;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

                // Returns the open connection on success. An IOException yields null, which
                // onPostExecute reports as a failure.
                return connected;
            }
            default:
            {
                // Runs for mode 8 and any mode without its own case. The arguments are the books
                // to migrate.
                for (Book book : (Book[]) args) {

                    File prev = a_2.L((ShelfActivity) payload, book.isbn, book.isOnSdCard());
                    File newFile = a_2.O((ShelfActivity) payload, book.isbn, book.isOnSdCard());
                    ReaderTask copyTask = new ReaderTask();
                    // The epub is first unpacked to the new-layout folder, then its header epub is
                    // moved over the old path. The version is set to 1 only if the final file exists.
                    File cachedFile = copyTask.copyCachedFile(prev, newFile);

                    // A book is skipped and keeps its old version if unpacking returned null or
                    // left no folder, which includes a missing source file.
                    if (cachedFile != null && cachedFile.exists()) {

                        // The SD card flag here comes from storageType, while the paths above use
                        // isOnSdCard().
                        boolean sdCard = book.storageType == StorageType.SDCARD;
                        File result = new FileMoveTask((ShelfActivity) payload, sdCard).moveFile(newFile, prev);

                        if (result != null && result.exists()) {
                            book.storageFormatVersion = 1;
                            AppContainer.library.updateBook(book);
                            // One empty progress update is sent per migrated book. Mode 8 has no
                            // progress case, so it reaches super.onProgressUpdate.
                            publishProgress(new Void[0]);
                        }
                    }

                }
                return null;
            }

        }


    }

    /**
     * Runs on the main thread before doInBackground. Only modes 3, 6 and 8 add their own step.
     */
    @Override
    public void onPreExecute() {
        switch(mode)
        {
            case 3:
            {
                super.onPreExecute();
                ShelfDispatcher dispatcher = (ShelfDispatcher) payload;
                ShelfActivity context = (ShelfActivity) dispatcher.primary;
                AppUtils.showToast(context, context.getString(R.string.purge_started));
                break;
            }
            case 6:
            {
                super.onPreExecute();
                ((ListListener) payload).onDone();
                break;
            }
            case 8:
            {
                super.onPreExecute();
                ShelfActivity activity = (ShelfActivity) payload;
                // The last argument makes the dialog indeterminate. It is kept in target so
                // onPostExecute can dismiss it.
                ProgressDialog dialog = ProgressDialog.show(activity,
                        activity.getResources().getString(R.string.shelf_migration_dialog_title),
                        activity.getResources().getString(R.string.shelf_migration_dialog_message), true);
                target = dialog;
                break;
            }
            default:
                super.onPreExecute();
        }
    }

    /**
     * Only mode 4 reacts here; its return skips super, and every other mode goes straight to
     * super.
     */
    @Override
    public void onProgressUpdate(Object[] values)
    {

        switch (mode)
        {
            case 4:
            {
                TocFragment2 fragment = (TocFragment2) payload;
                // A null values array means doInBackground found no usable publication.
                if (values != null) {
                    try {
                        ReaderPublication pub = (ReaderPublication) values[0];
                        List<MediaItem.SubtitleConfiguration> mediaSources = (List<MediaItem.SubtitleConfiguration>) values[1];
                        if (pub != null) {
                            ExoPlayer player = (ExoPlayer) fragment.playerView.getPlayer();
                            // A new PlayerEventListener, given this task, the publication and the
                            // player, is added each time this branch runs.
                            player.addListener(new PlayerEventListener(this, pub, player));
                            // Captions are white text on a black background with a transparent
                            // window and a black outline edge, using the default typeface.
                            fragment.playerView.getSubtitleView().setStyle(new CaptionStyleCompat(Color.WHITE, Color.BLACK, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_OUTLINE, Color.BLACK, null));

                            Uri uri = Uri.parse(pub.url);
                            fragment.resolvedUrl = pub.url;

                            // The video with its subtitle tracks, played from the local server.
                            MediaItem.Builder mediaItem = new MediaItem.Builder().setSubtitleConfigurations(mediaSources);

                            if (uri != null) {
                                mediaItem.setUri(uri);
                            }

                            player.setMediaItem(mediaItem.build());

                            // 2 repeats everything, 0 plays once
                            int repeatMode = pub.loop ? 2 : 0;
                            player.setRepeatMode(repeatMode);
                            // Playback starts once ready only when autoPlay is set; prepare begins
                            // loading the media item.
                            player.setPlayWhenReady(pub.autoPlay);
                            player.prepare();

                            fragment.timeView.setText(a_2.X(player));
                            fragment.nameView.setText(pub.title);
                            // The seek runnable first runs 100 ms after this point.
                            fragment.seekHandler.postDelayed(fragment.seekRunnable, 100L);

                            if (pub.autoPlay) {
                                fragment.showPlayingState();
                                player.setPlayWhenReady(true);
                            } else {
                                // The poster is loaded only when autoplay is off and pub.poster is
                                // not empty. pub.poster must be non-null here because equals is
                                // called on it.
                                if (!pub.poster.equals("")) {
                                    fragment.overlayImage.setVisibility(View.VISIBLE);

                                    String[] urls = new String[1];
                                    // target, the string this task was built with, is passed with
                                    // the poster path to build the single URL. A BackgroundTask
                                    // then loads it into the overlay image.
                                    urls[0] = a_2.v0((String) target, pub.poster);
                                    BackgroundTask downloadTask = new BackgroundTask();
                                    downloadTask.target = fragment.overlayImage;
                                    downloadTask.execute(urls);
                                }
                            }
                            // The subtitles button is shown only when at least one track reached
                            // mediaSources. The popup adapter lists pub.subtitles, while the
                            // player got mediaSources.
                            if (!mediaSources.isEmpty()) {
                                fragment.subtitlesButton.setVisibility(View.VISIBLE);
                                fragment.subtitleAdapter = new SubtitleTrackAdapter(fragment.requireContext(), pub.subtitles);
                                fragment.subtitlesPopup.setAdapter(fragment.subtitleAdapter);
                                fragment.subtitlesPopup.setAnchorView(fragment.subtitlesButton);
                                // Get the density of the screen for creating the popup size.
                                float density = Resources.getSystem().getDisplayMetrics().density;
                                // The popup is 200 dp wide, converted to pixels: density 2.0 gives
                                // 400 px and 1.5 gives 300 px.
                                fragment.subtitlesPopup.setContentWidth(Math.round(200 * density));
                                fragment.subtitlesPopup.setOnItemClickListener(new TocItemClickListener(this, player));
                            } else {
                                fragment.subtitlesButton.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception during setup is printed, and the fragment keeps whatever
                        // was set before it.
                        e.printStackTrace();
                    }
                } else {
                    // The error text is shown only if the name view exists.
                    String error = fragment.getString(R.string.reader_toc_toolbar_gotopage_error);
                    if (fragment.nameView != null) {
                        fragment.nameView.setText(error);
                    }
                }
                return;
            }

        }
        super.onProgressUpdate(values);
    }

    /**
     * Runs on the main thread with the value doInBackground returned.
     */
    @Override
    public void onPostExecute(final Object value) {
        switch(mode)
        {
            case 1:
            {
                List<Object> searchResults = (List<Object>) (value);

                AuthSession session = (AuthSession) (payload);
                int j = 0;
                ArrayList results;
                // The count shown is the size of the BookCache results list while the session is
                // loading, else 0. It is not the number of items just appended.
                if (session.loading && (results = (ArrayList) ((BookCache) session.target).results) != null)
                    j = results.size();

                ReaderCallbacks l = ((ReaderCallbacks) target);

                SearchView searchView = ((l.activity).searchView);

                List localvar = searchView.adapter.results;
                // New results are appended to the adapter's existing list, so earlier results stay
                // visible.
                localvar.addAll(searchResults);

                SearchResultAdapter adapter = searchView.adapter;
                adapter.results = localvar;
                adapter.notifyDataSetChanged();

                // Once results arrive, the footer is removed and the loading state cleared.
                searchView.listView.removeFooterView(searchView.footerView);
                searchView.setLoading(false);
                searchView.setResultCount(j);
                return;
            }
            case 2:
            {
                List<String> j = (List<String>)(value);
                ReaderCallback callback = (ReaderCallback) target;
                ReaderHolder h = (ReaderHolder) callback.target;

                ReaderActivity reader = (ReaderActivity) h.activity;
                reader.searchView.setAutoCompleteSuggestions(j);
                return;
            }
            case 3:
            {
                super.onPostExecute((Void) value);
                ShelfDispatcher dispatcher = (ShelfDispatcher) payload;
                // The shelf is refreshed with the string held in the repository's target, then the
                // finished toast is shown.
                dispatcher.refreshShelf((String) ((BookRepository) dispatcher.secondary).target, true);
                Context c = (ShelfActivity) dispatcher.primary;
                AppUtils.showToast(c, c.getString(R.string.purge_finished));
                return;
            }
            case 6:
            {
                List<TrackInfo> l = (List<TrackInfo>) (value);
                super.onPostExecute(l);
                ListListener listener = (ListListener) payload;
                // The listener always gets a list, which may be empty if every track was skipped.
                listener.onItems(l);

                return;
            }
            case 7:
            {
                HttpURLConnection conn = (HttpURLConnection) (value);
                super.onPostExecute(conn);

                Callback callback = (Callback) (target);

                if (conn != null) {

                    try {
                        int i = conn.getResponseCode();
                        String clientResponseMessage = conn.getURL().toString();
                        for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                            for (String v : entry.getValue()) {
                                String key = entry.getKey();
                            }
                        }

                        if (conn.getResponseMessage() != null && !conn.getResponseMessage().isEmpty()) {
                            String output = conn.getResponseMessage();
                        }
                        int size = conn.getContentLength();
                        // Only 200 and 204 count as success; the callback gets the response
                        // message and null. Any other code, an IOException or a null connection
                        // leads to failure(null).
                        if (conn.getResponseCode() == 204 || conn.getResponseCode() == 200) {
                            callback.success(conn.getResponseMessage(), null);
                        } else {
                            callback.failure(null);
                        }
                    }
                     catch (IOException e) {
                        e.printStackTrace();
                        callback.failure(null);
                    }
                } else {
                    callback.failure(null);
                }

            return;
            }
            case 8:
            {
                super.onPostExecute((Boolean) value);
                ((ProgressDialog) target).dismiss();
                return;
            }
            default:
            {
                super.onPostExecute(value);
            }
        }
    }



    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, passing the value
     * doInBackground returned.
     */
    @Override
    public void onCancelled(Object o) {
        switch (mode)
        {
            case 5:
            {
                // Cancelling an unpack deletes the result it is handed, and that can be a whole
                // directory tree.
                deleteQuietly((File) o);
                // For mode 5, o is the folder copyCachedFile returned, or null if unpacking
                // failed, in which case nothing is deleted.
                return;
            }
            default:
            {
                super.onCancelled(o);
            }
        }
    }

    /**
     * Unpacks the first file (a zip: epub, thumbnails) into the second (a folder). Fewer than two
     * files returns null. If the source is missing, nothing is unpacked but the destination is
     * still returned, so callers check that it exists. Any exception returns null. The files are
     * kept in target and payload.
     */
    public File copyCachedFile(File... fileVararg)
    {
        try {
            if (fileVararg.length < 2) return null;

            // The source and destination replace whatever the mode had stored in target and
            // payload.
            target = fileVararg[0];
            payload = fileVararg[1];

            ((File) payload).getParentFile().mkdirs();

            if (((File) target).exists()) {
                // The unpack runs only when the source exists.
                FileUtils.unpack((File) target, (File) payload);
            }

            return (File) payload;
        }
        catch (Exception e){}
        // Every exception ends here, so a caller sees null with no cause.
        return null;
    }

    /**
     * A null or non-existent file is ignored.
     */
    public void deleteQuietly(File file) {
        if (file != null) {
            file.getAbsolutePath();
        }
        if (file != null && file.exists()) {
            // A directory is passed to a_2.q before the path itself is deleted. The boolean from
            // delete is ignored, so a failed delete is silent.
            if (file.isDirectory()) a_2.q(file);
            file.delete();
        }
    }
}
