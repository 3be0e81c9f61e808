package app.dispatch;

import app.reader4.CallbackDispatcher;
import app.reader4.ImportExportDialogListener;
import app.reader4.MimeTypeResolver;
import app.reader4.PlayerSession;
import app.reader4.SessionBuilder;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ClipDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.k3_2;
import androidx.appcompat.widget.m0_2;
import androidx.appcompat.widget.y1_2;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.b0;
import androidx.recyclerview.widget.y0_2;
import androidx.recyclerview.widget.y_2;

import app.api.ApiClient;
import api.ApiListener;
import app.api.DownloadCounterBody;
import app.api.StatusCallback;

import audio.AudioOutput;
import audio.RoutingListener;

import auth.AuthActivity;
import app.di.AuthCallback;
import app.di.AuthError;
import auth.AuthInfo;
import app.di.ShelfListener;

import books.BaseBook;
import app.model.Book;
import app.model.DownloadStatus;

import callbacks.ErrorCallback;
import callbacks.FinishCallback;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import extractor.Extractor;
import extractor.SampleQueue;

import fonts.FontResources;

import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import app.download.AppContainer;

import geometry.ImageSize;

import compat.input.ContentInfo;

import imageaware.ImageAware;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import listeners.ColorSelectedHandler;

import logging.Logger;

import media.Checks;
import media.MediaUtil;
import media.PacketData;
import media.TimestampAdjuster;

import menu.PopupHelper;
import menu.PopupMenuModel;

import app.util2.AppUtils;

import org.json.JSONArray;

import pager.PagerController;

import prefs.UserSettings;

import app.shelf.view.BookRepository;

import scale.ScaleType;

import shelf.ListenerDispatch;

import sizing.SizeDefaults;

import steps.LoadCallback;

import stream.ComparatorItem;
import stream.PageIndex;

import sync.SyncListener2;

import tasks.Request;
import tasks.RequestQueue;
import tasks.StreamTask;

import text.TextParser;

import util.Utils;

import viewcompat.ContentInfoCompat;

/**
 * A single class whose behaviour is picked by variant. first, second and third hold different
 * types in each variant, so a method called on the wrong variant fails with a ClassCastException.
 * The constructors set variant 2 (toolbar), 3 (popup), 4 (styled attributes), 5 (child helper), 10
 * (session), 14 (audio track), 17, 18 (scaled image target) and 0 (the shared loader).
 */
public final class ImageLoader implements AuthCallback,
						androidx.appcompat.app.b_2,
						ApiListener,
						FinishCallback,
						ComparatorItem,
						LoadCallback,
						ErrorCallback,
						ContentInfo,
						ImageAware {

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a
     * half-built instance.
     */
    public static volatile ImageLoader instance;

    /* Selects which of the merged behaviours this instance provides. */
    public final int variant;
    public Object first;
    public Object second;
    public Object third;

    public ImageLoader(int variant) {
	this.variant = variant;
    }

    /**
     * third is set before instance is published, so loadImage always has a default listener. first
     * and second stay null until initialize.
     */
    public static ImageLoader getInstance() {
	if (instance == null) {
	    synchronized (ImageLoader.class) {
		if (instance == null) {
		    ImageLoader imageLoader = new ImageLoader(0);
		    imageLoader.third = new ColorSelectedHandler(6);
		    instance = imageLoader;
		}
	    }
	}
	return instance;
    }

    /**
     * Holds a TypedArray that the caller must release with recycle(). After that call no getter
     * may be used.
     */
    public static ImageLoader obtain(Context context, AttributeSet set, int[] attrs) {
	return new ImageLoader(context, context.obtainStyledAttributes(set, attrs));
    }

    public static ImageLoader obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
	return new ImageLoader(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    private final void onStatus(int code, String message) {}

    /**
     * A negative index appends after all raw children. Otherwise the index counts only visible
     * children. Throws unless the holder is detached or q() is true.
     */
    public void attachViewAt(View view, int i, ViewGroup.LayoutParams layoutParams, boolean z) {
	RecyclerView recyclerView = ((y_2) this.first).a;
	int offset;
	if (i < 0) {
	    offset = recyclerView.getChildCount();
	} else {
	    offset = toChildPosition(i);
	}
	((androidx.recyclerview.widget.b_2) this.second).u(offset, z);
	if (z) {
	    hideView(view);
	}
	y0_2 L = RecyclerView.L(view);
	if (L != null) {
	    if (!L.l() && !L.q()) {
		throw new IllegalArgumentException("Called attach on a child which is not detached: " + L + recyclerView.z());
	    }
	    // Clears bit 256, the same bit detachViewAt sets with a(256). Re-attaching leaves the
	    // holder unmarked, and the check above rejects any holder that was never detached.
	    L.j &= -257;
	}
	RecyclerView.b(recyclerView, view, offset, layoutParams);
    }

    /**
     * Throws if the child is already detached and q() is false.
     */
    public void detachViewAt(int index) {
	int offset = toChildPosition(index);
	((androidx.recyclerview.widget.b_2) this.second).v(offset);
	RecyclerView recyclerView = ((y_2) this.first).a;
	View childAt = recyclerView.getChildAt(offset);
	if (childAt != null) {
	    y0_2 holder = RecyclerView.L(childAt);
	    if (holder != null) {
		if (holder.l() && !holder.q()) {
		    throw new IllegalArgumentException("called detach on an already detached child " + holder + recyclerView.z());
		}
		holder.a(256);
	    }
	}
	RecyclerView.c(recyclerView, offset);
    }

    /**
     * The view is held weakly, so a pending load does not keep it alive. A null view throws before
     * any work starts.
     */
    public void loadIntoView(String aId, ImageView aImageView) {
	ImportExportDialogListener imageAware = new ImportExportDialogListener(10);
	if (aImageView == null) {
	    throw new IllegalArgumentException("view must not be null");
	}
	imageAware.viewRef = new WeakReference<>(aImageView);
	imageAware.locked = true;
	loadImage(aId, imageAware, null, null);
    }

    public void loadImage(String imageUri, ImageAware targetAware, DisplayOptions options, ColorSelectedHandler listener) {
	ImageLoaderConfig config = (ImageLoaderConfig) this.first;
	if (config == null) {
	    throw new IllegalStateException("ImageLoader must be init with configuration before using");
	}
	if (listener == null) {
	    listener = (ColorSelectedHandler) this.third;
	}
	if (options == null) {
	    options = config.defaultOptions;
	}
	// A null or empty URI never reaches the cache or executor. It drops the target's key, shows
	// emptyUriImageRes (or nothing when that is 0) and reports null at once.
	if (TextUtils.isEmpty(imageUri)) {
	    ImageLoaderEngine imageLoaderEngine = (ImageLoaderEngine) this.second;
	    imageLoaderEngine.cacheKeys.remove(Integer.valueOf(targetAware.hashCodeOrSelf()));
	    targetAware.getPlaceholderView();
	    int i = options.emptyUriImageRes;
	    if (i != 0) {
		Resources resources = ((ImageLoaderConfig) this.first).resources;
		targetAware.acceptDrawable(i != 0 ? resources.getDrawable(i) : null);
	    } else {
		targetAware.acceptDrawable(null);
	    }
	    targetAware.getPlaceholderView();
	    listener.onComplete(null);
	    return;
	}
	// Target size is the screen size, capped by the target's limits when they are positive. For
	// example, a 1080x1920 screen with max width 300 and max height 0 gives 300x1920.
	DisplayMetrics displayMetrics = ((ImageLoaderConfig) this.first).resources.getDisplayMetrics();
	int i2 = displayMetrics.widthPixels;
	int i3 = displayMetrics.heightPixels;
	ImageSize defaultSize = SizeDefaults.defaultSize;
	int s = targetAware.getMaxWidth();
	if (s > 0) {
	    i2 = Math.min(s, i2);
	}
	int j2 = targetAware.getMaxHeight();
	if (j2 > 0) {
	    i3 = Math.min(j2, i3);
	}
	ImageSize targetSize = new ImageSize(i2, i3, 9, (byte) 0);
	// The memory cache key includes the size, for example "a.png_300x1920". The same URI at two
	// sizes is cached twice.
	String uri = new StringBuilder(imageUri).append("_").append(i2).append("x").append(i3).toString();
	ImageLoaderEngine imageLoaderEngine2 = (ImageLoaderEngine) this.second;
	// Entries are keyed by the target's hashCodeOrSelf, so a newer load into the same target
	// overwrites the older key.
	imageLoaderEngine2.cacheKeys.put(Integer.valueOf(targetAware.hashCodeOrSelf()), uri);
	targetAware.getPlaceholderView();
	Bitmap cachedBitmap = ((ImageLoaderConfig) this.first).memoryCache.get(uri);
	// A recycled bitmap cannot be drawn, so it counts as a cache miss.
	if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
	    targetAware.acceptBitmap(cachedBitmap);
	    targetAware.getPlaceholderView();
	    listener.onComplete(cachedBitmap);
	    return;
	}
	int loadingRes = options.loadingImageRes;
	if (loadingRes != 0) {
	    Resources resources = ((ImageLoaderConfig) this.first).resources;
	    targetAware.acceptDrawable(loadingRes != 0 ? resources.getDrawable(loadingRes) : null);
	}
	// Locks are keyed by the raw URI, not the sized key, so loads of one source at different sizes
	// share one lock.
	WeakHashMap uriLocks = ((ImageLoaderEngine) this.second).uriLocks;
	ReentrantLock reentrantLock = (ReentrantLock) uriLocks.get(imageUri);
	if (reentrantLock == null) {
	    reentrantLock = new ReentrantLock();
	    uriLocks.put(imageUri, reentrantLock);
	}
	k3_2 k3_2Var = new k3_2(imageUri, targetAware, targetSize, uri, options, listener, reentrantLock);
	ImageLoaderEngine imageLoaderEngine3 = (ImageLoaderEngine) this.second;
	boolean z = options.syncLoading;
	// A Handler is made only for async loads started on the main thread, where new Handler() binds
	// to the main looper. Sync loads and background callers get null.
	Handler handler = (z || Looper.myLooper() != Looper.getMainLooper()) ? null : new Handler();
	LoadState loadState = new LoadState(imageLoaderEngine3, k3_2Var, handler);
	// A sync load runs the whole task on the calling thread before returning.
	if (z) {
	    loadState.run();
	    return;
	}
	ImageLoaderEngine imageLoaderEngine4 = (ImageLoaderEngine) this.second;
	imageLoaderEngine4.executor.execute(new StreamTask(imageLoaderEngine4, 12, loadState));
    }

    public View getChildAt(int index) {
	return ((y_2) this.first).a.getChildAt(toChildPosition(index));
    }

    /**
     * Hidden views are excluded, matching the indexes toChildPosition accepts.
     */
    public int getChildCount() {
	return ((y_2) this.first).a.getChildCount() - ((ArrayList) this.third).size();
    }

    /**
     * Resolves the resource id through Utils first. It falls back to the array's own value when
     * there is no id or Utils returns null.
     */
    public ColorStateList getColorStateList(int index) {
	TypedArray typedArray = (TypedArray) this.second;
	if (typedArray.hasValue(index)) {
	    int resourceId = typedArray.getResourceId(index, 0);
	    if (resourceId != 0) {
		ColorStateList list = Utils.getColorStateList((Context) this.first, resourceId);
		if (list != null) {
		    return list;
		}
	    }
	}
	return typedArray.getColorStateList(index);
    }

    public Drawable getDrawable(int index) {
	TypedArray typedArray = (TypedArray) this.second;
	if (typedArray.hasValue(index)) {
	    int resourceId = typedArray.getResourceId(index, 0);
	    if (resourceId != 0) {
		return Utils.getDrawable((Context) this.first, resourceId);
	    }
	}
	return typedArray.getDrawable(index);
    }

    /**
     * Unlike getDrawable, this returns null when the attribute has no resource id. The lookup runs
     * under the manager's lock.
     */
    public Drawable getDrawableIfKnown(int index) {
	if (((TypedArray) this.second).hasValue(index)) {
	    int resourceId = ((TypedArray) this.second).getResourceId(index, 0);
	    if (resourceId != 0) {
		androidx.appcompat.widget.y_2 drawableManager = androidx.appcompat.widget.y_2.a();
		Context context = (Context) this.first;
		Drawable drawable;
		synchronized (drawableManager) {
		    drawable = drawableManager.a.g(context, resourceId, true);
		}
		return drawable;
	    }
	}
	return null;
    }

    /**
     * One TypedValue is reused across calls. A restricted context yields null.
     */
    public Typeface resolveTypeface(int i, int i2, m0_2 m0_) {
	int resourceId = ((TypedArray) this.second).getResourceId(i, 0);
	Typeface typeface = null;
	if (resourceId == 0) {
	    return null;
	}
	if (((TypedValue) this.third) == null) {
	    this.third = new TypedValue();
	}
	TypedValue typedValue = (TypedValue) this.third;
	ThreadLocal threadLocal = FontResources.cache;
	Context context = (Context) this.first;
	return !context.isRestricted() ? FontResources.loadFont(context, resourceId, typedValue, i2, m0_, true) : typeface;
    }

    /**
     * Maps an index that counts only visible children to a raw child position. It steps forward by
     * the remaining difference until that difference is zero, then skips positions for which t()
     * is true. It returns -1 for a negative index or when the index lies past the last child.
     */
    public int toChildPosition(int childIndex) {
	if (childIndex < 0) {
	    return -1;
	}
	int childCount = ((y_2) this.first).a.getChildCount();
	int position = childIndex;
	while (position < childCount) {
	    androidx.recyclerview.widget.b_2 bucket = (androidx.recyclerview.widget.b_2) this.second;
	    int diff = childIndex - (position - bucket.r(position));
	    if (diff == 0) {
		while (bucket.t(position)) {
		    position++;
		}
		return position;
	    }
	    position += diff;
	}
	return -1;
    }

    public View getUnfilteredChildAt(int index) {
	return ((y_2) this.first).a.getChildAt(index);
    }

    public int getUnfilteredChildCount() {
	return ((y_2) this.first).a.getChildCount();
    }

    /**
     * Saves the holder's accessibility importance, taking the pending value q when it is not -1
     * and the view's current value otherwise. It then sets 4,
     * IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS. While R() is true the change is only stored
     * and queued on y0.
     */
    public void hideView(View view) {
	((ArrayList) this.third).add(view);
	y_2 y_2Var = (y_2) this.first;
	y0_2 y0_2VarL = RecyclerView.L(view);
	if (y0_2VarL != null) {
	    int i = y0_2VarL.q;
	    View view2 = y0_2VarL.a;
	    if (i != -1) {
		y0_2VarL.p = i;
	    } else {
		WeakHashMap weakHashMap = ContentInfoCompat.viewMap;
		y0_2VarL.p = view2.getImportantForAccessibility();
	    }
	    RecyclerView recyclerView = y_2Var.a;
	    if (recyclerView.R()) {
		y0_2VarL.q = 4;
		recyclerView.y0.add(y0_2VarL);
	    } else {
		WeakHashMap weakHashMap2 = ContentInfoCompat.viewMap;
		view2.setImportantForAccessibility(4);
	    }
	}
    }

    /**
     * The engine is stored before the config because loadImage takes a non-null config to mean
     * ready, and then uses the engine. Any later call only logs a warning and keeps the first
     * configuration.
     */
    public synchronized void initialize(ImageLoaderConfig imageLoaderConfig) {
	if ((ImageLoaderConfig) this.first == null) {
	    this.second = new ImageLoaderEngine(imageLoaderConfig);
	    this.first = imageLoaderConfig;
	} else {
	    Logger.warn("Try to initialize ImageLoader which had already been initialized before. To re-init ImageLoader with new configuration call ImageLoader.destroy() at first.");
	}
    }

    /**
     * The target is a variant 18 instance with no view, sized to the full screen.
     */
    public void loadScaled(String aId, DisplayOptions aOptions, ColorSelectedHandler aListener) {
	ImageLoaderConfig config = (ImageLoaderConfig) this.first;
	if (config == null) {
	    throw new IllegalStateException("ImageLoader must be init with configuration before using");
	}
	DisplayMetrics metrics = config.resources.getDisplayMetrics();
	ImageSize imageSize = new ImageSize(metrics.widthPixels, metrics.heightPixels, 9, (byte) 0);
	DisplayOptions displayOptions = aOptions == null ? ((ImageLoaderConfig) this.first).defaultOptions : aOptions;
	loadImage(aId, new ImageLoader(aId, imageSize, ScaleType.CROP), displayOptions, aListener);
    }

    /**
     * Copies the default options with syncLoading forced on. The holder has therefore received the
     * result before its bitmap field is read.
     */
    public Bitmap loadSync(String aId) {
	DisplayOptions displayOptions = ((ImageLoaderConfig) this.first).defaultOptions;
	DisplayOptions builder = new DisplayOptions();
	builder.loadingImageRes = displayOptions.loadingImageRes;
	builder.emptyUriImageRes = displayOptions.emptyUriImageRes;
	builder.failImageRes = displayOptions.failImageRes;
	builder.resetBeforeLoading = displayOptions.resetBeforeLoading;
	builder.cacheInMemory = displayOptions.cacheInMemory;
	builder.cacheOnDisk = displayOptions.cacheOnDisk;
	builder.displayer = displayOptions.displayer;
	builder.syncLoading = true;
	DisplayOptions displayOptions2 = new DisplayOptions(builder);
	BitmapHolder bitmapHolder = new BitmapHolder(6);
	loadScaled(aId, displayOptions2, bitmapHolder);
	return bitmapHolder.bitmap;
    }

    public void recycle() {
	((TypedArray) this.second).recycle();
    }

    /**
     * Does nothing unless the view was in the hidden list. It restores the saved importance,
     * directly or through y0 as in hideView, then resets the saved value to 0.
     */
    public void showView(View view) {
	if (((ArrayList) this.third).remove(view)) {
	    y_2 y_2Var = (y_2) this.first;
	    y0_2 y0_2VarL = RecyclerView.L(view);
	    if (y0_2VarL != null) {
		int i = y0_2VarL.p;
		RecyclerView recyclerView = y_2Var.a;
		if (recyclerView.R()) {
		    y0_2VarL.q = i;
		    recyclerView.y0.add(y0_2VarL);
		} else {
		    WeakHashMap weakHashMap = ContentInfoCompat.viewMap;
		    y0_2VarL.a.setImportantForAccessibility(i);
		}
		y0_2VarL.p = 0;
	    }
	}
    }

    /**
     * Variant 18 targets are keyed by their URI string, so scaled loads of the same id share one
     * cacheKeys entry. An empty string falls back to the identity hash.
     */
    @Override
    public int hashCodeOrSelf() {
	String str = (String) this.first;
	return TextUtils.isEmpty(str) ? hashCode() : str.hashCode();
    }

    @Override
    public void onTrackReady(TimestampAdjuster output, Extractor input, PageIndex aIndex) {
	this.second = output;
	aIndex.generateNewId();
	aIndex.checkInitialized();
	SampleQueue sampleQueue = input.createSampleQueue(aIndex.trackId, 5);
	this.third = sampleQueue;
	sampleQueue.format((PlayerSession) this.first);
    }

    /**
     * -9223372036854775807 is Long.MIN_VALUE + 1, which this code treats as an unset time. A
     * sample is dropped until both the start time and the offset are known.
     */
    @Override
    public void onSampleReady(PacketData input2) {
	Checks.checkStateNotNull((TimestampAdjuster) this.second);
	int sdkInt = MediaUtil.sdkInt;
	TimestampAdjuster adjuster = (TimestampAdjuster) this.second;
	long currentStartTime;
	synchronized (adjuster) {
	    long lastTimestamp = adjuster.lastRawTimestamp;
	    // The raw timestamp and the offset are read under the adjuster's lock, so they come from
	    // the same state.
	    currentStartTime = lastTimestamp != -9223372036854775807L ? lastTimestamp + adjuster.offset : adjuster.getFirstSampleTimestamp();
	}
	long currentTimestamp = ((TimestampAdjuster) this.second).getTimestampOffset();
	if (currentStartTime == -9223372036854775807L || currentTimestamp == -9223372036854775807L) {
	    return;
	}
	PlayerSession session = (PlayerSession) this.first;
	// A new session is built and re-sent only when the offset changes, not for every sample.
	if (currentTimestamp != session.subsampleOffset) {
	    SessionBuilder formatBuilder = session.toBuilder();
	    formatBuilder.subsampleOffset = currentTimestamp;
	    PlayerSession updatedSession = new PlayerSession(formatBuilder);
	    this.first = updatedSession;
	    ((SampleQueue) this.third).format(updatedSession);
	}
	// The whole remaining packet is written as one sample.
	int size = input2.bytesLeft();
	((SampleQueue) this.third).sampleData(size, input2);
	((SampleQueue) this.third).sampleMetadata(currentStartTime, 1, size, 0, null);
    }

    @Override
    public boolean isReleased() {
	return false;
    }

    /**
     * A non-null exception is passed straight on. Otherwise the body is read and the request
     * closed. Success reports null, and any exception while reading or parsing is reported
     * instead.
     */
    @Override
    public void onError(Exception exception) {
	SyncListener2 syncListener = (SyncListener2) this.first;
	if (exception != null) {
	    syncListener.onError(exception);
	    return;
	}
	try {
	    Request request = (Request) this.second;
	    String body = request.readBody(null);
	    request.close();
	    TextParser.split(body, "&", false, TextParser.defaultOptions);
	    syncListener.onError(null);
	} catch (Exception e) {
	    syncListener.onError(e);
	}
    }

    /**
     * Account equality uses name and type. An existing account only gets its password replaced;
     * otherwise it is added.
     */
    @Override
    public void onSuccess(String accountName, String password, AuthInfo authInfo) {
	AuthActivity authActivity = (AuthActivity) this.third;
	String userValue = (String) this.first;
	if (userValue != null) {
	    UserSettings.save((Context) authActivity.context, userValue);
	}
	Account account = new Account(accountName, "ean3133091123925.com.bordasnathan.bibliomanuels");
	account.toString();
	Account account2 = new Account(accountName, "ean3133091123925.com.bordasnathan.bibliomanuels");
	if (Arrays.asList(((AccountManager) authActivity.accountManager).getAccountsByType("ean3133091123925.com.bordasnathan.bibliomanuels")).contains(account2)) {
	    ((AccountManager) authActivity.accountManager).setPassword(account, password);
	} else {
	    ((AccountManager) authActivity.accountManager).addAccountExplicitly(account, password, null);
	}
	ContentResolver.setIsSyncable(account, "ean3133091123925.com.bordasnathan.bibliomanuels", 1);
	androidx.emoji2.text.n_2.h(account, true);
	Context context = (Context) authActivity.context;
	Utils.saveAccount(context, accountName);
	Utils.saveAuthToken(context, accountName);
	SharedPreferences.Editor edit = context.getSharedPreferences("authentication_preferences", 0).edit();
	edit.putString("pref_authenticated_account_name", accountName);
	// The last-account name is never set to this literal account name.
	if (!"userdemopubreader".equals(accountName)) {
	    edit.putString("pref_last_authenticated_account_name", accountName);
	}
	String authenticatedAccountName = authActivity.getAuthenticatedAccountName();
	// The switch target is the previously authenticated account, kept only when it differs from
	// the new one. It is removed when the previous account is the literal name above.
	if (!"userdemopubreader".equals(authenticatedAccountName)) {
	    if (!authenticatedAccountName.equals(accountName)) {
		edit.putString("pref_last_account_name_for_switch", authenticatedAccountName);
	    }
	} else {
	    edit.remove("pref_last_account_name_for_switch");
	}
	edit.putBoolean("pref_auto_authentication", true);
	edit.putBoolean("pref_is_authenticated", true);
	edit.apply();
	for (ShelfListener shelfListener : (ArrayList<ShelfListener>) authActivity.target) {
	    ((ShelfActivity) shelfListener).showShelf(accountName);
	}
	AuthCallback authCallback = (AuthCallback) this.second;
	if (authCallback != null) {
	    authCallback.onSuccess(accountName, password, authInfo);
	}
	// loading is cleared only after every preference write, the shelf updates and the nested
	// callback.
	authActivity.loading = false;
    }

    /**
     * A description resource of 0 restores the description captured by the constructor.
     */
    @Override
    public void g(Drawable drawable, int contentDescRes) {
	Toolbar toolbar = (Toolbar) this.first;
	toolbar.setNavigationIcon(drawable);
	if (contentDescRes == 0) {
	    toolbar.setNavigationContentDescription((CharSequence) this.third);
	} else {
	    toolbar.setNavigationContentDescription(contentDescRes);
	}
    }

    @Override
    public ClipDescription getDescription() {
	return (ClipDescription) this.second;
    }

    /**
     * Variant 18 has no view to draw into. This and acceptBitmap accept everything, and the result
     * reaches the caller only through the listener.
     */
    @Override
    public boolean acceptDrawable(Drawable drawable) {
	return true;
    }

    /**
     * Variant 6: for a matching entity, expiry and counts are copied onto the book. Below the
     * limit, a downloaded unlocked book posts a download-counter request. Otherwise the book is
     * saved and listeners notified.
     */
    @Override
    public void onSuccess(Object obj) {
	switch (this.variant) {
	    case 6:
		{
		    Collection collection = (Collection) obj;
		    if (collection != null && collection.size() > 0) {
			for (UserBookEntity entity : (Collection<UserBookEntity>) collection) {
			    String bookId = entity.getBookId();
			    BaseBook baseBook = (BaseBook) this.first;
			    if (bookId.equals(baseBook.id)) {
				Book book = (Book) baseBook;
				boolean zIsExpired = book.isExpired();
				FragmentActivity context = (FragmentActivity) this.second;
				ListenerDispatch listenerDispatch = (ListenerDispatch) this.third;
				boolean zIsExpired2;
				if (zIsExpired && entity.getExpirationDate().before(new Date())) {
				    Object[] objArr = {androidx.appcompat.app.a_2.C(((ShelfActivity) listenerDispatch.activity)
					    .getString(R.string.date_simple_format), entity.getExpirationDate())};
				    AppUtils.showToast(context,
					    ((ShelfActivity) listenerDispatch.activity).getString(R.string.shelf_book_expired_since, objArr));
				    zIsExpired2 = true;
				} else {
				    zIsExpired2 = false;
				}
				book.pageCount2 = entity.getDownloadCount();
				book.pagesRead2 = entity.getDownloadLimit();
				book.expiryDate = entity.getExpirationDate();
				if (entity.getDownloadCount() < entity.getDownloadLimit()) {
				    if (baseBook.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL && !book.locked) {
					ApiClient apiClient = AppContainer.imageLoader;
					ImportExportDialogListener resultListener = new ImportExportDialogListener(this, zIsExpired2, 2);
					String assetPrefix = baseBook.id;
					ArrayList arrayList = new ArrayList<>();
					arrayList.add(assetPrefix);
					ListenerDispatch listenerDispatch3 = new ListenerDispatch(resultListener, 13, assetPrefix);
					new JSONArray(arrayList).toString();
					DownloadCounterBody downloadCounterBody = new DownloadCounterBody(1, arrayList);
					StatusCallback statusCallback = new StatusCallback(apiClient, arrayList, listenerDispatch3, 1);
					apiClient.backgroundHttpClient.downloadCounter(downloadCounterBody, statusCallback);
					continue;
				    }
				    BookRepository bookRepository = (BookRepository) listenerDispatch.repository;
				    AppContainer.readerPrefs.save(book);
				    bookRepository.notifyBookChanged(book);
				    continue;
				}
				BookRepository bookRepository2 = (BookRepository) listenerDispatch.repository;
				AppContainer.readerPrefs.save(book);
				bookRepository2.notifyBookChanged(book);
				// Suppresses the limit toast when the expiry toast has already been shown.
				if (!zIsExpired2) {
				    AppUtils.showToastResource(context, R.string.shelf_download_limit_reached_message);
				}
			    }
			}
		    }
		    return;
		}
	    // Variant 7: on true the book is unlocked and user details refetched. The activity
	    // refreshes on both true and false, as it does in onError.
	    case 7:
		{
		    if ((Boolean) obj) {
			BaseBook baseBook = (BaseBook) this.first;
			Book book = (Book) baseBook;
			book.locked = false;
			AppContainer.readerPrefs.save(book);
			ListenerDispatch listenerDispatch = (ListenerDispatch) this.third;
			listenerDispatch.fetchUserDetails(baseBook, (ShelfActivity) listenerDispatch.activity);
		    }
		    AuthActivity authActivity = (AuthActivity) this.second;
		    if (authActivity != null) {
			authActivity.refresh();
		    }
		    return;
		}
	    // Default: the latch counts down once per reply, and onError does the same, so a waiter is
	    // released on failure too.
	    default:
		{
		    HashMap map = (HashMap) obj;
		    map.toString();
		    for (String bookId : (ArrayList<String>) this.first) {
			if (map.containsKey(bookId)) {
			    Book book3 = AppContainer.readerPrefs.getBook(bookId, (String) this.second);
			    if ((Boolean) map.get(bookId)) {
				book3.locked = false;
				AppContainer.readerPrefs.save(book3);
			    }
			}
		    }
		    ((CountDownLatch) this.third).countDown();
		    return;
		}
	}
    }

    @Override
    public int getMaxHeight() {
	return ((ImageSize) this.second).height;
    }

    @Override
    public View getPlaceholderView() {
	return null;
    }

    @Override
    public boolean l() {
	return true;
    }

    @Override
    public Object getInputContentInfo() {
	return null;
    }

    @Override
    public Uri getContentUri() {
	return (Uri) this.first;
    }

    @Override
    public Drawable o() {
	return (Drawable) this.second;
    }

    @Override
    public void requestPermission() {}

    @Override
    public void onError(int errorCode, String errorMessage) {
	switch (this.variant) {
	    case 6:
		break;
	    case 7:
		{
		    AuthActivity authActivity = (AuthActivity) this.second;
		    if (authActivity != null) {
			authActivity.refresh();
		    }
		    break;
		}
	    default:
		((CountDownLatch) this.third).countDown();
		return;
	}
    }

    @Override
    public Uri getLinkUri() {
	return (Uri) this.third;
    }

    @Override
    public int getMaxWidth() {
	return ((ImageSize) this.second).width;
    }

    @Override
    public Context t() {
	return ((Toolbar) this.first).getContext();
    }

    @Override
    public String toString() {
	switch (this.variant) {
	    case 5:
		return ((androidx.recyclerview.widget.b_2) this.second).toString() + ", hidden list:" + ((ArrayList) this.third).size();
	    default:
		return super.toString();
	}
    }

    /**
     * An empty list gives lastIndex -1.
     */
    @Override
    public void onLoaded() {
	int lastIndex = ((List) this.first).size() - 1;
	PagerController pagerController = (PagerController) this.third;
	pagerController.lastIndex = lastIndex;
	pagerController.post(new com.google.gson.internal.f_2(8, this));
    }

    @Override
    public ScaleType getScaleType() {
	return (ScaleType) this.third;
    }

    /**
     * Clears the current account and the auth flags but keeps the last-account names.
     */
    @Override
    public void onError(AuthError authError) {
	authError.name();
	AuthActivity authActivity = (AuthActivity) this.third;
	SharedPreferences.Editor edit = ((Context) authActivity.context).getSharedPreferences("authentication_preferences", 0).edit();
	edit.remove("pref_authenticated_account_name");
	edit.putBoolean("pref_auto_authentication", false);
	edit.putBoolean("pref_is_authenticated", false);
	edit.apply();
	AuthCallback authCallback = (AuthCallback) this.second;
	if (authCallback != null) {
	    authCallback.onError(authError);
	}
	authActivity.loading = false;
    }

    /**
     * The callback fires once, when pendingCount reaches 0. It is detached from the queue before
     * being called with null.
     */
    @Override
    public void onFinished() {
	RequestQueue requestQueue = (RequestQueue) this.first;
	Request request = (Request) this.second;
	requestQueue.finish(request);
	if (request.pendingCount == 0) {
	    ErrorCallback callback = (ErrorCallback) this.third;
	    if (callback != null) {
		requestQueue.setCallback(null);
		callback.onError((Exception) null);
	    }
	}
    }

    @Override
    public boolean acceptBitmap(Bitmap bitmap) {
	return true;
    }

    /**
     * Uses the same index mapping as attachViewAt, but adds the view outright and then tells the
     * adapter about its holder.
     */
    public void addViewAt(View view, int i, boolean z) {
	RecyclerView recyclerView = ((y_2) this.first).a;
	int offset;
	if (i < 0) {
	    offset = recyclerView.getChildCount();
	} else {
	    offset = toChildPosition(i);
	}
	((androidx.recyclerview.widget.b_2) this.second).u(offset, z);
	if (z) {
	    hideView(view);
	}
	recyclerView.addView(view, offset);
	y0_2 holder = RecyclerView.L(view);
	b0 adapter = recyclerView.s;
	if (adapter != null && holder != null) {
	    adapter.o(holder);
	}
    }

    /**
     * Stores the arguments rotated: obj goes to third, obj2 to first, obj3 to second.
     */
    public ImageLoader(Object obj, Object obj2, Object obj3, int i) {
	this.variant = i;
	this.third = obj;
	this.first = obj2;
	this.second = obj3;
    }

    /**
     * The boolean only selects this overload. The arguments are stored in order.
     */
    public ImageLoader(Object obj, Object obj2, Object obj3, int i, boolean z) {
	this.variant = i;
	this.first = obj;
	this.second = obj2;
	this.third = obj3;
    }

    /**
     * Variant 18 target. scaleType must not be null.
     */
    public ImageLoader(String str, ImageSize imageSize, ScaleType scaleType) {
	this.variant = 18;
	if (scaleType == null) {
	    throw new IllegalArgumentException("scaleType must not be null");
	}
	this.first = str;
	this.second = imageSize;
	this.third = scaleType;
    }

    /**
     * second and third stay null until onTrackReady.
     */
    public ImageLoader(String str) {
	this.variant = 10;
	SessionBuilder sessionBuilder = new SessionBuilder();
	sessionBuilder.mimeType = MimeTypeResolver.normalize(str);
	this.first = new PlayerSession(sessionBuilder);
    }

    public ImageLoader(y_2 callback) {
	this.variant = 5;
	this.first = callback;
	this.second = new androidx.recyclerview.widget.b_2();
	this.third = new ArrayList<>();
    }

    public ImageLoader(Context context, TypedArray typedArray) {
	this.variant = 4;
	this.first = context;
	this.second = typedArray;
    }

    public ImageLoader(Object obj) {
	this.variant = 17;
	this.first = obj;
    }

    public ImageLoader(Context context, View view) {
	this.variant = 3;
	this.second = view;
	PopupMenuModel menuModel = new PopupMenuModel(context);
	this.first = menuModel;
	menuModel.callback = new CallbackDispatcher(12, this);
	PopupHelper popupHelper = new PopupHelper(R.attr.popupMenuStyle, context, view, menuModel, false);
	this.third = popupHelper;
	popupHelper.gravity = 0;
	popupHelper.dismissListener = new y1_2(0, this);
    }

    /**
     * Captures the navigation description now, so g() can restore it later.
     */
    public ImageLoader(Toolbar toolbar) {
	this.variant = 2;
	this.first = toolbar;
	this.second = toolbar.p();
	View view = toolbar.j;
	this.third = view != null ? view.getContentDescription() : null;
    }

    /**
     * Routing changes are delivered on the creating thread's looper, so construction needs a
     * thread that has a Looper.
     */
    public ImageLoader(AudioTrack audioTrack, AudioOutput audioOutput) {
	this.variant = 14;
	this.first = audioTrack;
	this.second = audioOutput;
	this.third = new RoutingListener(this);
	Handler handler = new Handler(Looper.myLooper());
	audioTrack.addOnRoutingChangedListener((RoutingListener) this.third, handler);
    }
}
