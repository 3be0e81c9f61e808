/*
 * Answers the results of several server requests for annotation sync, slideshow sync, shelf sync,
 * and user and credential responses, with the kind fixed at construction deciding how owner and
 * listener are cast. The sync kinds chain together: kind 1 compares server and local change stamps
 * and may start a kind 0 load, kind 0 loads server annotations and starts uploads, and kinds 3 and
 * 4 walk a list from its last index down to zero, one request at a time. Kinds 5 to 9 and the
 * default turn a response into a value for a listener or a view. Failures in kinds 5 to 9 go to
 * ApiClient.notifyError.
 */
package app.sync;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.annotation.ReaderPrefs;
import app.annotation.ShelfDispatcher;
import app.api.ApiClient;
import app.api.ResultListener;
import app.callbacks2.ClickCallback;
import app.database.LibraryDatabaseHelper;
import app.download.AppContainer;
import app.model.Annotation;
import app.model.DisplayMode;
import app.model.Message2;
import app.shelf.ShelfDialogConfirmListener;
import app.shelf.view.BookRepository;
import app.storage.ShelfDatabase;
import app.shelf2.ReaderLinkClickListener;
import app.util2.AppUtils;
import app.util3.AccountPrefs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.data.entity.AnnotationEntityWebResponse;
import fr.pelnodex.pubreader.data.entity.CredentialsEntity;
import fr.pelnodex.pubreader.data.entity.CrossBookEntity;
import fr.pelnodex.pubreader.data.entity.SlideshowEntityWebResponse;
import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.data.entity.UserEntity;
import fr.pelnodex.pubreader.data.entity.mapper.json.UserBookEntityJsonMapper;
import fr.pelnodex.pubreader.data.entity.mapper.json.UserEntityJsonMapper;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

// Shared Retrofit callback; kind selects which request it answers.
public final class SyncCallback implements Callback {
    /**
     * Selects the branch in both failure and success. owner and listener must hold the types that
     * branch casts to, or a ClassCastException is thrown.
     */
    public final int kind;
    /**
     * An AnnotationSync, SlideshowSync, AnnotationSync2, BookRepository or ApiClient, depending on
     * kind; some kinds never read it.
     */
    public final Object owner;
    /**
     * An f_2, a ClickCallback, a ResultListener or a ShelfDispatcher, depending on kind, and an
     * ImageView for the default kind.
     */
    public final Object listener;

    public SyncCallback(Object owner, int kind, Object listener) {
        this.kind = kind;
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void failure(RetrofitError e1) {
        // Kinds 0 and 2 pass failure straight to the f_2 listener's u(). Kinds 3 and 4 skip the
        // failed item and carry on at the next lower index.
        switch (kind) {
            case 0:
                ((com.google.gson.internal.f_2) this.listener).u();
                return;
            case 1:
                {
                    // Shelf sync failure: the progress dialog held in repository.state is
                    // dismissed, a no-network toast is shown on the repository's activity, and the
                    // ClickCallback is refreshed.
                    BookRepository repository = (BookRepository) this.owner;
                    ((ProgressDialog) repository.state).dismiss();
                    AppUtils.showToastResource((FragmentActivity) repository.owner, R.string.shelf_error_sync_no_network);
                    ((ClickCallback) this.listener).refresh();
                    return;
                }
            case 2:
                ((com.google.gson.internal.f_2) this.listener).u();
                return;
            case 3:
                {
                    com.google.gson.internal.f_2 callback = (com.google.gson.internal.f_2) this.listener;
                    SlideshowSync sync = (SlideshowSync) this.owner;
                    // The index is decremented before the test. A failure at index 2 moves on to
                    // index 1, while a failure at index 0 gives -1 and ends through u(). A
                    // cancelled sync also ends here even with items left.
                    int index = --sync.index;
                    if (!sync.cancelled && index >= 0) {
                        sync.uploadSlideshow(callback);
                    } else {
                        callback.u();
                    }
                    return;
                }
            case 4:
                {
                    com.google.gson.internal.f_2 callback = (com.google.gson.internal.f_2) this.listener;
                    AnnotationSync2 sync = (AnnotationSync2) this.owner;
                    // Same downward walk as kind 3 but without a cancel check. For example, a
                    // failure at index 1 gives 0, and uploadAnnotation runs for the first entry.
                    if (--sync.index >= 0) {
                        sync.uploadAnnotation(callback);
                    } else {
                        callback.u();
                    }
                    return;
                }
            case 5:
                {
                    // Kinds 5 to 9 all pass the RetrofitError and the listener to
                    // ApiClient.notifyError with the owning ApiClient; they differ only in the
                    // listener type they cast to.
                    ResultListener imageLoader = (ResultListener) this.listener;
                    ApiClient.notifyError((ApiClient) this.owner, e1, imageLoader);
                    return;
                }
            case 6:
                ApiClient.notifyError((ApiClient) this.owner, e1, (ResultListener) this.listener);
                return;
            case 7:
                {
                    ResultListener callback = (ResultListener) this.listener;
                    ApiClient.notifyError((ApiClient) this.owner, e1, callback);
                    return;
                }
            case 8:
                {
                    ShelfDispatcher shelfDispatcher = (ShelfDispatcher) this.listener;
                    ApiClient.notifyError((ApiClient) this.owner, e1, shelfDispatcher);
                    return;
                }
            case 9:
                {
                    ResultListener callback = (ResultListener) this.listener;
                    ApiClient.notifyError((ApiClient) this.owner, e1, callback);
                    return;
                }
            default:
                ((ImageView) this.listener).setVisibility(8);
                return;
        }
    }

    @Override
    public final void success(Object o, Response response) {
        Object owner = this.owner;
        Object listener = this.listener;
        switch (kind) {
            case 0:
                {
                    JsonObject json = (JsonObject) o;
                    AnnotationSync annotationSync = (AnnotationSync) owner;
                    // Server annotations are parsed from the JSON body with the sync's own Gson.
                    // The local list comes from settingsStore filtered to DisplayMode.READER and
                    // replaces annotationSync.annotations.
                    annotationSync.annotationWebs = ((AnnotationEntityWebResponse) annotationSync.gson.fromJson(json,
                            AnnotationEntityWebResponse.class)).getAnnotationEntityWebList();
                    if ((annotationSync.annotations = AppContainer.downloadQueue.settingsStore
                            .filterByOrigin(DisplayMode.READER)).size() > 0) {
                        // Sorting is skipped for an empty local list and for a null or empty
                        // server list; the i_2 comparators decide the order.
                        Collections.sort(annotationSync.annotations, new com.google.gson.internal.i_2(1));
                    }
                    List annotationWebs = annotationSync.annotationWebs;
                    if (annotationWebs != null && annotationWebs.size() > 0) {
                        Collections.sort(annotationSync.annotationWebs, new com.google.gson.internal.i_2(2));
                    }
                    // Uploads run from the last local annotation downward. With 3 annotations the
                    // index starts at 2, and with none it is -1. The f_2 of kind 5 wrapping this
                    // callback is what uploadCurrent receives.
                    annotationSync.index = annotationSync.annotations.size() - 1;
                    annotationSync.uploadCurrent(new com.google.gson.internal.f_2(5, this));
                    return;
                }
            case 1:
                {
                    // Reloads the annotations when the server's last change differs from the local one
                    String s = (String) o;
                    // The server's last-change stamp arrives as text. Null, an empty string, the
                    // literal "null" and anything Long.parseLong rejects all count as 0, so "abc"
                    // compares as 0.
                    long l = 0L;
                    long parseLong;
                    if (s != null && !s.isEmpty() && !s.equalsIgnoreCase("null")) {
                        try {
                            parseLong = Long.parseLong(s);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            parseLong = 0L;
                        }
                    } else {
                        parseLong = 0L;
                    }
                    ReaderPrefs readerPrefs = AppContainer.readerPrefs;
                    BookRepository repository = (BookRepository) owner;
                    String bookId = (String) repository.extra;
                    ShelfDatabase shelfDatabase = ((androidx.emoji2.text.n_2) readerPrefs.primary).b();
                    LibraryDatabaseHelper helper = LibraryDatabaseHelper.instance;
                    // The book id is quoted with sqlEscapeString because it is concatenated into
                    // the SQL text rather than bound as an argument.
                    String escapedBookId = DatabaseUtils.sqlEscapeString(String.valueOf(bookId));
                    // The subquery merges annotation modified_at values and slideshow
                    // modification_date values for this book, so a single MAX covers both tables.
                    // The whole text is passed to query as its table name.
                    String table = " (SELECT modified_at FROM annotations WHERE book_id = " + escapedBookId
                            + " UNION ALL SELECT modification_date FROM slideshows WHERE book_id = " + escapedBookId
                            + ")";
                    String[] columns = {"MAX(modified_at)"};
                    Cursor cursor = shelfDatabase.database.query(table, columns, null, null, null, null, null);
                    // l keeps 0 unless exactly one row comes back.
                    if (cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        l = cursor.getLong(cursor.getColumnIndex("MAX(modified_at)"));
                    }
                    cursor.close();
                    // Any difference in either direction triggers a reload. If the server sends
                    // "null" (read as 0) and the local maximum is also 0, the dialog is only
                    // dismissed and the ClickCallback refreshed.
                    if (parseLong != l) {
                        ((ProgressDialog) repository.state).dismiss();
                        Context context = (FragmentActivity) repository.owner;
                        Dialog dialog = new ProgressDialog(context);
                        repository.state = dialog;
                        dialog.setTitle(context.getString(R.string.synchronization_second_title));
                        ((ProgressDialog) repository.state)
                                .setMessage(context.getString(R.string.synchronization_second_message));
                        ((ProgressDialog) repository.state).setIndeterminate(true);
                        ((ProgressDialog) repository.state).setCancelable(false);
                        ((ProgressDialog) repository.state).setCanceledOnTouchOutside(false);
                        ((ProgressDialog) repository.state).setButton(-2, context.getString(R.string.cancel),
                                new ShelfDialogConfirmListener(2, this));
                        ((ProgressDialog) repository.state).show();
                        com.google.gson.internal.f_2 callback = new com.google.gson.internal.f_2(7, this);
                        AnnotationSync annotationSync = (AnnotationSync) repository.target;
                        Context activity = annotationSync.activity;
                        // The reload reuses kind 0, with the repository's AnnotationSync as owner
                        // and an f_2 of kind 7 as the continuation. Offline, a toast is shown and
                        // that f_2's u() is called directly.
                        if (AppUtils.isNetworkAvailable(activity)) {
                            ApiClient apiClient = AppContainer.imageLoader;
                            SyncCallback syncCallback = new SyncCallback(annotationSync, 0, callback);
                            apiClient.restApi.loadAnnotations(annotationSync.epubId, syncCallback);
                        } else {
                            AppUtils.showToast(activity, activity.getString(R.string.shelf_error_sync_no_network));
                            callback.u();
                        }
                    } else {
                        ((ProgressDialog) repository.state).dismiss();
                        ((ClickCallback) listener).refresh();
                    }
                    return;
                }
            case 2:
                {
                    JsonObject json = (JsonObject) o;
                    SlideshowSync sync = (SlideshowSync) owner;
                    sync.slideshowEntities = ((SlideshowEntityWebResponse) sync.gson.fromJson(json,
                            SlideshowEntityWebResponse.class)).getSlideshowEntityWebs();
                    // remoteSlideshows takes the slideshows returned by loadSlideshows, and
                    // slideshowEntities is parsed from the JSON. Each list is sorted only when it
                    // has entries, and the parsed one only when it is also non-null.
                    if ((sync.remoteSlideshows = AppContainer.downloadQueue.annotations.loadSlideshows()).size() > 0) {
                        Collections.sort(sync.remoteSlideshows, new com.google.gson.internal.i_2(6));
                    }
                    List slideshowEntities = sync.slideshowEntities;
                    if (slideshowEntities != null && slideshowEntities.size() > 0) {
                        Collections.sort(sync.slideshowEntities, new com.google.gson.internal.i_2(7));
                    }
                    // As with annotations, upload starts at the last slideshow: 4 slideshows give
                    // index 3, and none gives -1.
                    sync.index = sync.remoteSlideshows.size() - 1;
                    sync.uploadSlideshow(new com.google.gson.internal.f_2(11, this));
                    return;
                }
            case 3:
                {
                    JsonObject json = (JsonObject) o;
                    SlideshowSync sync = (SlideshowSync) owner;
                    ((Message2) sync.remoteSlideshows.get(sync.index)).subject = json.get("id").getAsString();
                    AppContainer.syncState.updateSlideshow((Message2) sync.remoteSlideshows.get(sync.index));
                    List slides = ((Message2) sync.remoteSlideshows.get(sync.index)).attachments;
                    String serverId = ((Message2) sync.remoteSlideshows.get(sync.index)).subject;
                    // next is a ReaderPrefs of kind 7 holding this sync and the f_2 listener; it
                    // runs once the slides are done, or at once if there are none.
                    ReaderPrefs next = new ReaderPrefs(sync, (com.google.gson.internal.f_2) listener, 7, false);
                    SlideSync writer = sync.writer;
                    // Null attachments skip slide upload. Otherwise the writer gets the server id
                    // and the slides, sorts them, and starts at the last slide, for example index
                    // 4 for 5 slides. Sorting comes before the index and the first upload, so both
                    // refer to the sorted order.
                    if (slides != null) {
                        writer.remoteSlideshowId = serverId;
                        writer.slides = slides;
                        writer.sortSlides();
                        writer.index = slides.size() - 1;
                        writer.uploadSlide(new com.google.gson.internal.f_2(9, next));
                    } else {
                        next.refresh();
                    }
                    return;
                }
            case 4:
                {
                    JsonObject json = (JsonObject) o;
                    AnnotationSync2 sync = (AnnotationSync2) owner;
                    ((Annotation) sync.annotations.get(sync.index)).serverId = json.get("id").getAsString();
                    AppContainer.cacheIndex.updateAnnotation((Annotation) sync.annotations.get(sync.index));
                    com.google.gson.internal.f_2 callback = (com.google.gson.internal.f_2) listener;
                    if (--sync.index >= 0) {
                        sync.uploadAnnotation(callback);
                    } else {
                        callback.u();
                    }
                    return;
                }
            case 5:
                {
                    JsonObject json = (JsonObject) o;
                    // Expects a top-level books array. Its JSON text goes through
                    // UserBookEntityJsonMapper, and the resulting collection is passed to
                    // onSuccess.
                    Collection<UserBookEntity> collection = new UserBookEntityJsonMapper()
                            .transformCollection(((JsonArray) json.get("books")).toString());
                    ((ResultListener) listener).onSuccess(collection);
                    return;
                }
            case 6:
                {
                    String s = (String) o;
                    ((ResultListener) listener).onSuccess(s);
                    return;
                }
            case 7:
                {
                    JsonElement json = (JsonObject) o;
                    UserEntity entity = new UserEntityJsonMapper().transform(json.toString());
                    try {
                        // An empty access token leaves ApiClient.tokenOverride unchanged. Any
                        // exception here is printed, and the entity is still delivered to
                        // onSuccess.
                        if (!TextUtils.isEmpty(entity.getAccessToken())) {
                            ((ApiClient) owner).tokenOverride = entity.getAccessToken();
                        }
                        entity.setLastConnection(new Date());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    ((ResultListener) listener).onSuccess(entity);
                    return;
                }
            case 8:
                {
                    JsonObject json = (JsonObject) o;
                    // Username and password arrive Base64-encoded. Both are decoded and then
                    // passed through AccountPrefs.decryptAes with the key from buildBaseKey; the
                    // password is handled only when it is non-empty.
                    String key = AccountPrefs.buildBaseKey();
                    CredentialsEntity entity = (CredentialsEntity) new Gson().fromJson(json, CredentialsEntity.class);
                    try {
                        entity.username = new String(AccountPrefs.decryptAes(key, Base64.decode(entity.username, 0)));
                        if (!TextUtils.isEmpty(entity.password)) {
                            entity.password = new String(AccountPrefs.decryptAes(key, Base64.decode(entity.password, 0)));
                        }
                        ((ShelfDispatcher) listener).onSuccess(entity);
                    } catch (Exception e1) {
                        // If decoding or decryption fails, the exception is only printed, and
                        // onSuccess is never called for this response.
                        e1.printStackTrace();
                    }
                    return;
                }
            case 9:
                {
                    Void v = (Void) o;
                    int status = response.getStatus();
                    ResultListener callback = (ResultListener) listener;
                    // Only status 200 counts as success; another status that reaches success(),
                    // such as 204, reports Boolean.FALSE.
                    if (status == 200) {
                        callback.onSuccess(Boolean.TRUE);
                    } else {
                        callback.onSuccess(Boolean.FALSE);
                    }
                    return;
                }
            default:
                {
                    CrossBookEntity entity = (CrossBookEntity) o;
                    // An empty or missing URL hides the image (GONE). Otherwise the image is shown
                    // (VISIBLE), and a tap runs a ReaderLinkClickListener built from this callback
                    // and the entity.
                    boolean empty = TextUtils.isEmpty(entity.getUrl());
                    ImageView view = (ImageView) listener;
                    if (empty) {
                        view.setVisibility(8);
                    } else {
                        view.setVisibility(0);
                        view.setOnClickListener(new ReaderLinkClickListener(this, entity, 0));
                    }
                    return;
                }
        }
    }
}
