package app.annotation;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Surface;
import android.widget.Toast;

import androidx.appcompat.app.a_2;
import androidx.appcompat.widget.x_2;
import androidx.emoji2.text.b0;
import androidx.emoji2.text.n_2;
import androidx.emoji2.text.q_2;
import androidx.emoji2.text.y_2;
import androidx.emoji2.text.z_2;
import androidx.fragment.app.FragmentActivity;

import app.analytics.AnalyticsValues;
import app.analytics.PropertyMap;

import app.api.ApiClient;
import app.api.AuthInterceptor;
import app.api.DownloadCounterBody;
import app.api.ResultListener;
import app.api.StatusCallback;

import app.di.AuthCallback;

import app.common.CallbackAdapter;
import app.common.ValueHolder;
import app.common.ValueWrapper;

import app.storage.ShelfDatabase;

import app.dialog.AnnotationPopupListener;
import app.dialog.StorageChoiceListener;

import app.download.AppContainer;
import app.download.BookDownloadController;
import app.download.BookDownloadListener;
import app.download.BookTask;
import app.download.DownloadEventListener;
import app.download.DownloadState;
import app.download.ShelfObserver;

import app.header.HeaderMap;
import app.header.ParameterMap;

import app.http.ByteBufferList;
import app.http.LineHandler;

import app.model.Annotation;
import app.model.Book;
import app.model.BookShelf;
import app.model.DownloadStatus;
import app.model.Slide;
import app.model.Slideshow;
import app.model.StorageType;
import app.model.SyncedBook;
import app.model.User;

import app.multipart.MultipartParser;

import app.net.RetrofitHooks;

import app.observer.ShelfListener;

import app.reader.ReaderFragment;

import app.di.AuthError;
import app.di.AuthSession;
import app.session.DownloadObserverRegistry;

import app.shelf.BookRepository;

import app.storage.StorageHelper;

import app.callbacks.ErrorListener;

import app.sync.SlideSync;
import app.sync.SlideshowSync;
import app.sync.UserDetailsCallback;

import app.task.DoneCallback;

import app.ui.ShelfCallback;

import app.util.AppUtils;

import app.web.TransferTask;
import app.web.WebViewBridge;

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
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import media.codec.CodecAdapter;
import media.codec.FrameRenderedAdapter;

import media.common.Assertions;
import media.common.ParsableByteArray;
import media.common.TimestampAdjuster;
import media.common.Util;

import media.container.ByteUtils;

import media.datasource.DataSource;
import media.datasource.DataSourceFactory;
import media.datasource.DefaultDataSource;
import media.datasource.HttpDataSource;

import media.decoder.CryptoInfoHolder;

import media.extension.ExtensionLoader;

import media.extractor.Extractor;
import media.extractor.ExtractorInput;
import media.extractor.TimestampSearchResult;
import media.extractor.TimestampSeeker;

import media.http.HttpSettings;

import media.ps.PsUtil;

import media.video.FrameListener;
import media.video.VideoRenderer;
import media.video.VideoSink;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * One class serving many roles; kind picks the behaviour in onSuccess, onError, onDone and the
 * storage-choice callbacks, and primary and secondary hold different types per role, so each
 * method casts them to what its role expects.
 */
public final class ShelfDispatcher implements ResultListener, q_2, TimestampSeeker, DoneCallback, StorageChoiceListener, DataSourceFactory, LineHandler, ErrorListener, CodecAdapter, AnnotationPopupListener {

    public static ShelfDispatcher sharedInstance;
    public static final int DEFAULT_KIND = 0;
    public final int kind;
    public Object primary;
    public Object secondary;

    public ShelfDispatcher() {
        kind = 4;
    }

    /**
     * Stamps the slide and the slideshow with the same time so both show one modification moment.
     */
    public static boolean addSlideshowItem(Slide slide, Slideshow slideshow) {
        slide.slideshowId = slideshow.id;
        slide.modifiedAt = new Date().getTime();
        slideshow.slides.add(slide);
        slideshow.modifiedDate = new Date(slide.modifiedAt);
        AppContainer.slideshows.updateSlideshow(slideshow);
        return AppContainer.slideshows.insertSlide(slide);
    }

    /**
     * Slides are inserted only when the slideshow row was created, and each gets the new row id as
     * its slideshow id; a failed slideshow insert still returns true.
     */
    public static boolean insertSlideshow(Slideshow slideshow) {
        RepositoryDispatcher slideshows = AppContainer.slideshows;
        ShelfDatabase database = ((n_2) slideshows.primary).b();
        SlideshowEntity entity = ((SlideshowEntityDataMapper) slideshows.secondary).transformToEntity(slideshow);
        ContentValues values = database.slideshowMapper.toContentValues(entity);
        long insertedId = database.db.insert("slideshows", null, values);
        boolean success = true;
        if (insertedId >= 0L) {
            Iterator iterator = slideshow.slides.iterator();
            while (iterator.hasNext()) {
                Slide slide = (Slide) iterator.next();
                slide.slideshowId = String.valueOf(insertedId);
                // once one slide fails, the remaining ones are no longer inserted
                success = success && AppContainer.slideshows.insertSlide(slide);
            }
        }
        return success;
    }

    /**
     * Annotations of each slide are deleted before the slide itself, and the slideshow row last.
     */
    public static void deleteSlideshow(Slideshow slideshow) {
        for (Slide slide : (List<Slide>) slideshow.slides) {
            AppContainer.annotations.deleteAnnotationsForSlide(slide.id);
            AppContainer.slideshows.deleteSlide(slide);
        }
        ShelfDatabase database = ((n_2) AppContainer.slideshows.primary).b();
        String[] selectionArgs = {slideshow.id};
        database.db.delete("slideshows", "_id=?", selectionArgs);
    }

    /**
     * Lazily creates one shared instance; later calls ignore their arguments and return the first
     * one.
     */
    public static synchronized ShelfDispatcher getInstance(n_2 databaseHelper, AnnotationEntityDataMapper mapper) {
        if (sharedInstance == null) {
            sharedInstance = new ShelfDispatcher(databaseHelper, 0, mapper);
        }
        return sharedInstance;
    }

    /**
     * Returns only users whose link to this book exists and is enabled; an empty user table gives
     * an empty list.
     */
    public static ArrayList findUsersForBook(Book book) {
        UserRepository users = AppContainer.users;
        ShelfDatabase database = ((n_2) users.primary).b();
        ArrayList<UserEntity> entities = new ArrayList<>();
        Cursor cursor = database.db.query("users", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            entities.add(database.userMapper.fromCursor(cursor));
        }
        cursor.close();
        List<User> allUsers = ((UserEntityDataMapper) users.secondary).transform(entities);
        ArrayList list = new ArrayList<>();
        if (allUsers != null) {
            for (User user : allUsers) {
                SyncedBook syncedBook = AppContainer.userBooks.findUserBook(book.id, user.id);
                if (syncedBook != null && syncedBook.enabled) {
                    list.add(user);
                }
            }
        }
        return list;
    }

    public static int getSlidesCount(String slideshowId) {
        ShelfDatabase database = ((n_2) AppContainer.slideshows.primary).b();
        String[] selectionArgs = {slideshowId};
        // Counts slides by opening a query; the cursor is not closed here.
        return database.db.query("slides", null, "slideshow_id=? COLLATE NOCASE", selectionArgs, null, null, "position ASC").getCount();
    }

    public static Slideshow loadSlideshow(String slideshowId) {
        RepositoryDispatcher slideshows = AppContainer.slideshows;
        ShelfDatabase database = ((n_2) slideshows.primary).b();
        String[] selectionArgs = {slideshowId};
        Cursor cursor = database.db.query("slideshows", null, "_id=?", selectionArgs, null, null, null);
        SlideshowEntity entity;
        // An absent row gives a null entity, which is still passed to the mapper and whose slides
        // are then loaded.
        if (cursor.getCount() == 0) {
            cursor.close();
            entity = null;
        } else {
            cursor.moveToFirst();
            entity = database.slideshowMapper.fromCursor(cursor);
            cursor.close();
        }
        Slideshow slideshow = ((SlideshowEntityDataMapper) slideshows.secondary).transform(entity);
        slideshow.slides = AppContainer.slideshows.loadSlides(slideshow.id);
        return slideshow;
    }

    public static void updateSlideshowTime(Slide slide) {
        slide.modifiedAt = new Date().getTime();
        // Reloads the slideshow from the database so its modified date matches the slide's new
        // time.
        Slideshow slideshow = loadSlideshow(slide.slideshowId);
        slideshow.modifiedDate = new Date(slide.modifiedAt);
        AppContainer.slideshows.updateSlideshow(slideshow);
        AppContainer.slideshows.updateSlide(slide);
    }

    @Override
    public boolean shouldSkip(WebViewBridge bridge) {
        return false;
    }

    public void fetchUserDetails(Book book, FragmentActivity activity) {
        if (AppUtils.isNetworkAvailable((ShelfActivity) primary)) {
            ApiClient apiClient = AppContainer.apiClient;
            String bookName = book.name;
            ShelfCallback shelfCallback = new ShelfCallback(this, book, activity, 6);
            UserDetailsCallback callback = new UserDetailsCallback(apiClient, 5, shelfCallback);
            apiClient.service.getUserDetailsWithContext("android", callback);
        }
    }

    public void insertAnnotation(Annotation annotation) {
        ShelfDatabase database = ((n_2) primary).b();
        AnnotationEntity entity = ((AnnotationEntityDataMapper) secondary).transformToEntity(annotation);
        ContentValues values = database.annotationMapper.toContentValues(entity);
        database.db.insert("annotations", null, values);
    }

    @Override
    public DataSource createDataSource() {
        HttpSettings settings = (HttpSettings) secondary;
        int connectTimeout = settings.connectTimeout;
        int readTimeout = settings.readTimeout;
        PropertyHolder properties = (PropertyHolder) settings.properties;
        HttpDataSource httpDataSource = new HttpDataSource(connectTimeout, readTimeout, properties);
        Context context = (Context) primary;
        return new DefaultDataSource(context, httpDataSource);
    }

    /**
     * Users with an access token send the counter with that token; the others fall back to the
     * password stored in the account manager for their username.
     */
    public void sendDownloadCounts(Book book, ResultListener listener) {
        for (User user : (ArrayList<User>) findUsersForBook(book)) {
            SyncedBook syncedBook = AppContainer.userBooks.findUserBook(book.id, user.id);
            if (syncedBook.enabled) {
                RepositoryDispatcher callback = new RepositoryDispatcher(user, syncedBook, listener, 7);
                boolean noToken = TextUtils.isEmpty(user.accessToken);
                String bookId = book.id;
                if (!noToken) {
                    ApiClient apiClient = AppContainer.apiClient;
                    String username = user.username;
                    String token = user.accessToken;
                    apiClient.sendDownloadCounter((WebService.DownloadCounterApi) new RestAdapter.Builder().setClient(new OkClient(apiClient.okHttpClient))
                            .setEndpoint((String) apiClient.config.endpoint).setConverter(new GsonConverter(apiClient.gson))
                            .setLogLevel(RestAdapter.LogLevel.FULL).setLog(new RetrofitHooks(22))
                            .setRequestInterceptor(new AuthInterceptor(apiClient, username, token, 0)).setErrorHandler(new RetrofitHooks(23)).build()
                            .create(WebService.DownloadCounterApi.class), bookId, callback);
                    continue;
                }
                ShelfActivity activity = (ShelfActivity) primary;
                Account[] accounts = AccountManager.get(activity)
                        .getAccountsByType("ean3133091123925.com.bordasnathan.bibliomanuels");
                String password = null;
                // The last matching account wins; password stays null if no account name matches
                // the username.
                for (Account account : accounts) {
                    AccountManager.get(activity).getPassword(account);
                    if (TextUtils.equals(account.name, user.username)) {
                        password = AccountManager.get(activity).getPassword(account);
                    }
                }
                ApiClient apiClient = AppContainer.apiClient;
                String username = user.username;
                apiClient.sendDownloadCounter((WebService.DownloadCounterApi) new RestAdapter.Builder().setClient(new OkClient(apiClient.okHttpClient))
                        .setEndpoint((String) apiClient.config.endpoint).setConverter(new GsonConverter(apiClient.gson))
                        .setLogLevel(RestAdapter.LogLevel.FULL).setLog(new RetrofitHooks(22))
                        .setRequestInterceptor(new AuthInterceptor(apiClient, username, password, 1)).setErrorHandler(new RetrofitHooks(24)).build()
                        .create(WebService.DownloadCounterApi.class), bookId, callback);
            }
        }
    }

    public void deleteAnnotationsForSlide(String slideId) {
        ShelfDatabase database = ((n_2) primary).b();
        String[] selectionArgs = {slideId};
        database.db.delete("annotations", "slide_id=?", selectionArgs);
    }

    public void deleteAnnotation(Annotation annotation) {
        ShelfDatabase database = ((n_2) primary).b();
        String[] selectionArgs = {annotation.id};
        database.db.delete("annotations", "annotation_id=?", selectionArgs);
    }

    public void downloadBook(Book book, DownloadEventListener listener, boolean createDirsIfMissing, boolean sendCounters, StorageHelper storageHelper) {
        // sizeKb is turned into bytes for the space check; 2048 kB needs 2097152 bytes.
        long requiredBytes = book.sizeKb * 1024;
        ShelfActivity hostActivity = (ShelfActivity) primary;

        if (!StorageHelper.hasEnoughSpace(hostActivity, requiredBytes, sendCounters)) {
            if (listener != null) listener.onInsufficientStorage(book);
            return;
        }

        // Code 106 reports a missing network before any request is made.
        if (!AppUtils.isNetworkAvailable(hostActivity)) {
            if (listener != null) listener.onDownloadError(book, 106);
            return;
        }

        ApiClient apiClient = AppContainer.apiClient;
        BookDownloadController controller = new BookDownloadController(this, book, listener, storageHelper, createDirsIfMissing, sendCounters);
        String bookId = book.id;

        ArrayList ids = new ArrayList<>();
        ids.add(bookId);
        // The callback for the counter request is role 13, holding the download controller and the
        // book id.
        ShelfDispatcher shelfDispatcher = new ShelfDispatcher(controller, 13, bookId);

        new JSONArray(ids).toString();

        DownloadCounterBody requestBody = new DownloadCounterBody(1, ids);
        StatusCallback statusCallback = new StatusCallback(apiClient, ids, shelfDispatcher, 1);

        apiClient.service.downloadCounter(requestBody, statusCallback);
    }

    public Annotation findAnnotation(String annotationId) {
        ShelfDatabase database = ((n_2) primary).b();
        String[] selectionArgs = {annotationId};
        Cursor cursor = database.db.query("annotations", null, "annotation_id=?", selectionArgs, null, null, null);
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
        Cursor cursor = database.db.query("annotations", null,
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

    public Extractor createExtractor(Object... arguments) {
        Constructor constructor;
        // Locked on the flag so that one failed class lookup is remembered and later calls return
        // null without trying again.
        synchronized ((AtomicBoolean) secondary) {
            if (((AtomicBoolean) secondary).get()) {
                constructor = null;
            } else {
                try {
                    constructor = ((ExtensionLoader) primary).getConstructor();
                } catch (ClassNotFoundException e) {
                    ((AtomicBoolean) secondary).set(true);
                    constructor = null;
                } catch (Exception e) {
                    throw new RuntimeException("Error instantiating extension", e);
                }
            }
        }
        // Instances are created outside the lock; only the constructor lookup is serialised.
        if (constructor == null) return null;
        try {
            return (Extractor) constructor.newInstance(arguments);
        } catch (Exception e) {
            throw new IllegalStateException("Unexpected error creating extractor", e);
        }
    }

    public Annotation findSlideshowAnnotation(String bookId, String userId, String idref, String slideId) {
        ShelfDatabase database = ((n_2) primary).b();
        String[] selectionArgs = {bookId, userId, idref, AnnotationEntity.Type.GRAPHICAL.name(), slideId, AnnotationEntity.Origin.SLIDESHOW.name()};
        Cursor cursor = database.db.query("annotations", null,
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

    public List loadSlideshows() {
        RepositoryDispatcher slideshows = AppContainer.slideshows;
        ShelfDatabase database = ((n_2) slideshows.primary).b();
        ArrayList<SlideshowEntity> entities = new ArrayList<>();
        String[] selectionArgs = {(String) primary, (String) secondary};
        Cursor cursor = database.db.query("slideshows", null, "book_id=? AND user_id=? COLLATE NOCASE", selectionArgs, null, null,
                "name ASC");
        while (cursor.moveToNext()) {
            entities.add(database.slideshowMapper.fromCursor(cursor));
        }
        cursor.close();
        List<Slideshow> result = ((SlideshowEntityDataMapper) slideshows.secondary).transform(entities);
        for (Slideshow slideshow : result) {
            slideshow.slides = AppContainer.slideshows.loadSlides(slideshow.id);
        }
        return result;
    }

    /**
     * Rebuilds the repository from the database: collections and books are cleared with listeners
     * notified, each book's storage and download status is derived, then the fixed collections are
     * filled again.
     */
    public void refreshShelf(String userId, boolean userUnchanged) {
        if (!TextUtils.isEmpty(userId)) {
            List books = AppContainer.userBooks.findUserBooks(userId);
            books.size();
            User user = AppContainer.users.findUser(userId);
            ShelfActivity activity = (ShelfActivity) primary;

            // Analytics identity is set only when the user actually changed and exists.
            if (!userUnchanged && user != null) {
                Tracker tracker = ATInternet.getInstance().getDefaultTracker();
                tracker.setSendHitWhenOptOutEnabled(false, null);
                tracker.IdentifiedVisitor().set(user.visitorId);
                String authMode = activity.getSharedPreferences("pref_bbm_analytics", 0).getString("authent_mode", "non_defini");
                AbstractMap map = new PropertyMap(6);
                map.put("rne_1", AnalyticsValues.format(user.establishmentCode));
                map.put("user_category", AnalyticsValues.format(user.category));
                map.put("mode_authentification", authMode);
                tracker.setProps(map, true);
            }

            BookRepository repository = (BookRepository) secondary;
            ((ArrayList) repository.collections).clear();
            for (ShelfListener listener : (ArrayList<ShelfListener>) repository.listeners) {
                listener.onCollectionsCleared();
            }

            HashMap bookMap = (HashMap) repository.books;
            bookMap.clear();
            new ArrayList<>(bookMap.values());

            for (ShelfListener listener : (ArrayList<ShelfListener>) repository.listeners) {
                listener.onBooksCleared();
            }

            ((HashMap) DownloadObserverRegistry.getInstance().observers).clear();

            for (SyncedBook syncedBook : (List<SyncedBook>) books) {
                ((HashMap) repository.books).put(syncedBook.id, syncedBook);

                for (ShelfListener listener : (ArrayList<ShelfListener>) repository.listeners) {
                    listener.onBookAdded();
                }

                // Local storage is checked first; the SD card is tried only if no local file
                // exists.
                File localFile = a_2.L(activity, syncedBook.fileName, false);
                if (localFile.exists()) {
                    syncedBook.storageType = StorageType.LOCAL;
                } else {
                    localFile = a_2.L(activity, syncedBook.fileName, true);
                    if (localFile.exists()) {
                        syncedBook.storageType = StorageType.SDCARD;
                    }
                }

                if (syncedBook.storageType != StorageType.NONE) {
                    AppContainer.library.updateStorage(syncedBook);
                }

                DownloadStatus downloadStatus = DownloadStatus.DOWNLOAD_STATUS_UNKNOWN;
                String bookId = syncedBook.id;
                DownloadState downloadState = BookDownloadService.getDownloadState(bookId);

                switch (downloadState) {
                    case PENDING -> downloadStatus = DownloadStatus.DOWNLOAD_STATUS_PENDING;
                    case RUNNING -> downloadStatus = DownloadStatus.DOWNLOAD_STATUS_RUNNING;
                    case FAILED -> downloadStatus = DownloadStatus.DOWNLOAD_STATUS_FAILED;
                    // A finished or unknown download counts as successful only when the file
                    // exists or the book is offline-available; otherwise the status stays unknown.
                    case SUCCESS -> {
                        if (localFile.exists() || syncedBook.isAvailableOffline()) {
                            localFile.getAbsolutePath();
                            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL;
                        }
                    }
                    default -> {
                        if (localFile.exists() || syncedBook.isAvailableOffline()) {
                            localFile.getAbsolutePath();
                            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL;
                        }
                    }
                }

                syncedBook.setDownloadStatus(downloadStatus);
                // A fresh observer is registered per book after the registry was cleared above, so
                // no book keeps an old listener.
                DownloadObserverRegistry.getInstance().register(bookId, new BookDownloadListener(this, syncedBook, syncedBook));
            }

            // Collections are reused when present and created with their title otherwise, before
            // books are appended in order.
            BookShelf toUpdateShelf = repository.findCollection("to_update_collection");
            if (toUpdateShelf == null) {
                toUpdateShelf = new BookShelf("to_update_collection");
                toUpdateShelf.title = activity.getResources().getString(R.string.shelf_collection_to_update_label);
                repository.addCollection(toUpdateShelf);
            }
            for (Book book : (ArrayList<Book>) repository.booksToUpdate()) {
                repository.addBookToCollection(toUpdateShelf.books.size(), book, toUpdateShelf);
            }

            boolean historyEnabled = AppContainer.preferences.isHistoryEnabled();
            boolean historyHidden = AppContainer.preferences.isHistoryHidden();

            if (historyEnabled && !historyHidden) {
                BookShelf lastReadShelf = repository.findCollection("last_read_collection");
                if (lastReadShelf == null) {
                    lastReadShelf = new BookShelf("last_read_collection");
                    lastReadShelf.title = activity.getResources().getString(R.string.shelf_collection_last_read_label);
                    repository.addCollection(lastReadShelf);
                }
                // The recent collection holds at most the five last read books.
                for (Book book : (ArrayList<Book>) repository.lastReadBooks(5)) {
                    repository.addBookToCollection(lastReadShelf.books.size(), book, lastReadShelf);
                }
            }

            BookShelf allBooksShelf = repository.findCollection("all_book_collection");
            if (allBooksShelf == null) {
                allBooksShelf = new BookShelf("all_book_collection");
                allBooksShelf.title = activity.getResources().getString(R.string.shelf_collection_my_book_title);
                repository.addCollection(allBooksShelf);
            }
            for (Book book : (ArrayList<Book>) repository.allBooks()) {
                repository.addBookToCollection(allBooksShelf.books.size(), book, allBooksShelf);
            }

            BookShelf publicShelf = repository.findCollection("public_collection");
            if (publicShelf == null) {
                publicShelf = new BookShelf("public_collection");
                publicShelf.title = activity.getResources().getString(R.string.shelf_collection_public_title);
                repository.addCollection(publicShelf);
            }
            for (Book book : (ArrayList<Book>) repository.publicBooks()) {
                repository.addBookToCollection(publicShelf.books.size(), book, publicShelf);
            }
        }
    }

    public void openReader(String bookId, String userId, String idref, String position, String searchText, Activity activity, String origin) {
        if (activity != null) {
            SyncedBook syncedBook = AppContainer.userBooks.findUserBook(bookId, userId);
            Objects.toString(syncedBook);
            Intent intent = ReaderActivity.createIntent(activity, bookId, userId,
                    a_2.M(activity.getApplicationContext(), syncedBook).getPath(), idref, position, searchText, origin, false);
            // 536870912 is FLAG_ACTIVITY_SINGLE_TOP, so an open reader on top is reused.
            intent.setFlags(536870912);
            activity.startActivityForResult(intent, 1);
        }

        // History is updated even when activity is null, so the book still moves to the front of
        // the recent list.
        BookRepository bookRepository = (BookRepository) secondary;
        Book openedBook = bookRepository.findBook(bookId);
        SyncedBook openedSyncedBook = (SyncedBook) openedBook;
        openedSyncedBook.lastOpenedAt = new Date();
        AppContainer.userBooks.updateUserBook(openedSyncedBook);
        bookRepository.onBookRead(openedSyncedBook);

        BookShelf recentShelf = bookRepository.findCollection("last_read_collection");
        bookRepository.addBookToCollection(0, openedBook, recentShelf);

        ArrayList recentBooks = recentShelf.books;
        // After prepending, the sixth entry is dropped, keeping at most five books.
        if (recentBooks.size() > 5) {
            bookRepository.removeBookFromCollection((Book) recentBooks.get(5), recentShelf);
        }
    }

    public void openBookOrShowLimit(Book book, Activity activity, String origin) {
        SyncedBook bookState = (SyncedBook) book;
        boolean isLocked = bookState.isLocked();
        if (bookState.enabled && !isLocked) {
            BookRepository repository = (BookRepository) secondary;
            String userId = (String) repository.userId;
            if (activity != null) {
                String bookId = book.id;
                SyncedBook syncedBook = AppContainer.userBooks.findUserBook(bookId, userId);
                Objects.toString(syncedBook);
                File bookFile = a_2.M(activity.getApplicationContext(), syncedBook);
                String readingPosition = syncedBook.readingPosition;
                String idref = "";
                String chapterId;
                // A missing or unparsable reading position opens the book with empty id and
                // chapter.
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

            bookState.lastOpenedAt = new Date();
            AppContainer.userBooks.updateUserBook(bookState);
            repository.onBookRead(bookState);

            boolean historyEnabled = AppContainer.preferences.isHistoryEnabled();
            boolean historyHidden = AppContainer.preferences.isHistoryHidden();
            if (historyEnabled && !historyHidden) {
                BookShelf recentShelf = repository.findCollection("last_read_collection");
                repository.addBookToCollection(0, book, recentShelf);
                ArrayList recentBooks = recentShelf.books;
                if (recentBooks.size() > 5) {
                    repository.removeBookFromCollection((Book) recentBooks.get(5), recentShelf);
                }
            }
        } else if (bookState.isDownloadLimitReached()) {
            Toast.makeText(activity, R.string.shelf_download_limit_reached_message, 1).show();
        }
    }

    public void downloadAll(ArrayList books) {
        new BookTask(this, 3, books).execute(new Void[0]);
        for (Book book : (ArrayList<Book>) books) {
            sendDownloadCounts(book, new CallbackStub(6));
        }
    }

    public void filterCollections(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            BookRepository repository = (BookRepository) secondary;
            // Work is done only for a non-empty user different from the current one; all
            // collections and books are torn down with listeners told, then the shelf is rebuilt
            // for the new user.
            if (!TextUtils.equals((String) repository.userId, userId)) {
                repository.userId = userId;
                ArrayList shelves = (ArrayList) repository.collections;
                ArrayList listeners = (ArrayList) repository.listeners;

                // Iterates over a copy because shelves are removed from the list inside the loop.
                for (BookShelf shelf : new ArrayList<BookShelf>(shelves)) {
                    if (shelves.contains(shelf)) {
                        int index = shelves.indexOf(shelf);
                        shelves.remove(shelf);
                        for (Book book : new ArrayList<Book>(shelf.books)) {
                            repository.removeBookFromCollection(book, shelf);
                        }
                        for (ShelfListener listener : (ArrayList<ShelfListener>) listeners) {
                            listener.onCollectionRemoved(index);
                        }
                    }
                }

                HashMap bookMap = (HashMap) repository.books;
                for (Book book : new ArrayList<Book>(new ArrayList<Book>(bookMap.values()))) {
                    bookMap.remove(book.fileName);
                    for (BookShelf shelf : (ArrayList<BookShelf>) shelves) {
                        if (shelf.containsBook(book.id)) {
                            repository.removeBookFromCollection(book, shelf);
                        }
                    }
                    for (ShelfListener listener : (ArrayList<ShelfListener>) listeners) {
                        listener.onBookRemoved();
                    }
                }

                for (ShelfListener listener : (ArrayList<ShelfListener>) listeners) {
                    listener.onUserChanged(userId);
                }

                // Passes true so the analytics identity is not set again during this rebuild.
                refreshShelf((String) ((BookRepository) secondary).userId, true);
            }
        }
    }

    public boolean updateAnnotation(Annotation annotation) {
        ShelfDatabase database = ((n_2) primary).b();
        String[] selectionArgs = new String[1];
        AnnotationEntity entity = ((AnnotationEntityDataMapper) secondary).transformToEntity(annotation);
        selectionArgs[0] = entity.getAnnotationId();
        ContentValues values = database.annotationMapper.toContentValues(entity);
        // True only when at least one row with this annotation id was updated.
        return database.db.update("annotations", values, "annotation_id=?", selectionArgs) > 0;
    }

    @Override
    public void setParameters(Bundle parameters) {
        ((MediaCodec) primary).setParameters(parameters);
    }

    @Override
    public void queueSecureInputBuffer(int index, CryptoInfoHolder cryptoInfo, long presentationTimeUs, int flags) {
        MediaCodec.CryptoInfo info = cryptoInfo.cryptoInfo;
        ((MediaCodec) primary).queueSecureInputBuffer(index, 0, info, presentationTimeUs, flags);
    }

    @Override
    public void queueInputBuffer(int index, int size, long presentationTimeUs, int flags) {
        ((MediaCodec) primary).queueInputBuffer(index, 0, size, presentationTimeUs, flags);
    }

    @Override
    public int dequeueOutputBufferIndex(MediaCodec.BufferInfo info) {
        int index;
        // Repeats while the codec returns -3, so that value is never passed to the caller.
        do {
            index = ((MediaCodec) primary).dequeueOutputBuffer(info, 0L);
        } while (index == -3);
        return index;
    }

    @Override
    public void onError(Exception error) {
        AppUtils.closeQuietly((InputStream) primary);
        ((TransferTask) secondary).onFailed();
    }

    @Override
    public Object f() {
        return (b0) primary;
    }

    @Override
    public void flush() {
        ((MediaCodec) primary).flush();
    }

    @Override
    public void releaseOutputBuffer(int index) {
        ((MediaCodec) primary).releaseOutputBuffer(index, false);
    }

    @Override
    public void onLine(String line) {
        // A line holding only a carriage return ends the part headers; earlier lines are collected
        // as headers.
        boolean isBlankLine = "\r".equals(line);
        com.google.gson.internal.f_2 headerCollector = (com.google.gson.internal.f_2) primary;
        if (!isBlankLine) {
            headerCollector.p(line);
        } else {
            MultipartParser parser = (MultipartParser) secondary;
            parser.finishPart();
            // Cleared before the choice below so that exactly one handler gets installed for the
            // part body.
            parser.lineHandler = null;
            String headerName = "Content-Disposition".toLowerCase();
            ParameterMap parameters = ParameterMap.parse(((HeaderMap) headerCollector.h).getValues(headerName), ";", true, null);
            if (parser.lineHandler == null) {
                // Parts with a filename get a different handler; only plain fields collect their
                // body into a buffer under the field name.
                if (parameters.containsKey("filename")) {
                    parser.lineHandler = new CallbackStub(20);
                    return;
                }
                parser.fieldName = parameters.getString("name");
                parser.body = new ByteBufferList();
                parser.lineHandler = new com.google.gson.internal.f_2(23, this);
            }
        }
    }

    @Override
    public void onSuccess(Object result) {
        // Role 1 resumes a stored login; every other role reads one boolean out of a result map
        // keyed by secondary and forwards it.
        switch (kind) {
            case 1 -> {
                CredentialsEntity credentials = (CredentialsEntity) result;
                CallbackAdapter callback = new CallbackAdapter(3, this);
                AuthSession session = (AuthSession) secondary;
                // A stored password takes priority; a stored token is only used before its expiry
                // date, and otherwise the session is reported as expired.
                if (!TextUtils.isEmpty(credentials.password)) {
                    session.loginWithPassword(credentials.username, credentials.password, null, callback);
                } else if (credentials.accessToken != null) {
                    if (new Date(credentials.accessTokenExpireDate).after(new Date())) {
                        session.loginWithToken(credentials.username, credentials.accessToken, null, callback);
                    } else {
                        ((AuthCallback) primary).onAuthError(AuthError.SESSION_EXPIRED);
                    }
                }
            }
            default -> {
                Boolean value = (Boolean) ((HashMap) result).get((String) secondary);
                ((ResultListener) primary).onSuccess(value);
            }
        }
    }

    @Override
    public boolean j(CharSequence text, int start, int end, y_2 rasterizer) {
        // Returns early when bit 4 is set in the flags, without adding a span.
        if ((rasterizer.c & 4) > 0) {
            return true;
        }
        // The Spannable is created lazily on the first span and then reused for every later span
        // on the same text.
        if ((b0) primary == null) {
            primary = new b0(text instanceof Spannable ? (Spannable) text : new SpannableString(text));
        }
        z_2 span = new z_2(rasterizer);
        ((b0) primary).setSpan(span, start, end, 33);
        return true;
    }

    @Override
    public void setVideoScalingMode(int scalingMode) {
        ((MediaCodec) primary).setVideoScalingMode(scalingMode);
    }

    @Override
    public void onSdStorageChosen() {
        switch (kind) {
            case 15 -> ((ImportActivity) secondary).importBooks((ArrayList) primary, true);
            default -> ((ShelfActivity) secondary).startDownload((SyncedBook) primary, true);
        }
    }

    @Override
    public MediaFormat getOutputFormat() {
        return ((MediaCodec) primary).getOutputFormat();
    }

    @Override
    public void detachOutputSurface() {
        ((MediaCodec) primary).detachOutputSurface();
    }

    @Override
    public ByteBuffer getInputBuffer(int index) {
        return ((MediaCodec) primary).getInputBuffer(index);
    }

    @Override
    public void setOutputSurface(Surface surface) {
        ((MediaCodec) primary).setOutputSurface(surface);
    }

    @Override
    public void onError(int code, String message) {
        switch (kind) {
            case 1 -> {
                ((AuthSession) secondary).authenticating = false;
                AuthCallback callback = (AuthCallback) primary;
                // In the login role a 404 is treated as an invalid token and any other code as a
                // server error.
                if (code == 404) {
                    callback.onAuthError(AuthError.INVALID_TOKEN);
                } else {
                    callback.onAuthError(AuthError.SERVER_ERROR);
                }
            }
            default -> ((ResultListener) primary).onError(code, message);
        }
    }

    @Override
    public ByteBuffer getOutputBuffer(int index) {
        return ((MediaCodec) primary).getOutputBuffer(index);
    }

    @Override
    public void release() {
        RepositoryDispatcher loudnessHelper = (RepositoryDispatcher) secondary;
        MediaCodec codec = (MediaCodec) primary;
        try {
            int sdkInt = Util.SDK_INT;
            // stop is called before release only on SDK levels 30 to 32; release always runs, even
            // if stop throws.
            if (sdkInt >= 30 && sdkInt < 33) {
                codec.stop();
            }
        } finally {
            // The codec was registered with the loudness helper only on SDK 35 and above, so it is
            // unregistered under the same condition.
            if (Util.SDK_INT >= 35 && loudnessHelper != null) {
                loudnessHelper.unregisterCodec(codec);
            }
            codec.release();
        }
    }

    @Override
    public void setOnFrameRenderedListener(FrameListener listener, Handler handler) {
        FrameRenderedAdapter adapter = new FrameRenderedAdapter(this, listener, 1);
        ((MediaCodec) primary).setOnFrameRenderedListener(adapter, handler);
    }

    @Override
    public void releaseOutputBuffer(int index, long renderTimeNs) {
        ((MediaCodec) primary).releaseOutputBuffer(index, renderTimeNs);
    }

    @Override
    public void onDone() {
        // Role 6 retries a slide sync until remainingAttempts drops below zero, then reports
        // completion; other roles store the current web slideshow and move on to the next.
        switch (kind) {
            case 6 -> {
                SlideSync sync = (SlideSync) secondary;
                int remaining = --sync.remainingAttempts;
                DoneCallback callback = (DoneCallback) primary;
                if (remaining >= 0) {
                    sync.attempt(callback);
                } else {
                    callback.onDone();
                }
            }
            default -> {
                RepositoryDispatcher slideshows = AppContainer.slideshows;
                SlideshowSync sync = (SlideshowSync) secondary;
                SlideshowEntityWeb web = (SlideshowEntityWeb) sync.webSlideshows.get(sync.index);
                String bookId = sync.bookId;
                String userId = sync.userId;
                String ownerId = sync.user.id;
                slideshows.updateSlideshow(((SlideshowEntityDataMapper) slideshows.secondary).transformFromEntityWeb(web, bookId, userId, ownerId));
                sync.syncNext(false, (DoneCallback) primary);
            }
        }
    }

    @Override
    public int dequeueInputBufferIndex() {
        return ((MediaCodec) primary).dequeueInputBuffer(0L);
    }

    @Override
    public void onDismissed() {
        String annotationId = ((Annotation) primary).id;
        WebViewBridge bridge = ((ReaderFragment) secondary).readerView.webBridge;
        // the id is placed inside a single-quoted JavaScript string
        String escapedId = String.valueOf(annotationId).replace("\\", "\\\\").replace("'", "\\'");
        bridge.evaluateJavascript("ReadiumSDK.annotations.closeAnnotation('" + escapedId + "');");
    }

    @Override
    public TimestampSearchResult searchForTimestamp(ExtractorInput input, long targetTimestamp) {
        long inputPosition = input.position;
        // Searches at most 20000 bytes from the current position, fewer near the end of the input;
        // for example, with 5000 bytes left only 5000 are peeked.
        int bytesToSearch = (int) Math.min(20000L, input.length - inputPosition);
        ParsableByteArray buffer = (ParsableByteArray) secondary;
        buffer.reset(bytesToSearch);
        input.peekFully(buffer.data, 0, bytesToSearch, false);
        int lastPackEnd = -1;
        // This value marks "no timestamp seen yet", both from readScrValue and for lastTimestamp.
        long lastTimestamp = -9223372036854775807L;
        int lastPackStart = -1;
        while (buffer.bytesLeft() >= 4) {
            byte[] data = buffer.data;
            // 0x000001BA: pack start code
            if (ByteUtils.peekInt(buffer.position, data) != 442) {
                buffer.skipBytes(1);
                continue;
            }
            buffer.skipBytes(4);
            long scr = PsUtil.readScrValue(buffer);
            if (scr != -9223372036854775807L) {
                long timestamp = ((TimestampAdjuster) primary).adjustTsTimestamp(scr);
                if (timestamp > targetTimestamp) {
                    // A first timestamp already past the target means the target lies before this
                    // window, so the result carries that timestamp and the window start; otherwise
                    // the search resolves to the start of the last pack before the target.
                    return lastTimestamp == -9223372036854775807L ? new TimestampSearchResult(-1, timestamp, inputPosition)
                            : new TimestampSearchResult(0, -9223372036854775807L, inputPosition + lastPackStart);
                }
                // A pack within 100000 timestamp units below the target is close enough to stop
                // and return its position directly.
                if (100000L + timestamp > targetTimestamp) {
                    long offset = inputPosition + buffer.position;
                    return new TimestampSearchResult(0, -9223372036854775807L, offset);
                }
                lastPackStart = buffer.position;
                lastTimestamp = timestamp;
            }
            int limit = buffer.limit;
            skipPack: {
                // A pack header needs at least 10 more bytes; a truncated one ends the scan of
                // this window.
                if (buffer.bytesLeft() < 10) {
                    buffer.setPosition(limit);
                } else {
                    buffer.skipBytes(9);
                    // Only the low three bits hold the stuffing length, so 0 to 7 bytes are
                    // skipped.
                    int stuffingLength = buffer.readUnsignedByte() & 7;
                    if (buffer.bytesLeft() < stuffingLength) {
                        buffer.setPosition(limit);
                    } else {
                        buffer.skipBytes(stuffingLength);
                        if (buffer.bytesLeft() >= 4) {
                            byte[] headerData = buffer.data;
                            // 0x000001BB: system header start code
                            if (ByteUtils.peekInt(buffer.position, headerData) == 443) {
                                buffer.skipBytes(4);
                                int headerLength = buffer.readUnsignedShort();
                                if (buffer.bytesLeft() < headerLength) {
                                    buffer.setPosition(limit);
                                    break skipPack;
                                }
                                buffer.skipBytes(headerLength);
                            }
                            while (buffer.bytesLeft() >= 4) {
                                byte[] packetData = buffer.data;
                                int startCode = ByteUtils.peekInt(buffer.position, packetData);
                                // Stops at the next pack start, the end code, or any word that is
                                // not a start-code prefix; the remaining packets of this pack are
                                // skipped by their 16-bit lengths.
                                if (startCode == 442 || startCode == 441 || startCode >>> 8 != 1) {
                                    break;
                                }
                                buffer.skipBytes(4);
                                if (buffer.bytesLeft() < 2) {
                                    buffer.setPosition(limit);
                                    break;
                                }
                                int packetLength = buffer.readUnsignedShort();
                                // Clamped to the limit so an oversized packet length cannot move
                                // past the peeked data.
                                buffer.setPosition(Math.min(buffer.limit, buffer.position + packetLength));
                            }
                        } else {
                            buffer.setPosition(limit);
                        }
                    }
                }
            }
            lastPackEnd = buffer.position;
        }
        // No pack in range reached the target, so the last timestamp is returned with the end of
        // its pack, letting the caller search further on.
        return lastTimestamp != -9223372036854775807L ? new TimestampSearchResult(-2, lastTimestamp, inputPosition + lastPackEnd)
                : TimestampSearchResult.NO_TIMESTAMP_IN_RANGE;
    }

    @Override
    public void onLocalStorageChosen() {
        switch (kind) {
            case 15 -> ((ImportActivity) secondary).importBooks((ArrayList) primary, false);
            default -> ((ShelfActivity) secondary).startDownload((SyncedBook) primary, false);
        }
    }

    @Override
    public void onSeekFinished() {
        byte[] empty = Util.EMPTY_BYTE_ARRAY;
        ParsableByteArray buffer = (ParsableByteArray) secondary;
        buffer.resetData(empty.length, empty);
    }

    public ShelfDispatcher(Object first, int kind, Object second) {
        this.kind = kind;
        primary = first;
        secondary = second;
    }

    /**
     * Same fields as the three-argument constructor with the arguments in the other order; the
     * boolean only selects this overload.
     */
    public ShelfDispatcher(Object second, Object first, int kind, boolean unused) {
        this.kind = kind;
        secondary = second;
        primary = first;
    }

    public ShelfDispatcher(VideoRenderer renderer, VideoSink sink) {
        kind = 17;
        primary = renderer;
        secondary = sink;
        ValueHolder holder = new ValueHolder();
        new ValueWrapper(holder);
    }

    /**
     * Registers an observer on the repository so shelf changes reach this instance.
     */
    public ShelfDispatcher(ShelfActivity activity, BookRepository repository) {
        kind = 3;
        ShelfObserver observer = new ShelfObserver(this);
        primary = activity;
        secondary = repository;
        ((ArrayList) repository.listeners).add(observer);
    }

    public ShelfDispatcher(TimestampAdjuster timestampAdjuster) {
        kind = 5;
        primary = timestampAdjuster;
        secondary = new ParsableByteArray();
    }

    public ShelfDispatcher(Context context) {
        kind = 9;
        HttpSettings settings = new HttpSettings();
        // The application context is kept rather than the given context, so no activity is held.
        primary = context.getApplicationContext();
        secondary = settings;
    }

    public ShelfDispatcher(MediaCodec codec, RepositoryDispatcher loudnessHelper) {
        kind = 14;
        primary = codec;
        secondary = loudnessHelper;
        // The codec is added to the helper's set when there is no controller or the controller
        // accepts it; checkState fails if the same codec was already tracked.
        if (Util.SDK_INT >= 35 && loudnessHelper != null) {
            LoudnessCodecController controller = (LoudnessCodecController) loudnessHelper.tertiary;
            if (controller == null || controller.addMediaCodec(codec)) {
                Assertions.checkState(((HashSet) loudnessHelper.primary).add(codec));
            }
        }
    }

    public ShelfDispatcher(ExtensionLoader loader) {
        kind = 18;
        primary = loader;
        secondary = new AtomicBoolean(false);
    }
}
