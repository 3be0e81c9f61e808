package app.net;

import android.util.Log;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * The hooks the app's Retrofit adapters are built with, told apart by kind: 22 is the log,
 * 25 the request interceptor of the public API (calls made before sign-in: no header is added),
 * 23, 24 and 26 the error handlers of the download-counter and public adapters, which hand the
 * error on unchanged so callbacks can read its HTTP status.
 */
public final class RetrofitHooks implements RestAdapter.Log, RequestInterceptor, ErrorHandler {
    /**
     * No method reads kind: every instance logs, intercepts and handles errors the same way.
     */
    public final int kind;

    public RetrofitHooks(int kind) {
        this.kind = kind;
    }

    @Override
    public void log(String message) {
        // Each message goes to logcat at debug level.
        Log.d("Retrofit", message);
    }

    /**
     * Leaves every request as it is.
     */
    @Override
    public void intercept(RequestFacade request) {
    }

    @Override
    public Throwable handleError(RetrofitError error) {
        // The same RetrofitError object is returned, so its response and status stay readable by
        // callbacks.
        return error;
    }
}
