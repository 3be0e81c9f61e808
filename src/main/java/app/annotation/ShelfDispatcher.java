/*
 * Brings together local storage for annotations and slideshows, the user's bookshelf, download
 * requests and several callback roles. Each instance keeps two untyped slots, primary and
 * secondary, and an int kind, and what they hold depends on the constructor. getInstance fills
 * them with a database helper and an annotation mapper for the annotation queries. The
 * (ShelfActivity, BookRepository) constructor sets up the shelf role used by refreshShelf,
 * filterCollections and the open and download methods. Other constructors build short-lived
 * callback objects whose interface methods switch on kind. The static slideshow helpers go through
 * AppContainer.syncState and don't touch instance state.
 */
package app.annotation;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.a_2;
import androidx.appcompat.widget.x_2;
import androidx.emoji2.text.n_2;
import androidx.fragment.app.FragmentActivity;


import app.api.ApiClient;
import app.api.AuthInterceptor;
import app.api.DownloadCounterBody;
import app.api.ResultListener;
import app.api.StatusCallback;

import app.di.AuthCallback;


import app.storage.ShelfDatabase;

import app.dialog.DismissCallback;
import app.dialog.StorageChoiceListener;

import app.download.AppContainer;
import app.download.BookDownloadController;
import app.download.BookDownloadListener;
import app.download.ReaderTask;
import app.download.DownloadEventListener;
import app.download.TaskState;
import app.download.ShelfListenerAdapter;

import app.model.Annotation;
import app.model.Book;
import app.model.BookShelf;
import app.model.DownloadStatus;
import app.model.Message2;
import app.model.Slide;
import app.model.StorageType;
import app.model.SyncedBook;
import app.model.User;


import app.net.RetrofitHooks;

import app.shelf.ShelfListener;

import app.reader.http.ReaderHolder;
import app.reader2.ReaderFragment;

import app.di.AuthError;
import app.di.AppComponent;
import app.di.AuthSession;

import app.shelf.view.BookRepository;

import app.util3.AccountPrefs;
import app.dispatch.ImageLoader;


import app.sync.SlideSync;
import app.sync.SlideshowSync;
import app.sync.SyncCallback;

import app.callbacks2.ClickCallback;


import app.util2.AppUtils;


import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Tracker;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.business.BookDownloadService;
import fr.pelnodex.pubreader.data.entity.AnnotationEntity;
import fr.pelnodex.pubreader.data.entity.CredentialsEntity;
import fr.pelnodex.pubreader.data.entity.SlideshowEntity;
import fr.pelnodex.pubreader.data.entity.SlideshowEntityWeb;
import fr.pelnodex.pubreader.data.entity.UserEntity;
import fr.pelnodex.pubreader.data.entity.mapper.data.AnnotationEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.SlideshowEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.UserEntityDataMapper;
import fr.pelnodex.pubreader.data.net.api.WebService;
import fr.pelnodex.pubreader.presentation.view.activity.ImportActivity;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * The four interfaces share the same two slots, so an instance only works correctly through the
 * interface methods that match the kind it was built with; onSuccess, onError, refresh and the two
 * storage-choice methods switch on kind, while onDismissed does not.
 */
public final class ShelfDispatcher implements ResultListener, ClickCallback, StorageChoiceListener, DismissCallback {

    /**
     * Set only by getInstance, so the annotation role is shared process-wide once it exists.
     */
    public static ShelfDispatcher sharedInstance;
    public static final int DEFAULT_KIND = 0;
    /**
     * Chooses the branch in the callback methods: 1 is the authentication role, 6 the slide-sync
     * step, 15 the import storage choice, and any other value takes each switch's default branch.
     */
    public final int kind;
    /**
     * Its type depends on the role, e.g. a database helper, a ShelfActivity, a listener, an
     * Annotation or a book id string; each method casts it to what its role expects.
     */
    public Object primary;
    /**
     * Paired with primary: a mapper, a BookRepository, a session, a sync object, a lookup key or a
     * ReaderFragment, depending on the constructor used.
     */
    public Object secondary;

    public ShelfDispatcher() {
        // The no-argument form leaves both slots null, so the role-specific methods can't be used
        // on it until the slots are assigned.
        kind = 4;
    }

    /**
     * Stamps the slide with the current epoch milliseconds in duration and gives the slideshow's
     * sentAt that same instant. The slideshow row is updated before the slide row is inserted, and
     * only the insert result is returned.
     */
    public static boolean addSlideshowItem(Slide slide, Message2 slideshow) {
        slide.slideShowId = slideshow.id;
        slide.duration = new Date().getTime();
        ((List) slideshow.attachments).add(slide);
        slideshow.sentAt = new Date(slide.duration);
        AppContainer.syncState.updateSlideshow(slideshow);
        return AppContainer.syncState.insertSlide(slide);
    }

    /**
     * Inserts the slideshow row first, because each slide must point at the row id that SQLite
     * hands back. The Message2's own id is not used as the key for its slides.
     */
    public static boolean insertSlideshow(Message2 slideshow) {
        AnnotationRepository slideshows = AppContainer.syncState;
        ShelfDatabase database = ((n_2) slideshows.first).b();
        SlideshowEntity entity = ((SlideshowEntityDataMapper) slideshows.second).transformToEntity(slideshow);
        ContentValues values = database.slideshowMapper.toContentValues(entity);
        long insertedId = database.database.insert("slideshows", null, values);
        boolean success = true;
        // SQLiteDatabase.insert returns the new row id, or -1 on error.
        if (insertedId >= 0L) {
            Iterator iterator = slideshow.attachments.iterator();
            while (iterator.hasNext()) {
                Slide slide = (Slide) iterator.next();
                slide.slideShowId = String.valueOf(insertedId);
                // once one slide fails, the remaining ones are no longer inserted
                success = success && AppContainer.syncState.insertSlide(slide);
            }
        }
        return success;
    }

    /**
     * Each slide's annotations are deleted before the slide itself, and the slideshow row (matched
     * on _id) is removed last, so no annotation or slide points at a missing parent.
     */
    public static void deleteSlideshow(Message2 slideshow) {
        for (Slide slide : (List<Slide>) (List) slideshow.attachments) {
            AppContainer.cacheIndex.deleteAnnotationsForSlide(slide.slideId);
            AppContainer.syncState.deleteSlide(slide);
        }
        ShelfDatabase database = ((n_2) AppContainer.syncState.first).b();
        String[] selectionArgs = {slideshow.id};
        database.database.delete("slideshows", "_id=?", selectionArgs);
    }

    /**
     * Synchronized lazy creation: the first caller's helper and mapper are kept (kind 0), and the
     * arguments of every later call are ignored.
     */
    public static synchronized ShelfDispatcher getInstance(n_2 databaseHelper, AnnotationEntityDataMapper mapper) {
        if (sharedInstance == null) {
            sharedInstance = new ShelfDispatcher(databaseHelper, 0, mapper);
        }
        return sharedInstance;
    }

    /**
     * Reads every row of the users table, then keeps only users who have a stored SyncedBook for
     * this book with locked set. The result is an empty list when no user qualifies or when the
     * mapper returns null.
     */
    public static ArrayList findUsersForBook(Book book) {
        ConfigStore users = AppContainer.config;
        ShelfDatabase database = ((n_2) users.primary).b();
        ArrayList<UserEntity> entities = new ArrayList<>();
        Cursor cursor = database.database.query("users", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            entities.add(database.userMapper.fromCursor(cursor));
        }
        cursor.close();
        List<User> allUsers = ((UserEntityDataMapper) users.secondary).transform(entities);
        ArrayList list = new ArrayList<>();
        if (allUsers != null) {
            for (User user : allUsers) {
                SyncedBook syncedBook = AppContainer.readerPrefs.loadUserBook(book.id, user.userId);
                if (syncedBook != null && syncedBook.locked) {
                    list.add(user);
                }
            }
        }
        return list;
    }

    /**
     * Counts slides by running the full ordered query and reading its row count; the slideshow id
     * is compared case-insensitively.
     */
    public static int getSlidesCount(String slideshowId) {
        ShelfDatabase database = ((n_2) AppContainer.syncState.first).b();
        String[] selectionArgs = {slideshowId};
        return database.database.query("slides", null, "slideshow_id=? COLLATE NOCASE", selectionArgs, null, null, "position ASC").getCount();
    }

    /**
     * When no row matches, a null entity is passed to the mapper. The slides are loaded separately
     * and attached after mapping, because the slideshows table doesn't hold them.
     */
    public static Message2 loadSlideshow(String slideshowId) {
        AnnotationRepository slideshows = AppContainer.syncState;
        ShelfDatabase database = ((n_2) slideshows.first).b();
        String[] selectionArgs = {slideshowId};
        Cursor cursor = database.database.query("slideshows", null, "_id=?", selectionArgs, null, null, null);
        SlideshowEntity entity;
        if (cursor.getCount() == 0) {
            cursor.close();
            entity = null;
        } else {
            cursor.moveToFirst();
            entity = database.slideshowMapper.fromCursor(cursor);
            cursor.close();
        }
        Message2 slideshow = ((SlideshowEntityDataMapper) slideshows.second).transform(entity);
        slideshow.attachments = AppContainer.syncState.listSlidesOfSlideshow(slideshow.id);
        return slideshow;
    }

    /**
     * Reloads the parent slideshow from the database, rather than taking it as an argument, so its
     * sentAt can be set to the same instant as the slide's new timestamp before both rows are
     * written.
     */
    public static void updateSlideshowTime(Slide slide) {
        slide.duration = new Date().getTime();
        Message2 slideshow = loadSlideshow(slide.slideShowId);
        slideshow.sentAt = new Date(slide.duration);
        AppContainer.syncState.updateSlideshow(slideshow);
        AppContainer.syncState.updateSlide(slide);
    }

    /**
     * Needs the shelf role, because primary is cast to ShelfActivity for the network check.
     * Without a network nothing is requested and no callback fires. The ImageLoader (kind 6) is
     * wrapped by a SyncCallback (kind 5) that receives the REST response.
     */
    public void fetchUserDetails(Book book, FragmentActivity activity) {
        if (AppUtils.isNetworkAvailable((ShelfActivity) primary)) {
            ApiClient apiClient = AppContainer.imageLoader;
            String bookName = book.title;
            ImageLoader shelfCallback = new ImageLoader(this, book, activity, 6);
            SyncCallback callback = new SyncCallback(apiClient, 5, shelfCallback);
            apiClient.restApi.getUserDetailsWithContext("android", callback);
        }
    }

    /**
     * Needs the role built by getInstance: primary supplies the database and secondary the mapper
     * that turns the Annotation into a row.
     */
    public void insertAnnotation(Annotation annotation) {
        ShelfDatabase database = ((n_2) primary).b();
        AnnotationEntity entity = ((AnnotationEntityDataMapper) secondary).transformToEntity(annotation);
        ContentValues values = database.annotationMapper.toContentValues(entity);
        database.database.insert("annotations", null, values);
    }

    /**
     * Sends one download-counter request per user who holds a locked copy of the book. All
     * requests report to the same listener through a per-user AnnotationRepository callback.
     */
    public void sendDownloadCounts(Book book, ResultListener listener) {
        for (User user : (ArrayList<User>) findUsersForBook(book)) {
            SyncedBook syncedBook = AppContainer.readerPrefs.loadUserBook(book.id, user.userId);
            if (syncedBook.locked) {
                AnnotationRepository callback = new AnnotationRepository(user, syncedBook, listener, 7);
                // The user's email field holds the credential used as a token here. When it is
                // non-empty the request authenticates with it (interceptor mode 0). Otherwise the
                // password is read from the Android account whose name equals the username (mode
                // 1).
                boolean noToken = TextUtils.isEmpty(user.email);
                String bookId = book.id;
                if (!noToken) {
                    ApiClient apiClient = AppContainer.imageLoader;
                    String username = user.username;
                    String token = user.email;
                    // A fresh RestAdapter is built for each request, so the interceptor can carry
                    // this user's own credentials instead of those of the shared restApi.
                    apiClient.downloadCounter((WebService.DownloadCounterApi) new RestAdapter.Builder().setClient(new OkClient(apiClient.httpClient))
                            .setEndpoint((String) apiClient.config.target).setConverter(new GsonConverter(apiClient.gson))
                            .setLogLevel(RestAdapter.LogLevel.FULL).setLog(new RetrofitHooks(22))
                            .setRequestInterceptor(new AuthInterceptor(apiClient, username, token, 0)).setErrorHandler(new RetrofitHooks(23)).build()
                            .create(WebService.DownloadCounterApi.class), bookId, callback);
                    continue;
                }
                ShelfActivity activity = (ShelfActivity) primary;
                Account[] accounts = AccountManager.get(activity)
                        .getAccountsByType("ean3133091123925.com.bordasnathan.bibliomanuels");
                String password = null;
                // Every account of this type is scanned and the last one whose name matches wins.
                // If none matches, password stays null and is passed to the interceptor as is.
                for (Account account : accounts) {
                    AccountManager.get(activity).getPassword(account);
                    if (TextUtils.equals(account.name, user.username)) {
                        password = AccountManager.get(activity).getPassword(account);
                    }
                }
                ApiClient apiClient = AppContainer.imageLoader;
                String username = user.username;
                apiClient.downloadCounter((WebService.DownloadCounterApi) new RestAdapter.Builder().setClient(new OkClient(apiClient.httpClient))
                        .setEndpoint((String) apiClient.config.target).setConverter(new GsonConverter(apiClient.gson))
                        .setLogLevel(RestAdapter.LogLevel.FULL).setLog(new RetrofitHooks(22))
                        .setRequestInterceptor(new AuthInterceptor(apiClient, username, password, 1)).setErrorHandler(new RetrofitHooks(24)).build()
                        .create(WebService.DownloadCounterApi.class), bookId, callback);
            }
        }
    }

    public void deleteAnnotationsForSlide(String slideId) {
        ShelfDatabase database = ((n_2) primary).b();
        String[] selectionArgs = {slideId};
        database.database.delete("annotations", "slide_id=?", selectionArgs);
    }

    public void deleteAnnotation(Annotation annotation) {
        ShelfDatabase database = ((n_2) primary).b();
        String[] selectionArgs = {annotation.id};
        database.database.delete("annotations", "annotation_id=?", selectionArgs);
    }

    /**
     * Checks storage before network, so a full disk is reported through onStorageInsufficient even
     * when offline. A missing network is reported with code 106. Neither check starts a request.
     */
    public void downloadBook(Book book, DownloadEventListener listener, boolean createDirsIfMissing, boolean sendCounters, AccountPrefs storageHelper) {
        // Estimates the needed space at 1 KiB per page; e.g. a 300-page book needs 300 * 1024 =
        // 307200 bytes.
        long requiredBytes = book.pageCount * 1024;
        ShelfActivity hostActivity = (ShelfActivity) primary;

        if (!AccountPrefs.hasEnoughFreeSpace(hostActivity, requiredBytes, sendCounters)) {
            if (listener != null) listener.onStorageInsufficient(book);
            return;
        }

        if (!AppUtils.isNetworkAvailable(hostActivity)) {
            if (listener != null) listener.onDownloadFailed(book, 106);
            return;
        }

        ApiClient apiClient = AppContainer.imageLoader;
        BookDownloadController controller = new BookDownloadController(this, book, listener, storageHelper, createDirsIfMissing, sendCounters);
        String bookId = book.id;

        ArrayList ids = new ArrayList<>();
        ids.add(bookId);
        // A kind-13 helper holding the controller as primary and the book id as secondary. When
        // the status call succeeds, the default branch of onSuccess looks up this book id in the
        // result map and hands the Boolean it finds to the controller.
        ShelfDispatcher shelfDispatcher = new ShelfDispatcher(controller, 13, bookId);

        new JSONArray(ids).toString();

        // The request carries a one-element id list, so the reply only concerns this book.
        DownloadCounterBody requestBody = new DownloadCounterBody(1, ids);
        StatusCallback statusCallback = new StatusCallback(apiClient, ids, shelfDispatcher, 1);

        apiClient.restApi.downloadCounter(requestBody, statusCallback);
    }

    /**
     * Only the first matching row is mapped. When none matches, the mapper receives null and its
     * result is returned unchanged.
     */
    public Annotation findAnnotation(String annotationId) {
        ShelfDatabase database = ((n_2) primary).b();
        String[] selectionArgs = {annotationId};
        Cursor cursor = database.database.query("annotations", null, "annotation_id=?", selectionArgs, null, null, null);
        AnnotationEntity entity;
        if (cursor.getCount() == 0) {
            cursor.close();
            entity = null;
        } else {
            cursor.moveToFirst();
            entity = database.annotationMapper.fromCursor(cursor);
            cursor.close();
        }
        return ((AnnotationEntityDataMapper) secondary).transform(entity);
    }

    public Annotation findUserAnnotation(String bookId, String userId, String widgetId) {
        ShelfDatabase database = ((n_2) primary).b();
        String[] selectionArgs = {bookId, userId, widgetId};
        // COLLATE NOCASE attaches to the user_id comparison only, so book and widget ids must
        // match exactly. The deleted=0 condition hides soft-deleted rows.
        Cursor cursor = database.database.query("annotations", null,
                "book_id=? AND user_id=? COLLATE NOCASE AND widget_id=? AND deleted=0", selectionArgs, null, null, null);
        AnnotationEntity entity;
        if (cursor.getCount() == 0) {
            cursor.close();
            entity = null;
        } else {
            cursor.moveToFirst();
            entity = database.annotationMapper.fromCursor(cursor);
            cursor.close();
        }
        return ((AnnotationEntityDataMapper) secondary).transform(entity);
    }

    /**
     * Type and origin are stored as enum names, so the GRAPHICAL and SLIDESHOW constants are
     * passed as their name() strings. Unlike findUserAnnotation, this query doesn't filter on the
     * deleted flag.
     */
    public Annotation findSlideshowAnnotation(String bookId, String userId, String idref, String slideId) {
        ShelfDatabase database = ((n_2) primary).b();
        String[] selectionArgs = {bookId, userId, idref, AnnotationEntity.Type.GRAPHICAL.name(), slideId, AnnotationEntity.Origin.SLIDESHOW.name()};
        Cursor cursor = database.database.query("annotations", null,
                "book_id=? AND user_id=? COLLATE NOCASE AND idref=? AND annotation_type =? AND slide_id=? AND origin=?",
                selectionArgs, null, null, null);
        AnnotationEntity entity;
        if (cursor.getCount() == 0) {
            cursor.close();
            entity = null;
        } else {
            cursor.moveToFirst();
            entity = database.annotationMapper.fromCursor(cursor);
            cursor.close();
        }
        return ((AnnotationEntityDataMapper) secondary).transform(entity);
    }

    /**
     * Needs an instance whose primary and secondary are the book id and user id strings, in that
     * order. Results are sorted by name, and each slideshow then gets its slides attached.
     */
    public List loadSlideshows() {
        AnnotationRepository slideshows = AppContainer.syncState;
        ShelfDatabase database = ((n_2) slideshows.first).b();
        ArrayList<SlideshowEntity> entities = new ArrayList<>();
        String[] selectionArgs = {(String) primary, (String) secondary};
        Cursor cursor = database.database.query("slideshows", null, "book_id=? AND user_id=? COLLATE NOCASE", selectionArgs, null, null,
                "name ASC");
        while (cursor.moveToNext()) {
            entities.add(database.slideshowMapper.fromCursor(cursor));
        }
        cursor.close();
        List<Message2> result = ((SlideshowEntityDataMapper) slideshows.second).transform(entities);
        for (Message2 slideshow : result) {
            slideshow.attachments = AppContainer.syncState.listSlidesOfSlideshow(slideshow.id);
        }
        return result;
    }

    /**
     * Rebuilds the whole shelf for a user. An empty or null id does nothing. Existing shelves, the
     * book map and the per-book download listeners are cleared first, so books left over from
     * another user can't remain.
     */
    public void refreshShelf(String userId, boolean userUnchanged) {
        if (!TextUtils.isEmpty(userId)) {
            List books = AppContainer.readerPrefs.loadUserBooks(userId);
            books.size();
            User user = AppContainer.config.loadUserData(userId);
            ShelfActivity activity = (ShelfActivity) primary;

            // Analytics identification runs only when the caller says the user changed and that
            // user is stored. filterCollections passes true, so switching users through that path
            // skips it.
            if (!userUnchanged && user != null) {
                Tracker tracker = ATInternet.getInstance().getDefaultTracker();
                tracker.setSendHitWhenOptOutEnabled(false, null);
                tracker.IdentifiedVisitor().set(user.syncKey);
                // Mode 0 is Context.MODE_PRIVATE; "non_defini" is sent when no authentication mode
                // was recorded.
                String authMode = activity.getSharedPreferences("pref_bbm_analytics", 0).getString("authent_mode", "non_defini");
                AbstractMap map = new HashMap(6);
                map.put("rne_1", user.rne);
                map.put("user_category", user.profile);
                map.put("mode_authentification", authMode);
                tracker.setProps(map, true);
            }

            BookRepository repository = (BookRepository) secondary;
            ((ArrayList) repository.items).clear();
            for (ShelfListener listener : (ArrayList<ShelfListener>) repository.extra) {
                listener.onCollectionsCleared();
            }

            HashMap bookMap = (HashMap) repository.state;
            bookMap.clear();
            new ArrayList<>(bookMap.values());

            for (ShelfListener listener : (ArrayList<ShelfListener>) repository.extra) {
                listener.onBooksCleared();
            }

            ((HashMap) AppComponent.getInstance().listenersByBook).clear();

            for (SyncedBook syncedBook : (List<SyncedBook>) books) {
                ((HashMap) repository.state).put(syncedBook.id, syncedBook);

                for (ShelfListener listener : (ArrayList<ShelfListener>) repository.extra) {
                    listener.onBookAdded();
                }

                // The location chosen with false is checked first, then the one chosen with true.
                // A copy in the first place wins as LOCAL even if both exist. When neither file
                // exists, storageType keeps its loaded value.
                File localFile = a_2.L(activity, syncedBook.isbn, false);
                if (localFile.exists()) {
                    syncedBook.storageType = StorageType.LOCAL;
                } else {
                    localFile = a_2.L(activity, syncedBook.isbn, true);
                    if (localFile.exists()) {
                        syncedBook.storageType = StorageType.SDCARD;
                    }
                }

                // Only books that were found somewhere, or that already had a storage type, are
                // written back to the library.
                if (syncedBook.storageType != StorageType.NONE) {
                    AppContainer.library.updateBook(syncedBook);
                }

                // Starts as unknown, so FAILED, PENDING and RUNNING overwrite it. The other states
                // become successful only with a file present. Note that localFile is the second
                // candidate when the first was missing.
                DownloadStatus downloadStatus = DownloadStatus.DOWNLOAD_STATUS_UNKNOWN;
                String bookId = syncedBook.id;
                TaskState downloadState = BookDownloadService.getStatus(bookId);

                switch (downloadState) {
                    case PENDING -> downloadStatus = DownloadStatus.DOWNLOAD_STATUS_PENDING;
                    case RUNNING -> downloadStatus = DownloadStatus.DOWNLOAD_STATUS_RUNNING;
                    case FAILED -> downloadStatus = DownloadStatus.DOWNLOAD_STATUS_FAILED;
                    // A finished or unknown download counts as successful only when the file
                    // exists or the book is on the SD card; otherwise the status stays unknown.
                    case SUCCESS -> {
                        if (localFile.exists() || syncedBook.isOnSdCard()) {
                            localFile.getAbsolutePath();
                            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL;
                        }
                    }
                    default -> {
                        if (localFile.exists() || syncedBook.isOnSdCard()) {
                            localFile.getAbsolutePath();
                            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL;
                        }
                    }
                }

                syncedBook.setDownloadStatus(downloadStatus);
                // Registered per book id, which lets download events update this SyncedBook and
                // the shelf after the refresh.
                AppComponent.getInstance().addListener(bookId, new BookDownloadListener(this, syncedBook, syncedBook));
            }

            // Each section is created and titled only if the repository lacks it, so repeated
            // refreshes reuse sections. Books are appended at index books.size(), which keeps the
            // order the repository returns.
            BookShelf toUpdateShelf = repository.findSectionById("to_update_collection");
            if (toUpdateShelf == null) {
                toUpdateShelf = new BookShelf("to_update_collection");
                toUpdateShelf.title = activity.getResources().getString(R.string.shelf_collection_to_update_label);
                repository.addSection(toUpdateShelf);
            }
            for (Book book : (ArrayList<Book>) repository.getDownloadedBooks()) {
                repository.moveItem(toUpdateShelf.books.size(), book, toUpdateShelf);
            }

            boolean historyEnabled = AppContainer.appContext.getResources().getBoolean(R.bool.shelf_history_enabled);
            boolean historyHidden = AppContainer.appContext.getResources().getBoolean(R.bool.shelf_history_hidden);

            // The last-read section only exists when history is enabled and not hidden, and it is
            // seeded with at most 5 recent books.
            if (historyEnabled && !historyHidden) {
                BookShelf lastReadShelf = repository.findSectionById("last_read_collection");
                if (lastReadShelf == null) {
                    lastReadShelf = new BookShelf("last_read_collection");
                    lastReadShelf.title = activity.getResources().getString(R.string.shelf_collection_last_read_label);
                    repository.addSection(lastReadShelf);
                }
                for (Book book : (ArrayList<Book>) repository.getRecentBooks(5)) {
                    repository.moveItem(lastReadShelf.books.size(), book, lastReadShelf);
                }
            }

            BookShelf allBooksShelf = repository.findSectionById("all_book_collection");
            if (allBooksShelf == null) {
                allBooksShelf = new BookShelf("all_book_collection");
                allBooksShelf.title = activity.getResources().getString(R.string.shelf_collection_my_book_title);
                repository.addSection(allBooksShelf);
            }
            for (Book book : (ArrayList<Book>) repository.getSortedItems()) {
                repository.moveItem(allBooksShelf.books.size(), book, allBooksShelf);
            }

            BookShelf publicShelf = repository.findSectionById("public_collection");
            if (publicShelf == null) {
                publicShelf = new BookShelf("public_collection");
                publicShelf.title = activity.getResources().getString(R.string.shelf_collection_public_title);
                repository.addSection(publicShelf);
            }
            for (Book book : (ArrayList<Book>) repository.getReadBooks()) {
                repository.moveItem(publicShelf.books.size(), book, publicShelf);
            }
        }
    }

    /**
     * When activity is null no reader is started, but the access date, the saved book and the
     * last-read ordering are still updated. The book must already be in the repository, because it
     * is looked up there and cast to SyncedBook.
     */
    public void openReader(String bookId, String userId, String idref, String position, String searchText, Activity activity, String origin) {
        if (activity != null) {
            SyncedBook syncedBook = AppContainer.readerPrefs.loadUserBook(bookId, userId);
            Objects.toString(syncedBook);
            Intent intent = ReaderActivity.createIntent(activity, bookId, userId,
                    a_2.M(activity.getApplicationContext(), syncedBook).getPath(), idref, position, searchText, origin, false);
            // 536870912 is Intent.FLAG_ACTIVITY_SINGLE_TOP, so an existing reader on top of the
            // task is reused. Request code 1 marks the result as coming from the reader.
            intent.setFlags(536870912);
            activity.startActivityForResult(intent, 1);
        }

        BookRepository bookRepository = (BookRepository) secondary;
        Book openedBook = bookRepository.findBookById(bookId);
        SyncedBook openedSyncedBook = (SyncedBook) openedBook;
        openedSyncedBook.lastAccessDate = new Date();
        AppContainer.readerPrefs.saveUserBook(openedSyncedBook);
        bookRepository.notifyBookChanged(openedSyncedBook);

        BookShelf recentShelf = bookRepository.findSectionById("last_read_collection");
        // Here only the presence of the section matters, not the history resource flags checked in
        // openBookOrShowLimit.
        if (recentShelf != null) {
            bookRepository.moveItem(0, openedBook, recentShelf);

            ArrayList recentBooks = recentShelf.books;
            // The book was just moved to index 0, so the list can hold at most one extra entry;
            // e.g. 6 books → the one at index 5 is removed, leaving 5.
            if (recentBooks.size() > 5) {
                bookRepository.removeItem((Book) recentBooks.get(5), recentShelf);
            }
        }
    }

    /**
     * Opens the reader only for a locked book that is not expired. A book that fails this but is
     * fully read shows the download-limit toast. Any other book gets no response at all.
     */
    public void openBookOrShowLimit(Book book, Activity activity, String origin) {
        SyncedBook bookState = (SyncedBook) book;
        boolean isLocked = bookState.isExpired();
        if (bookState.locked && !isLocked) {
            BookRepository repository = (BookRepository) secondary;
            // The repository's target holds the current user id, which filterCollections sets.
            String userId = (String) repository.target;
            if (activity != null) {
                String bookId = book.id;
                SyncedBook syncedBook = AppContainer.readerPrefs.loadUserBook(bookId, userId);
                Objects.toString(syncedBook);
                File bookFile = a_2.M(activity.getApplicationContext(), syncedBook);
                String readingPosition = syncedBook.token;
                String idref = "";
                String chapterId;
                // The saved reading position is parsed with x_2.l. Its h and j fields supply the
                // idref and the position passed to the reader. A parse error or an empty token
                // opens the book with "" for the position, and with "" for the idref unless h was
                // already read.
                if (!TextUtils.isEmpty(readingPosition)) {
                    try {
                        x_2 position = x_2.l(readingPosition);
                        idref = (String) position.h;
                        chapterId = (String) position.j;
                    } catch (JSONException exc) {
                        exc.printStackTrace();
                        chapterId = "";
                    }
                } else {
                    chapterId = "";
                }

                Intent intent = ReaderActivity.createIntent(activity, bookId, userId, bookFile.getPath(), idref, chapterId, "", origin, false);
                intent.setFlags(536870912);
                activity.startActivityForResult(intent, 1);
            }

            bookState.lastAccessDate = new Date();
            AppContainer.readerPrefs.saveUserBook(bookState);
            repository.notifyBookChanged(bookState);

            boolean historyEnabled = AppContainer.appContext.getResources().getBoolean(R.bool.shelf_history_enabled);
            boolean historyHidden = AppContainer.appContext.getResources().getBoolean(R.bool.shelf_history_hidden);
            // Same recent-list rule as openReader: move to the front, then trim back to 5 entries.
            if (historyEnabled && !historyHidden) {
                BookShelf recentShelf = repository.findSectionById("last_read_collection");
                repository.moveItem(0, book, recentShelf);
                ArrayList recentBooks = recentShelf.books;
                if (recentBooks.size() > 5) {
                    repository.removeItem((Book) recentBooks.get(5), recentShelf);
                }
            }
        } else if (bookState.isFullyRead()) {
            Toast.makeText(activity, R.string.shelf_download_limit_reached_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a kind-3 ReaderTask for the whole list and, independently, sends download counts for
     * each book. The counting doesn't wait for the task.
     */
    public void downloadAll(ArrayList books) {
        new ReaderTask(this, 3, books).execute(new Void[0]);
        for (Book book : (ArrayList<Book>) books) {
            sendDownloadCounts(book, new CollectionRepository(6));
        }
    }

    /**
     * Runs only for a non-empty id that differs from the repository's current target. The target
     * is set first, then every shelf and book is removed with listener notifications, and the
     * shelf is rebuilt for the new user.
     */
    public void filterCollections(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            BookRepository repository = (BookRepository) secondary;
            if (!TextUtils.equals((String) repository.target, userId)) {
                repository.target = userId;
                ArrayList shelves = (ArrayList) repository.items;
                ArrayList listeners = (ArrayList) repository.extra;

                // Iterating over copies lets shelves and shelf.books be modified inside the loop
                // without a ConcurrentModificationException. The index is read before removal, so
                // listeners receive the position the section had.
                for (BookShelf shelf : new ArrayList<BookShelf>(shelves)) {
                    if (shelves.contains(shelf)) {
                        int index = shelves.indexOf(shelf);
                        shelves.remove(shelf);
                        for (Book book : new ArrayList<Book>(shelf.books)) {
                            repository.removeItem(book, shelf);
                        }
                        for (ShelfListener listener : (ArrayList<ShelfListener>) listeners) {
                            listener.onCollectionRemoved(index);
                        }
                    }
                }

                HashMap bookMap = (HashMap) repository.state;
                for (Book book : new ArrayList<Book>(new ArrayList<Book>(bookMap.values()))) {
                    bookMap.remove(book.isbn);
                    for (BookShelf shelf : (ArrayList<BookShelf>) shelves) {
                        if (shelf.containsBook(book.id)) {
                            repository.removeItem(book, shelf);
                        }
                    }
                    for (ShelfListener listener : (ArrayList<ShelfListener>) listeners) {
                        listener.onBookRemoved();
                    }
                }

                for (ShelfListener listener : (ArrayList<ShelfListener>) listeners) {
                    listener.onUserChanged(userId);
                }

                // target was assigned to userId above, so this refreshes for the new user. Passing
                // true skips the analytics identification in refreshShelf.
                refreshShelf((String) ((BookRepository) secondary).target, true);
            }
        }
    }

    /**
     * The row is matched by the id of the mapped entity, not by the Annotation's fields. The
     * method returns true when at least one row changed, and false when no row has that id.
     */
    public boolean updateAnnotation(Annotation annotation) {
        ShelfDatabase database = ((n_2) primary).b();
        String[] selectionArgs = new String[1];
        AnnotationEntity entity = ((AnnotationEntityDataMapper) secondary).transformToEntity(annotation);
        selectionArgs[0] = entity.getAnnotationId();
        ContentValues values = database.annotationMapper.toContentValues(entity);
        return database.database.update("annotations", values, "annotation_id=?", selectionArgs) > 0;
    }

    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            // Authentication role: primary is the AuthCallback and secondary the AuthSession. A
            // stored password takes precedence over a token. A token is used only while its expiry
            // is still later than now; an expired one reports SESSION_EXPIRED. Credentials with
            // neither leave the callback uncalled.
            case 1 -> {
                CredentialsEntity credentials = (CredentialsEntity) result;
                AuthCallback callback = (AuthCallback) primary;
                AuthSession session = (AuthSession) secondary;
                if (!TextUtils.isEmpty(credentials.password)) {
                    session.loginWithAccount(credentials.username, credentials.password, null, callback);
                } else if (credentials.accessToken != null) {
                    // The expiry is read as epoch milliseconds; e.g. an expiry one second in the
                    // past fails after(new Date()) and produces SESSION_EXPIRED.
                    if (new Date(credentials.accessTokenExpireDate).after(new Date())) {
                        session.login(credentials.username, credentials.accessToken, null, callback);
                    } else {
                        ((AuthCallback) primary).onError(AuthError.SESSION_EXPIRED);
                    }
                }
            }
            default -> {
                // secondary is the key into the result map; for the kind-13 helper built in
                // downloadBook it is the book id. A missing key forwards null to the listener.
                Boolean value = (Boolean) ((HashMap) result).get((String) secondary);
                ((ResultListener) primary).onSuccess(value);
            }
        }
    }

    @Override
    public void onSdStorageChosen() {
        switch (kind) {
            // Kind 15 carries the list of items to import in primary and the ImportActivity in
            // secondary. Other kinds expect a SyncedBook and the ShelfActivity. The boolean is
            // true for the SD-card choice.
            case 15 -> ((ImportActivity) secondary).startImport((ArrayList) primary, true);
            default -> ((ShelfActivity) secondary).openBookWithDownload((SyncedBook) primary, true);
        }
    }

    @Override
    public void onError(int code, String message) {
        switch (kind) {
            case 1 -> {
                ((AuthSession) secondary).loading = false;
                AuthCallback callback = (AuthCallback) primary;
                if (code == 404) {
                    callback.onError(AuthError.INVALID_TOKEN);
                } else {
                    callback.onError(AuthError.SERVER_ERROR);
                }
            }
            // Non-authentication roles pass code and message through to the wrapped listener
            // unchanged.
            default -> ((ResultListener) primary).onError(code, message);
        }
    }

    @Override
    public void refresh() {
        // Role 6 moves the slide sync to the previous slide until its index drops below zero, then
        // reports completion; other roles store the current web slideshow and move on to the next.
        switch (kind) {
            case 6 -> {
                SlideSync sync = (SlideSync) secondary;
                // Pre-decrement drives the loop; e.g. with index 2 the slide sync runs at 1, then
                // 0, and the next call reaches -1 and ends it.
                int remaining = --sync.index;
                ClickCallback callback = (ClickCallback) primary;
                if (remaining >= 0) {
                    sync.syncSlide(callback);
                } else {
                    callback.refresh();
                }
            }
            default -> {
                AnnotationRepository slideshows = AppContainer.syncState;
                SlideshowSync sync = (SlideshowSync) secondary;
                // The web entity at the sync's current index is mapped with the book, user and
                // current-slideshow ids and stored. prepareSync(false, …) then moves on to the
                // next one.
                SlideshowEntityWeb web = (SlideshowEntityWeb) sync.slideshowEntities.get(sync.index);
                String bookId = sync.epubId;
                String userId = sync.userId;
                String ownerId = sync.currentSlideshow.id;
                slideshows.updateSlideshow(((SlideshowEntityDataMapper) slideshows.second).transformFromEntityWeb(web, bookId, userId, ownerId));
                sync.prepareSync(false, (ClickCallback) primary);
            }
        }
    }

    @Override
    public void onDismissed() {
        String annotationId = ((Annotation) primary).id;
        ReaderHolder bridge = ((ReaderFragment) secondary).readerPresenter.webView;
        // the id is placed inside a single-quoted JavaScript string
        String escapedId = String.valueOf(annotationId).replace("\\", "\\\\").replace("'", "\\'");
        bridge.evaluate("ReadiumSDK.annotations.closeAnnotation('" + escapedId + "');");
    }

    @Override
    public void onLocalStorageChosen() {
        switch (kind) {
            // Mirrors onSdStorageChosen with false for the local-storage choice.
            case 15 -> ((ImportActivity) secondary).startImport((ArrayList) primary, false);
            default -> ((ShelfActivity) secondary).openBookWithDownload((SyncedBook) primary, false);
        }
    }

    /**
     * General form used for callback roles: first goes to primary and second to secondary.
     */
    public ShelfDispatcher(Object first, int kind, Object second) {
        this.kind = kind;
        primary = first;
        secondary = second;
    }

    /**
     * Same result with the arguments in the other order; the boolean isn't read and only gives
     * this overload a distinct signature.
     */
    public ShelfDispatcher(Object second, Object first, int kind, boolean unused) {
        this.kind = kind;
        secondary = second;
        primary = first;
    }

    /**
     * Shelf role (kind 3). A ShelfListenerAdapter is added to the repository's listener list, so
     * it receives the clear, add and remove notifications that refreshShelf and filterCollections
     * send.
     */
    public ShelfDispatcher(ShelfActivity activity, BookRepository repository) {
        kind = 3;
        ShelfListenerAdapter observer = new ShelfListenerAdapter(this);
        primary = activity;
        secondary = repository;
        ((ArrayList) repository.extra).add(observer);
    }

}
