package app.annotation;

import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import androidx.emoji2.text.n_2;

import app.api.ResultListener;
import app.async2.LoadFuture;
import app.async2.SettableFuture;
import app.callback.CallbackAction;
import app.callback.ResponseHandler;
import app.callbacks.CompletionListener;
import app.callbacks.ErrorListener;
import app.dialog.DismissCallback;
import app.dispatch.ImageLoader;
import app.io.callbacks.JsonObjectCallback;
import app.log.LogSink;
import app.reader.http.ResponseListener;
import app.reader3.ReaderMediaHandler;
import app.shelf.LoadingListener;

import net.dortavo.ReaderTouchListener;
import net.dortavo.SegmentHeader;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;

import fr.pelnodex.pubreader.data.entity.mapper.data.CollectionEntityDataMapper;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * kind picks the behavior of construct, decodeString, logMessage and handleResponse.
 */
public class CollectionRepository implements ResultListener, LoadingListener, ObjectConstructor, ErrorListener, CompletionListener, DismissCallback, LogSink, ResponseHandler {
    public static CollectionRepository instance;
    public final int kind;

    public CollectionRepository(int kind) {
        this.kind = kind;
    }

    private final void dispatch(int level, Serializable serializable) {
    }

    /**
     * Creates the shared kind-0 instance only once. Callers read it from instance, since nothing
     * is returned.
     */
    public static synchronized void getInstance(n_2 databaseHelper, CollectionEntityDataMapper collectionEntityDataMapper) {
        if (instance == null) {
            instance = new CollectionRepository(0);
        }
    }

    @Override
    public void onLoadingShown() {
    }

    @Override
    public void onRead(ReaderTouchListener readerTouchListener, SegmentHeader segmentHeader) {
        segmentHeader.complete();
    }

    /**
     * Kind 22 uses Uri.decode, which leaves '+' as is. Every other kind uses URLDecoder, which
     * turns '+' into a space.
     */
    public String decodeString(String str) {
        switch (this.kind) {
            case 22:
                return Uri.decode(str);
            default:
                return URLDecoder.decode(str);
        }
    }

    @Override
    public void onLoadingHidden() {
    }

    @Override
    public void logMessage(int level, Serializable serializable) {
        switch (this.kind) {
            case 24:
                break;
            default:
                // For levels 6 to 8 the payload must be a Throwable, or the cast throws
                // ClassCastException.
                if (level == 6 || level == 7 || level == 8) {
                    Throwable throwable = (Throwable) serializable;
                    break;
                }
                break;
        }
    }

    @Override
    public void onError(Exception exception) {
    }

    public Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        // 64 is PackageManager.GET_SIGNATURES. Without that flag, signatures would be null.
        return packageManager.getPackageInfo(packageName, 64).signatures;
    }

    @Override
    public void handleResponse(ReaderTouchListener readerTouchListener, ResponseListener responseListener) {
        // Kind 28 reads the response as JSON through a future. Other kinds attach a cancel action
        // and a completion action that share one SegmentHeader.
        switch (this.kind) {
            case 28: {
                LoadFuture loadFuture = new ReaderMediaHandler().createDataSource(readerTouchListener);
                JsonObjectCallback jsonObjectCallback = new JsonObjectCallback();
                SettableFuture settableFuture = (SettableFuture) loadFuture;
                jsonObjectCallback.attach(settableFuture);
                settableFuture.setCallback(jsonObjectCallback);
                jsonObjectCallback.setListener(new ConfigStore(this, responseListener, 9, false));
                break;
            }
            default: {
                SegmentHeader segmentHeader = new SegmentHeader();
                readerTouchListener.addCancelAction(new CallbackAction(segmentHeader, 0));
                readerTouchListener.addCompletionAction(new ImageLoader(this, responseListener, segmentHeader, 12));
                break;
            }
        }
    }

    public boolean matches(CharSequence charSequence) {
        return false;
    }

    @Override
    public void onSuccess(Object obj) {
        ((Boolean) obj).getClass();
    }

    /**
     * Kinds 8 to 15 pick a specific collection type. Every other kind, including 0, yields an
     * ArrayList.
     */
    @Override
    public Object construct() {
        switch (this.kind) {
            case 8:
                return new ConcurrentSkipListMap();
            case 9:
                return new ConcurrentHashMap();
            case 10:
                return new TreeMap();
            case 11:
                return new LinkedHashMap();
            case 12:
                return new LinkedTreeMap();
            case 13:
                return new TreeSet();
            case 14:
                return new LinkedHashSet();
            case 15:
                return new ArrayDeque();
            default:
                return new ArrayList();
        }
    }

    @Override
    public void onError(int code, String message) {
    }

    @Override
    public boolean isEnabled() {
        switch (this.kind) {
            case 28:
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onDismissed() {
    }

    /**
     * Always kind 5, whatever the arguments.
     */
    public CollectionRepository(int[] values, ValueAnimator animator) {
        this.kind = 5;
    }
}
