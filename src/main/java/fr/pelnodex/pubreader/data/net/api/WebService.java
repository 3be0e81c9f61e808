package fr.pelnodex.pubreader.data.net.api;

import app.api.DownloadCounterBody;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Retrofit 1.9 interfaces of the back-office REST API. Paths are relative to the endpoint (the
 * session base URL, e.g. "https://backoffice.example/api/1.9") and follow the layout of the raw
 * DELETE requests the sync sends itself: /epubs/{epubId}/annotations/{id},
 * /epubs/{epubId}/slideshows/{slideshowId}/slides/{slideId}/annotations/{id}.
 */
public final class WebService {

    /**
     * Only a holder for the three Retrofit interfaces; it is never instantiated. Every call is
     * asynchronous: it returns at once and answers through its Callback, which Retrofit 1.9 runs
     * on the Android main thread by default. RestApi and DownloadCounterApi both post to
     * /download-counter; the difference is which credentials their client adds. PublicAPi calls go
     * out before any token exists. The sign-on ticket is URL-safe Base64, which keeps '/' and '+'
     * out of the path segment.
     */
    private WebService() {
    }

    /** Calls made for the signed-in user; ApiClient's request interceptor adds the Authorization header. */
    public interface RestApi {

        /** Answers the user with its books: {"id", "username", ..., "books": [book]}. */
        @GET("/users/me")
        void getUserDetailsWithContext(@Query("context") String context, Callback<JsonObject> callback);

        /** Answers {"<bookId>": {"status": true|false}} for every id of the body. */
        @POST("/download-counter")
        void downloadCounter(@Body DownloadCounterBody body, Callback<JsonObject> callback);

        /** Answers the epoch milliseconds of the last annotation or slideshow change, as a string. */
        @GET("/epubs/{epubId}/modification-date")
        void checkBookModificationDate(@Path("epubId") String epubId, Callback<String> callback);

        /** Answers {"annotations": [annotation]}. */
        @GET("/epubs/{epubId}/annotations")
        void loadAnnotations(@Path("epubId") String epubId, Callback<JsonObject> callback);

        /** Multipart body: part "annotation" (JSON) and, for audio notes, part "file". Answers {"id"}. */
        @POST("/epubs/{epubId}/annotations")
        void sendAnnotation(@Body MultipartTypedOutput body, @Path("epubId") String epubId,
                            Callback<JsonObject> callback);

        /** Answers the stored annotation. */
        @PUT("/epubs/{epubId}/annotations/{id}")
        void updateAnnotation(@Path("epubId") String epubId, @Path("id") String id, @Body TypedString body,
                              Callback<JsonObject> callback);

        /** Replaces the audio file of an annotation; answers its audio URI. */
        @Multipart
        @PUT("/annotations/{id}/audio")
        void updateAudioAnnotation(@Path("id") String id, @Part("file") TypedFile file, Callback<String> callback);

        /** Answers {"slideshows": [slideshow]}. */
        @GET("/epubs/{epubId}/slideshows")
        void loadSlideshows(@Path("epubId") String epubId, Callback<JsonObject> callback);

        /** Answers {"id"}. */
        @POST("/epubs/{epubId}/slideshows")
        void sendSlideshow(@Path("epubId") String epubId, @Body TypedString body, Callback<JsonObject> callback);

        /** Answers the stored slideshow. */
        @PUT("/epubs/{epubId}/slideshows/{slideshowId}")
        void updateSlideshow(@Path("epubId") String epubId, @Path("slideshowId") String slideshowId,
                             @Body TypedString body, Callback<JsonObject> callback);

        /** Body {"modification_date", "order": [slide name or id, ...]}; answers {"slides": [slide]}. */
        @PUT("/epubs/{epubId}/slideshows/{slideshowId}/order")
        void updateSlideshowSlideOrder(@Path("epubId") String epubId, @Path("slideshowId") String slideshowId,
                                       @Body TypedString body, Callback<JsonObject> callback);

        /** Answers {"slides": [slide]}. */
        @GET("/epubs/{epubId}/slideshows/{slideshowId}/slides")
        void loadSlideshowsSlides(@Path("epubId") String epubId, @Path("slideshowId") String slideshowId,
                                  Callback<JsonObject> callback);

        /** Answers {"id"}. */
        @POST("/epubs/{epubId}/slideshows/{slideshowId}/slides")
        void sendSlideshowSlide(@Path("epubId") String epubId, @Path("slideshowId") String slideshowId,
                                @Body TypedString body, Callback<JsonObject> callback);

        /** Answers the stored slide. */
        @PUT("/epubs/{epubId}/slideshows/{slideshowId}/slides/{slideId}")
        void updateSlideshowSlide(@Path("epubId") String epubId, @Path("slideshowId") String slideshowId,
                                  @Path("slideId") String slideId, @Body TypedString body,
                                  Callback<JsonObject> callback);

        /** Answers {"slides": [{"id": slideId, "annotations": [annotation]}]}. */
        @GET("/epubs/{epubId}/slideshows/{slideshowId}/annotations")
        void loadSlideshowsAnnotations(@Path("epubId") String epubId, @Path("slideshowId") String slideshowId,
                                       Callback<JsonObject> callback);

        /** Answers {"id"}. */
        @POST("/epubs/{epubId}/slideshows/{slideshowId}/slides/{slideId}/annotations")
        void sendSlideshowSlideAnnotation(@Path("epubId") String epubId, @Path("slideshowId") String slideshowId,
                                          @Path("slideId") String slideId, @Body TypedString body,
                                          Callback<JsonObject> callback);

        /** The address is Base64 (URL-safe); answers 200 with no body once the request is recorded. */
        @FormUrlEncoded
        @POST("/password/forgotten")
        void forgotPassword(@Field("email") String email, Callback<Void> callback);
    }

    /** Calls made before sign-in, without an Authorization header. */
    public interface PublicAPi {

        /** Answers the key the app encrypts credentials with (AES, see AccountPrefs.encryptAes). */
        @GET("/crypto-key")
        void cryptoKey(Callback<String> callback);

        /**
         * Exchanges a single sign-on ticket (Base64, URL-safe) for credentials: {"login", "password"
         * (both Base64 of AES text), "access_token", "access_token_expire_date"}.
         */
        @GET("/tokens/{ticket}")
        void token(@Path("ticket") String ticket, Callback<JsonObject> callback);

        /** Same, for a ticket that must give access to the given book. */
        @GET("/tokens/{ticket}")
        void token(@Path("ticket") String ticket, @Query("book") String bookId, Callback<JsonObject> callback);
    }

    /** Download counter sent with one user's own credentials (AuthInterceptor). */
    public interface DownloadCounterApi {

        /** Answers {"<bookId>": {"status": true|false}}. */
        @POST("/download-counter")
        void downloadCounter(@Body DownloadCounterBody body, Callback<JsonObject> callback);
    }
}
