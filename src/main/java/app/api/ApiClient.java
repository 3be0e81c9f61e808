/*
 * Builds the two Retrofit interfaces to the back office and the helpers that turn credentials into
 * Basic authorization headers. The constructor resolves the base URL into config.target first,
 * then builds both adapters on one OkHttp client and one Gson instance, so they share the
 * endpoint, timeout and date format. restApi sends each request through ReaderPageRequest;
 * publicApi uses RetrofitHooks instances for interception and errors. Counter requests post a
 * DownloadCounterBody, and notifyError turns a Retrofit failure into a code and message for a
 * ResultListener.
 */
package app.api;

import app.annotation.AnnotationRepository;
import app.annotation.AnnotationSyncTask;
import app.di.AuthSession;
import app.net.RetrofitHooks;
import app.reader.ReaderCallback;
import app.request.ReaderPageRequest;
import app.sync.UserSyncCallback;
import app.util3.AccountPrefs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import fr.pelnodex.pubreader.data.net.api.WebService;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public final class ApiClient {

    public static final int DEFAULT_MODE = 0;

    public final Context context;

    public final Gson gson;

    public final OkHttpClient httpClient;

    public final WebService.RestApi restApi;

    public final WebService.PublicAPi publicApi;

    public final AuthSession config;

    public String tokenOverride;

    /**
     * When userOverride is non-empty, authHeader uses this pair instead of clientId and
     * clientSecret.
     */
    public String userOverride;

    public String passwordOverride;

    public final String clientId;

    public final String clientSecret;

    public ApiClient(Context context, AuthSession config) {
        this.context = context;
        this.config = config;

        final GsonBuilder builder = new GsonBuilder();
        // The pattern has a literal T and ends in z, a time-zone field, so dates must carry a zone
        // after the seconds to parse.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        gson = builder.create();

        // The credentials are read from the config's context and accountManager slots and cast; a
        // value there that is not a String throws ClassCastException.
        clientId = (String) config.context;
        clientSecret = (String) config.accountManager;
        // config.target is overwritten before either adapter reads it, so both adapters and
        // apiRoot use the resolved URL, not the default passed in.
        config.target = resolveBaseUrl(context, (String) config.target);

        httpClient = new OkHttpClient();
        // Only the connect timeout is set; reads and writes keep the client's own defaults.
        httpClient.setConnectTimeout(30, TimeUnit.SECONDS);

        restApi = new RestAdapter.Builder()
                .setClient(new OkClient(httpClient))
                .setEndpoint((String) config.target)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.FULL).setLog(new RetrofitHooks(22))
                .setRequestInterceptor(new ReaderPageRequest(this, 2, config))
                .setErrorHandler(new ReaderCallback(14, context))
                .build().create(WebService.RestApi.class);

        publicApi = new RestAdapter.Builder().setClient(new OkClient(httpClient))
                .setEndpoint((String) config.target).setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.FULL).setLog(new RetrofitHooks(22))
                .setRequestInterceptor(new RetrofitHooks(25))
                .setErrorHandler(new RetrofitHooks(26)).build()
                .create(WebService.PublicAPi.class);
    }

    /**
     * The back-office address: the system property pubreader.baseUrl (set by runs and tests), else
     * the string resource backoffice_base_url, else the default given; empty values don't count.
     */
    public static String resolveBaseUrl(Context context, String defaultUrl) {
        String url = System.getProperty("pubreader.baseUrl");
        if (TextUtils.isEmpty(url)) {
            url = context.getString(R.string.backoffice_base_url);
        }
        return TextUtils.isEmpty(url) ? defaultUrl : url;
    }

    /** The root the server's relative file URIs (".../api/...") hang from. */
    public String apiRoot() {
        String url = (String) config.target;
        // The root keeps everything up to and including the first "/api/": "srv/api/v2" gives
        // "srv/api/", while a target without "/api/", such as "srv", gives "srv/".
        int index = url.indexOf("/api/");
        return index >= 0 ? url.substring(0, index + 5) : url + "/";
    }

    public static void notifyError(ApiClient api, RetrofitError error, ResultListener listener) {
        // A null error gives -1 with "unknown"; an error with no response gives 401 when its
        // message contains "Unauthorized", else 520; otherwise the HTTP status and reason are
        // passed on.
        if (error == null) {
            listener.onError(-1, "unknown");
        } else {
            if (error.getResponse() == null) {
                if (error.getMessage().contains("Unauthorized")) {
                    listener.onError(401, error.getMessage());
                } else {
                    listener.onError(520, error.getMessage());
                }
            }
            else {
                listener.onError(error.getResponse().getStatus(), error.getResponse().getReason());
            }
        }
    }

    /**
     * Unencrypted, the header encodes "user:password". With encrypted set, each part is
     * AES-encrypted separately with the key from AccountPrefs.buildBaseKey and Base64-encoded, the
     * two are joined by a colon, and the whole string is Base64-encoded again. If encryption
     * throws, the plain pair is used.
     */
    public static String basicAuth(String username, String password, boolean encrypted) {
        String authString = username + ":" + password;
        if (encrypted == true) {
            try {
                final String key = AccountPrefs.buildBaseKey();
                byte[] test = AccountPrefs.encryptAes(key, username.getBytes());
                String test2 = new String(test);

                authString = Base64.encodeToString(AccountPrefs.encryptAes(key,
                        username.getBytes()), Base64.NO_WRAP).concat(":").concat(Base64.encodeToString(AccountPrefs.encryptAes(key,
                        (password).getBytes()), Base64.NO_WRAP));
            } catch (Exception e) {
                String message = e.getMessage();
            }
        }
        return "Basic " + Base64.encodeToString(authString.getBytes(), 10);
    }

    /**
     * Same steps as basicAuth, but the password is prefixed with "ACCESSTOKEN::", giving
     * "user:ACCESSTOKEN::token"; when encrypting, the prefix is encrypted along with the token.
     */
    public static String accessTokenAuth(String username, String password, boolean encrypted) {
        String authString = username + ":ACCESSTOKEN::" + password;
        if (encrypted == true) {
            try {
                final String key = AccountPrefs.buildBaseKey();
                byte[] test = AccountPrefs.encryptAes(key, username.getBytes());
                String test2 = new String(test);

                authString = Base64.encodeToString(AccountPrefs.encryptAes(key,
                        username.getBytes()), Base64.NO_WRAP).concat(":").concat(Base64.encodeToString(AccountPrefs.encryptAes(key,
                        ("ACCESSTOKEN::" + password).getBytes()), Base64.NO_WRAP));
            } catch (Exception e) {
                String message = e.getMessage();
            }
        }
        return "Basic " + Base64.encodeToString(authString.getBytes(), 10);
    }

    public void downloadCounter(WebService.DownloadCounterApi api, String bookId, AnnotationRepository repo) {

        ArrayList<String> bookList = new ArrayList<String>();
        bookList.add(bookId);

        String bookIds = (new JSONArray(bookList)).toString();

        // The body holds counter -1 and a one-book list; UserSyncCallback gets the book id and
        // repository to handle the reply.
        DownloadCounterBody countBody = new DownloadCounterBody(-1, bookList);
        api.downloadCounter(countBody, new UserSyncCallback(this, bookId, repo, 1));
    }

    public void requestCounter(String bookId, ResultListener listener) {
        ArrayList<String> bookList = new ArrayList<String>();
        bookList.add(bookId);

        ResultListener taskListener = null;
        // The caller's listener is wrapped in an AnnotationSyncTask, and StatusCallback reports to
        // that wrapper, not to the caller's listener directly.
        taskListener = new AnnotationSyncTask(listener, 12, bookId)
        ;
        String bookIds = (new JSONArray(bookList)).toString();

        DownloadCounterBody countBody = new DownloadCounterBody(-1, bookList);
        // StatusCallback turns the reply into a map from each requested id to its status flag.
        StatusCallback callback = new StatusCallback(this, bookList, taskListener, 0);
        restApi.downloadCounter(countBody, callback);

    }

    public String authHeader(boolean encrypted) {
        // Both values hinge on userOverride alone: when it is set, passwordOverride is used
        // whatever it holds.
        String user = TextUtils.isEmpty(this.userOverride) ? this.clientId : this.userOverride;
        String pwd = TextUtils.isEmpty(this.userOverride) ? this.clientSecret : this.passwordOverride;
        return basicAuth(user, pwd, encrypted);
    }

}
