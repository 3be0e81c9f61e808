/*
 * Sets up process-wide state once when the application starts, in a fixed order. It records the
 * installed version code and a cookie default in the default preferences. It then builds one n_2
 * instance shared by the repository singletons placed in AppContainer, creates the user session
 * and the API client, registers the download broadcast receiver, and reattaches listeners for
 * books still downloading. Finally it configures the image loader and analytics tracker and calls
 * the public API's cryptoKey with a handler. Later steps read what earlier ones stored in
 * AppContainer, so reordering them can leave those fields null.
 */
package fr.pelnodex.pubreader;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.emoji2.text.n_2;

import app.annotation.AnnotationRepository;
import app.annotation.AnnotationSyncTask;
import app.annotation.CollectionRepository;
import app.annotation.ConfigStore;
import app.annotation.ReaderPrefs;
import app.annotation.ShelfDispatcher;
import app.api.ApiClient;
import app.di.AppComponent;
import app.di.AuthSession;
import app.download.AppContainer;
import app.download.DownloadStatusListener;
import app.model.SyncedBook;
import app.sync.SyncCallback;
import app.util3.AccountPrefs;
import app.receiver.ReceiverRegistry;
import app.ui.SwatchClickListener;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.business.BookDownloadService;
import fr.pelnodex.pubreader.business.DownloadBookManager;
import fr.pelnodex.pubreader.data.entity.mapper.data.AnnotationEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.BookEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.CollectionEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.SlideEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.SlideshowEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.UserBookEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.UserEntityDataMapper;

import java.util.List;

public class PubReaderApp extends Application {

    public static final int DEFAULT_VERSION_CODE = 0;

    /**
     * Same default preferences file as settings in onCreate; read for allow_cookies and
     * crypto_editor_key.
     */
    public SharedPreferences preferences;

    @Override
    public final void onCreate() {
        super.onCreate();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String packageName = getPackageName();
        // A failed package lookup only skips the version step.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            int latestAppVersion = packageInfo.versionCode;

            // The stored code only moves forward: installing 42 over a stored 41 writes 42, while
            // 40 leaves 41 in place. A first launch reads 0, so any positive code gets written.
            int storedVersion = settings.getInt("app_version", 0);

            if (latestAppVersion > storedVersion) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("app_version", latestAppVersion).apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The default of true is written only when the key is absent, so an explicit false stored
        // earlier survives restarts.
        if (!preferences.contains("allow_cookies")) {
            SharedPreferences.Editor editor_2 = preferences.edit();
            editor_2.putBoolean("allow_cookies", true).apply();
        }

        // init database
        Context appContext = getApplicationContext();

        // Stored before the ApiClient below is built, which reads it from AppContainer.appContext.
        AppContainer.appContext = appContext;

        UserEntityDataMapper userMapper = new UserEntityDataMapper();
        BookEntityDataMapper bookEntityDataMapper = new BookEntityDataMapper();
        UserBookEntityDataMapper userBookEntityDataMapper = new UserBookEntityDataMapper();
        CollectionEntityDataMapper collectionEntityDataMapper = new CollectionEntityDataMapper();
        AnnotationEntityDataMapper annotationEntityDataMapper = new AnnotationEntityDataMapper();
        SlideshowEntityDataMapper slideshowEntityDataMapper = new SlideshowEntityDataMapper();
        SlideEntityDataMapper slideEntityDataMapper = new SlideEntityDataMapper();
        // This single n_2 instance is passed to every repository below, so they all share it.
        n_2 databaseHelper = new n_2(appContext, 4);

        ConfigStore configStore;
        // Lazy creation under the class lock keeps one ConfigStore even if another thread gets
        // here first.
        synchronized (ConfigStore.class) {
            if (ConfigStore.instance == null) {
                ConfigStore.instance = new ConfigStore(databaseHelper, 0, userMapper);
            }
            configStore = ConfigStore.instance;
        }
        AppContainer.config = configStore;

        // Each repository receives the shared n_2 and its matching mapper; CollectionRepository's
        // instance is created but not stored here.
        AppContainer.library = AnnotationSyncTask.getInstance(databaseHelper, bookEntityDataMapper);

        AppContainer.readerPrefs = ReaderPrefs.getInstance(databaseHelper, userBookEntityDataMapper);

        CollectionRepository.getInstance(databaseHelper, collectionEntityDataMapper);

        AppContainer.cacheIndex = ShelfDispatcher.getInstance(databaseHelper, annotationEntityDataMapper);

        AppContainer.syncState = AnnotationRepository.getInstance(databaseHelper, slideshowEntityDataMapper, slideEntityDataMapper);

        // The same session object is shared as AppContainer.settings and AuthSession.instance.
        AppContainer.settings = AuthSession.instance = new AuthSession(appContext);

        // Separate from the user session above, this session only configures the ApiClient, which
        // is then shared as AppContainer.imageLoader.
        AuthSession portalCredentials = new AuthSession(3);
        portalCredentials.target = "https://backoffice.example/api/1.9";
        portalCredentials.loading = true;
        portalCredentials.context = "demo_user_placeholder";
        portalCredentials.accountManager = "demo_user_placeholder";
        AppContainer.imageLoader = new ApiClient(AppContainer.appContext, portalCredentials);

        AppComponent appComponent = AppComponent.getInstance();
        Context componentContext = appContext.getApplicationContext();
        appComponent.context = componentContext;

        // One receiver handles the start, progress, success, failure, low-storage, SD-removal and
        // cancel broadcasts for book downloads, registered once on the component's context.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_BOOK_DOWNLOAD_START");
        filter.addAction("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_BOOK_DOWNLOAD_PROGRESS");
        filter.addAction("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_BOOK_DOWNLOAD_SUCCESS");
        filter.addAction("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_BOOK_DOWNLOAD_FAILURE");
        filter.addAction("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_BOOK_DOWNLOAD_INSUFFICIENT_STORAGE");
        filter.addAction("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_BOOK_DOWNLOAD_FAILURE_SD_REMOVED");
        filter.addAction("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_BOOK_DOWNLOAD_CANCEL");
        // downloadReceiver must be a BookDownloadBroadcastReceiver, or this cast throws at
        // startup.
        ReceiverRegistry.register(componentContext,
                (DownloadBookManager.BookDownloadBroadcastReceiver) appComponent.downloadReceiver, filter);

        // Adds a DownloadStatusListener, keyed by book id, for each of the signed-in account's
        // books that BookDownloadService reports as downloading; a null list skips this.
        String accountName = AppContainer.settings.getAuthenticatedAccountName();
        List<SyncedBook> syncedList = AppContainer.readerPrefs.loadUserBooks(accountName);
        if (syncedList != null) {
            for (SyncedBook syncedBook : syncedList) {
                if (BookDownloadService.isDownloading(syncedBook.id)) {
                    DownloadStatusListener downloadStatusListener = new DownloadStatusListener(appComponent, syncedBook);
                    appComponent.addListener(syncedBook.id, downloadStatusListener);
                }
            }
        }

        ConfigStore config = AppContainer.config;
        // Copies the stored crypto_editor_key value into AccountPrefs, using the default when none
        // is saved.
        AccountPrefs.secretSalt = preferences.getString("crypto_editor_key", "");

        // init image loader
        DisplayImageOptions.Builder displayOptions = new DisplayImageOptions.Builder();
        // By default images are cached in memory and on disk, and the placeholder drawable shows
        // both while loading and for an empty URI.
        displayOptions.cacheInMemory(true);
        displayOptions.cacheOnDisk(true);
        displayOptions.showImageOnLoading(R.drawable.placeholder);
        displayOptions.showImageForEmptyUri(R.drawable.placeholder);

        DisplayImageOptions defaultDisplayImageOptions = displayOptions.build();

        Context loaderContext = getApplicationContext();
        // Every other setting keeps the loader's default: three threads for network and three for
        // cached images, an unlimited disk cache in the app's cache folder ("uil-images" as the
        // reserve), a memory cache of an eighth of the app's memory class.
        ImageLoaderConfiguration config_2 = new ImageLoaderConfiguration.Builder(loaderContext.getApplicationContext())
                .defaultDisplayImageOptions(defaultDisplayImageOptions)
                .build();

        L.writeDebugLogs(false);

        // Code that uses ImageLoader.getInstance() later relies on this init having run at
        // startup.
        ImageLoader.getInstance().init(config_2);

        // configure Internet Analytics tag
        Tracker tracker = ATInternet.getInstance().getDefaultTracker();
        // Configures the shared default tracker: log domains, site id, offline mode, and a
        // site_level2 property set to android.
        tracker.setLog("LOG_PLACEHOLDER",null);
        tracker.setSecuredLog("SECURED_LOG_PLACEHOLDER",null);
        tracker.setSiteId(0,null);
        tracker.setOfflineMode(Tracker.OfflineMode.required,null);
        tracker.setProp("site_level2","android",true);

        ApiClient portal = AppContainer.imageLoader;
        // Depends on AppContainer.imageLoader set above; the response handler gets the client, 6
        // and a listener bound to this application.
        SwatchClickListener cryptoKeyListener = new SwatchClickListener(this);
        SyncCallback cryptoKeyHandler = new SyncCallback(portal, 6, cryptoKeyListener);
        portal.publicApi.cryptoKey(cryptoKeyHandler);
    }
}
