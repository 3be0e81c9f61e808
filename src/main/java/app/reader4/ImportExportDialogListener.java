package app.reader4;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.FragmentActivity;

import app.annotation.ShelfDispatcher;
import app.common.UnsafeObjectConstructor;
import app.common.ValueWriter;
import app.download.DownloadQueue;
import app.filter.FilteredSink;
import app.imaging.assist.ScaleMode;
import app.imaging.log.Logger;
import app.imaging.target.ImageTarget;
import app.io.BufferList;
import app.io.Channel;
import app.io.DataSink;
import app.dispatch.ImageLoader;
import app.media.Checks;
import app.menu.MenuCallback;
import app.menu.MenuModel;
import app.menu.MenuPopup;
import app.model.Book;
import app.model.BookShelf;
import app.model.SyncedBook;
import app.shelf.view.BookRepository;
import app.shelf.ShelfDialogClickListener;
import app.shelf.ShelfFragment;
import app.reader.http.ReaderHolder;
import app.stream.StreamWrapper;
import app.text.TextDirectionAlgorithm;
import app.text.TextDirections;
import app.util2.AppUtils;

import com.google.gson.reflect.TypeToken;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.PersonalSpaceActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves many roles. The mode and the constructor used decide what target holds. Each
 * method casts target to the type its role needs, so calling a method meant for another role fails
 * with ClassCastException. The meaning of locked depends on the role: a reentry guard, a
 * fired-once flag, a built marker, or a fallback value.
 */
public final class ImportExportDialogListener implements MenuCallback, app.api.ResultListener, app.callbacks.ErrorListener, app.download.DownloadEventListener, app.dialog.ImportExportCallback, ImageTarget {
    public int mode;
    public Object target;
    public boolean locked;

    public ImportExportDialogListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Returns a mode-7 listener whose target list holds one PageItem per "openPages" entry, in
     * array order; an empty array yields an empty list. Throws JSONException if the input is not a
     * JSON object or "openPages" is missing. Missing page fields default to 0 or "". isFixedLayout
     * becomes the locked flag.
     */
    public static ImportExportDialogListener parseOpenPages(String s1) throws JSONException {
        JSONObject metaObj = new JSONObject(s1);
        metaObj.optString("pageProgressionDirection", "ltr");
        boolean isFixedLayout = metaObj.optBoolean("isFixedLayout");
        metaObj.optInt("spineItemCount");

        ImportExportDialogListener fdListener = new ImportExportDialogListener(isFixedLayout);

        JSONArray pagesArray = metaObj.getJSONArray("openPages");
        for (int i = 0; i < pagesArray.length(); i++) {
            JSONObject pageObj = pagesArray.getJSONObject(i);
            int localSpinePageIndex = pageObj.optInt("spineItemPageIndex");
            int pageCountInSpineItem = pageObj.optInt("spineItemPageCount");
            String spineItemIdref = pageObj.optString("idref");
            int spineIndex = pageObj.optInt("spineItemIndex");

            app.reader3.PageItem pageItem = new app.reader3.PageItem(localSpinePageIndex, pageCountInSpineItem, spineIndex, spineItemIdref);
            ((java.util.ArrayList<app.reader3.PageItem>) fdListener.target).add(pageItem);
        }

        return fdListener;
    }
    
    @Override
    public int viewHash() {
        // target must be a WeakReference to a View. Once the view is collected, the listener's own
        // hash is returned, so the value changes at that point.
        View view = (View)((WeakReference<View>) this.target).get();
        return view == null ? this.hashCode() : view.hashCode();
    }

    @Override
    public void closePanel(MenuModel menu, boolean isFromMenuBar) {
        // locked guards against reentry: a closePanel triggered while the popup is being dismissed
        // returns at once. The flag is cleared only after onPanelClosed returns.
        if (this.locked) return;
        this.locked = true;
        androidx.appcompat.app.p0_2 appCompatDelegate = (androidx.appcompat.app.p0_2) this.target;
        ActionMenuView actionMenuView = appCompatDelegate.g.a.g;
        if (actionMenuView != null) {
            androidx.appcompat.widget.l_2 presenter = actionMenuView.z;
            if (presenter != null) {
                presenter.e();
                MenuPopup popup = presenter.A;
                if (popup != null && popup.isShowing()) {
                    popup.popupWindow.dismiss();
                }
            }
        }
        // Uses the same feature id as openMenu, so open and close events pair up.
        appCompatDelegate.h.onPanelClosed(108, menu);
        this.locked = false;
    }

    @Override
    public void onStorageRemoved(Book book) {
        ShelfFragment fragment = (ShelfFragment) this.target;
        Toast.makeText(fragment.C(), fragment.J(R.string.storage_sd_removed), Toast.LENGTH_LONG).show();
        // Every shelf containing the book is checked, so a book on several shelves updates each
        // shelf that has an adapter in activeDownloads. Shelves without an adapter are skipped.
        for (BookShelf bookshelf : (ArrayList<BookShelf>) ((BookRepository) fragment.shelfDispatcher.secondary).shelves) {
            if (bookshelf.containsBook(book.id)) {
                app.shelf.ShelfAdapter shelfAdapter = (app.shelf.ShelfAdapter) fragment.activeDownloads.get(bookshelf.id);
                if (shelfAdapter != null) {
                    int bookPosition = bookshelf.books.indexOf(book);
                    shelfAdapter.g.d(bookPosition, null);
                }
            }
        }
    }

    @Override
    public boolean isTargetCleared() {
        return ((WeakReference<View>)this.target).get() == null;
    }

    /**
     * Mode 3 forwards the failure to the dispatcher at most once; locked records that it has
     * already fired. Every other mode treats target as a StreamWrapper. There, a non-null
     * exception tears down the request socket, and null means the output sink can be set up.
     */
    @Override
    public void onError(Exception param1Exception) {
        switch (this.mode) {
            case 3:
                if (!this.locked) {
                    this.locked = true;
                    ((ShelfDispatcher) this.target).onFailure(param1Exception);
                }
                return;
            default: {
                StreamWrapper wrapper = (StreamWrapper) this.target;
                if (param1Exception != null) {
                    Channel socket = wrapper.request.socket;
                    socket.closedCallback = new ValueWriter(20);
                    socket.endCallback = new ValueWriter(19);
                    socket.close();
                } else {
                    // When locked is true, writes pass through a buffering FilteredSink in front
                    // of the channel; otherwise they go straight to the channel.
                    if (this.locked) {
                        Channel channel = wrapper.channel;
                        DataSink sink = new FilteredSink();
                        sink.buffer = new BufferList();
                        sink.maxBuffer = Integer.MAX_VALUE;
                        sink.target = channel;
                        channel.writeableCallback = new DownloadRunnable(22, sink);
                        sink.maxBuffer = 0;
                        wrapper.sink = sink;
                    } else {
                        wrapper.sink = wrapper.channel;
                    }
                    // Callbacks registered before the sink existed are moved onto it and then
                    // cleared, so each is installed exactly once.
                    wrapper.sink.setWriteableCallback(wrapper.pendingWriteable);
                    wrapper.pendingWriteable = null;
                    wrapper.sink.setClosedCallback(wrapper.pendingClosed);
                    wrapper.pendingClosed = null;
                    // An end requested while there was no sink is carried out now; otherwise the
                    // work continues on the channel's loop.
                    if (wrapper.ended) {
                        wrapper.end();
                    } else {
                        wrapper.channel.loop.post(new androidx.activity.f_2(18, this));
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onDownloadFailed(Book book, int code) {
        ShelfFragment fragment = (ShelfFragment) this.target;
        Toast.makeText(fragment.C(), fragment.J(R.string.shelf_message_download_failure) + " (code " + code + ")", Toast.LENGTH_LONG).show();
        // The shelf_download_sd_error dialog appears only when locked is true and the code is 102
        // or at least 10000. For example, code 404 shows only the toast.
        if (this.locked && (code >= 10000 || code == 102)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.C());
            builder.setTitle(R.string.shelf_download_sd_error_title)
                    .setMessage(R.string.shelf_download_sd_error_message)
                    .setPositiveButton(R.string.yes, new ShelfDialogClickListener(this, book, 1))
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }

    @Override
    public void promptAddShortcut(Book book) {
        ShelfFragment fragment = (ShelfFragment) this.target;
        fragment.host.refresh(true);
        // The shelf is refreshed in every case, but the dialog is shown only when Q() returns
        // true.
        if (fragment.Q()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.C());
            builder.setTitle(R.string.widget_creation_title)
                    .setMessage(R.string.dialog_add_shortcut_message)
                    .setPositiveButton(R.string.yes, new ShelfDialogClickListener(this, book, 0))
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }

    @Override
    public boolean setDrawable(Drawable drawable) {
        // Views may only be touched on the main thread. From any other thread this logs and
        // returns false without setting anything. It also returns false once the view has been
        // collected.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            View imageView = ((WeakReference<View>)this.target).get();
            if (imageView != null) {
                ((ImageView) imageView).setImageDrawable(drawable);
                // An AnimationDrawable shows only its first frame until start() is called.
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }

                return true;
            }
        } else {
            Logger.warn("Can't set a drawable into view. You should call ImageLoader on UI thread for it.");
        }

        return false;
    }

    @Override
    public void onSuccess(Object param1Object) {
        // Unboxing throws NullPointerException if the result is null. A false result shows the
        // limit message unless locked is set. Either way, the book's locked field takes the result
        // before the queue and the repository are told.
        final Boolean result = (Boolean) param1Object;
        final boolean bool = result;
        final ImageLoader imageLoader = (ImageLoader) this.target;
        if (!bool && !this.locked) {
            AppUtils.showMessage((FragmentActivity) imageLoader.secondary, R.string.shelf_download_limit_reached_message);
        }
        ((SyncedBook) imageLoader.primary).locked = result;
        final BookRepository repository = (BookRepository) ((ShelfDispatcher) imageLoader.tertiary).secondary;
        final SyncedBook b = (SyncedBook) imageLoader.primary;
        DownloadQueue.instance.update(b);
        repository.notifyChanged(b);
    }

    @Override
    public int getTargetHeight() {
        // Height comes from the first positive source. First is the measured height, used only
        // when locked is true and the layout height is not WRAP_CONTENT (-2). Next is the
        // layout-params height, then the ImageView's max height. MATCH_PARENT (-1) and
        // WRAP_CONTENT fail the positive checks and are skipped. Example: an unmeasured view with
        // layout height 200 gives 200.
        Reference reference = (WeakReference) this.target;
        View imageView = (View) reference.get();
        int height = 0;
        if (imageView != null) {
            final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (this.locked && layoutParams != null && layoutParams.height != -2) {
                height = imageView.getHeight();
            }
            if (height <= 0 && layoutParams != null) {
                height = layoutParams.height;
            }
        }
        if (height <= 0) {
            // The reference is read again. If the view was collected, this read is null and height
            // stays 0.
            final ImageView view = (ImageView) reference.get();
            if (view != null) {
                height = view.getMaxHeight();
            }
        }
        return height;
    }

    @Override
    public View getView() {
        return (ImageView)(View)((WeakReference)this.target).get();
    }

    @Override
    public void onImport() {

    }

    @Override
    public void onSpaceInsufficient(Book book) {
        ShelfFragment fragment = (ShelfFragment) this.target;
        Toast.makeText(fragment.C(), fragment.J(R.string.storage_space_insuficcient), Toast.LENGTH_LONG).show();
        // Same shelf walk as onStorageRemoved; only the toast text differs.
        for (BookShelf bookshelf : (ArrayList<BookShelf>) ((BookRepository) fragment.shelfDispatcher.secondary).shelves) {
            if (bookshelf.containsBook(book.id)) {
                app.shelf.ShelfAdapter shelfAdapter = (app.shelf.ShelfAdapter) fragment.activeDownloads.get(bookshelf.id);
                if (shelfAdapter != null) {
                    int bookPosition = bookshelf.books.indexOf(book);
                    shelfAdapter.g.d(bookPosition, null);
                }
            }
        }
    }

    @Override
    public void onExport() {
        // When locked is true, the push path launches the web reader directly. Otherwise a dialog
        // of type 2 is shown. EXTRA_IS_IMPORT is always false there, because isPush is false in
        // that branch.
        PersonalSpaceActivity activity = (PersonalSpaceActivity) this.target;
        boolean isPush = locked;

        if (isPush) {
            PersonalSpaceActivity.launchWebReader(activity, isPush);

        } else {
            app.dialog.ImportExportDialog dialog = new app.dialog.ImportExportDialog();

            Bundle args = new Bundle();
            args.putInt("ImportExportDialog.EXTRA_TYPE",2);
            args.putBoolean("ImportExportDialog.EXTRA_IS_IMPORT", isPush);
            dialog.t0(args);
            dialog.callback = new ReaderHolder(this);
            dialog.B0(activity.i0(), "SynchronizeDialog");
        }
    }

    @Override
    public void showLimitReached() {
        Toast.makeText(((ShelfFragment) this.target).C(), R.string.shelf_download_limit_reached_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean openMenu(MenuModel menu) {
        ((androidx.appcompat.app.p0_2) this.target).h.onMenuOpened(108, menu);
        return true;
    }

    @Override
    public void onError(int code, String message) {
        ImageLoader imageLoader = (ImageLoader) this.target;
        BookRepository repository = (BookRepository) ((ShelfDispatcher) imageLoader.tertiary).secondary;
        SyncedBook b = (SyncedBook) imageLoader.primary;

        DownloadQueue.instance.update(b);
        repository.notifyChanged(b);

        AppUtils.showMessage((FragmentActivity) imageLoader.secondary, R.string.shelf_auth_error_unknown_error);
    }

    /**
     * Keys may only be added before build(); after that, checkState fails. SparseBooleanArray
     * keeps its keys sorted whatever the insertion order, and adding an existing key still leaves
     * a single entry.
     */
    public void add(int key) {
        Checks.checkState(!locked);
        ((SparseBooleanArray) this.target).append(key, true);
    }

    /**
     * Same resolution order as getTargetHeight, applied to widths.
     */
    @Override
    public int getTargetWidth() {
        Reference reference = (WeakReference) this.target;
        View imageView = (View) reference.get();
        int width = 0;
        if (imageView != null) {
            final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (this.locked && layoutParams != null && layoutParams.width != -2) {
                width = imageView.getWidth();
            }
            if (width <= 0 && layoutParams != null) {
                width = layoutParams.width;
            }
        }
        if (width <= 0) {
            final ImageView view = (ImageView) reference.get();
            if (view != null) {
                width = view.getMaxWidth();
            }
        }
        return width;
    }

    /**
     * This is one-shot: a second call fails checkState. The returned set wraps this same array,
     * and add() is blocked from now on, so the set cannot change through this listener.
     */
    public SparseKeySet build() {
        Checks.checkState(!locked);
        locked = true;
        return new SparseKeySet((SparseBooleanArray) this.target);
    }

    @Override
    public String toString() {
        // Only mode 5 holds a Map in target; other modes use Object.toString.
        switch (this.mode) {
            case 5:
                return ((Map) this.target).toString();
            default:
                return super.toString();
        }
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public ScaleMode getScaleMode() {
        // The FIT_* types and CENTER_INSIDE keep the whole image inside the view, so they map to
        // FIT_INSIDE. Every other scale type, and a collected view, give CROP.
        ImageView imageView = (ImageView) ((WeakReference) this.target).get();
        if (imageView != null) {
            ScaleMode scaleMode;
            switch (imageView.getScaleType()) {
                case FIT_CENTER:
                case FIT_XY:
                case FIT_START:
                case FIT_END:
                case CENTER_INSIDE:
                    scaleMode = ScaleMode.FIT_INSIDE;
                    break;
                default:
                    scaleMode = ScaleMode.CROP;
                    break;
            }
            return scaleMode;
        }
        return ScaleMode.CROP;
    }

    /**
     * Chooses how Gson creates an instance of the token's type, in this order: the type's own
     * no-argument constructor, a default collection or map implementation, then JDK Unsafe when
     * locked is true. target must be the map of registered instance creators. A type or raw type
     * found in that map throws ClassCastException, so callers must handle those types first.
     */
    public com.google.gson.internal.n_2 constructorFor(TypeToken typeToken) {
        Type type = typeToken.getType();
        Class rawType = typeToken.getRawType();
        Map instanceCreators = (Map) this.target;
        if (instanceCreators.get(type) != null) {
            throw new ClassCastException();
        }
        if (instanceCreators.get(rawType) != null) {
            throw new ClassCastException();
        }

        // Try the type's own no-args constructor first
        com.google.gson.internal.n_2 defaultConstructor = null;
        // Interfaces and abstract classes report the abstract modifier and are skipped, since
        // neither can be instantiated directly.
        if (!Modifier.isAbstract(rawType.getModifiers())) {
            Constructor constructor;
            try {
                // A null parameter array asks for the constructor with no parameters. If none is
                // declared, the later fallbacks are tried.
                constructor = rawType.getDeclaredConstructor((Class[]) null);
            } catch (NoSuchMethodException e) {
                constructor = null;
            }
            if (constructor != null) {
                String failure;
                // A setAccessible failure is not thrown here; it becomes a message carried by the
                // returned object. This constructor never has parameters, so the signature always
                // reads like "pkg.Foo#Foo()".
                try {
                    constructor.setAccessible(true);
                    failure = null;
                } catch (Exception e) {
                    StringBuilder signature = new StringBuilder(constructor.getDeclaringClass().getName());
                    signature.append('#');
                    signature.append(constructor.getDeclaringClass().getSimpleName());
                    signature.append('(');
                    Class[] parameterTypes = constructor.getParameterTypes();
                    for (int index = 0; index < parameterTypes.length; index++) {
                        if (index > 0) {
                            signature.append(", ");
                        }
                        signature.append(parameterTypes[index].getSimpleName());
                    }
                    signature.append(')');
                    failure = "Failed making constructor '" + signature
                            + "' accessible; either change its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: "
                            + e.getMessage();
                }
                if (failure != null) {
                    defaultConstructor = new androidx.emoji2.text.r_2(failure, 3);
                } else {
                    defaultConstructor = new com.google.gson.internal.f_2(0, constructor);
                }
            }
        }
        if (defaultConstructor != null) {
            return defaultConstructor;
        }

        // Fall back to a default implementation for collections and maps
        com.google.gson.internal.n_2 collectionConstructor = null;
        // The tests use isAssignableFrom, so order matters. SortedSet and EnumSet must come before
        // Set, and ConcurrentNavigableMap before ConcurrentMap; otherwise the narrower types would
        // get the general implementation.
        if (Collection.class.isAssignableFrom(rawType)) {
            if (SortedSet.class.isAssignableFrom(rawType)) {
                collectionConstructor = new ValueWriter(13);
            } else if (EnumSet.class.isAssignableFrom(rawType)) {
                collectionConstructor = new com.google.gson.internal.e(type, 1);
            } else if (Set.class.isAssignableFrom(rawType)) {
                collectionConstructor = new ValueWriter(14);
            } else if (Queue.class.isAssignableFrom(rawType)) {
                collectionConstructor = new ValueWriter(15);
            } else {
                collectionConstructor = new ValueWriter(16);
            }
        } else if (Map.class.isAssignableFrom(rawType)) {
            // EnumMap is matched by exact class, so a subclass of it falls through to the later
            // map branches.
            if (rawType == EnumMap.class) {
                collectionConstructor = new com.google.gson.internal.e(type, 0);
            } else if (ConcurrentNavigableMap.class.isAssignableFrom(rawType)) {
                collectionConstructor = new ValueWriter(8);
            } else if (ConcurrentMap.class.isAssignableFrom(rawType)) {
                collectionConstructor = new ValueWriter(9);
            } else if (SortedMap.class.isAssignableFrom(rawType)) {
                collectionConstructor = new ValueWriter(10);
            } else if (type instanceof ParameterizedType && !String.class
                    .isAssignableFrom(TypeToken.get(((ParameterizedType) type)
                    .getActualTypeArguments()[0]).getRawType())) {
                collectionConstructor = new ValueWriter(11);
            } else {
                collectionConstructor = new ValueWriter(12);
            }
        }
        if (collectionConstructor != null) {
            return collectionConstructor;
        }

        // Unsafe allocation is used only when locked is true. Otherwise the missing constructor is
        // reported through the returned object rather than by an exception here.
        if (locked) {
            return new UnsafeObjectConstructor(rawType);
        }
        String message = "Unable to create instance of " + rawType
                + "; usage of JDK Unsafe is disabled. Registering an InstanceCreator or a TypeAdapter for this type, adding a no-args constructor, or enabling usage of JDK Unsafe may fix this problem.";
        return new androidx.emoji2.text.r_2(message, 2);
    }

    @Override
    public boolean setBitmap(Bitmap bitmap) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            View imageView = ((WeakReference<View>) this.target).get();
            if (imageView != null) {
                ((ImageView) imageView).setImageBitmap(bitmap);
                return true;
            }
        } else {
            Logger.warn("Can't set a bitmap into view. You should call ImageLoader on UI thread for it.");
        }

        return false;
    }

    /**
     * Decides text direction from the first strong directional character among the first length
     * characters. Throws IllegalArgumentException for null text, a negative length, or a length
     * beyond text.length(). When no character decides it, including length 0, the answer is
     * locked, where true means right-to-left.
     */
    public boolean isRtl(CharSequence text, int length) {
        boolean rtl = true;
        if (text == null || length < 0 || text.length() - length < 0) {
            throw new IllegalArgumentException();
        }
        // target is only checked for null here. When it is null, no scan happens and the fallback
        // is returned.
        if ((TextDirectionAlgorithm) this.target == null) {
            return isLocked();
        }
        // 0: right-to-left, 1: left-to-right, 2: not decided yet
        int state = 2;
        for (int index = 0; index < length && state == 2; index++) {
            byte directionality = Character.getDirectionality(text.charAt(index));
            ImportExportDialogListener defaultDirection = TextDirections.DEFAULT;
            // Character.getDirectionality codes used here: 0 is left-to-right, 1 and 2 are
            // right-to-left, 14 and 15 are left-to-right embedding and override, and 16 and 17 are
            // right-to-left embedding and override. Every other class, such as digits, spaces and
            // punctuation, leaves the state undecided and the scan continues. Example: "12 ab"
            // stays undecided through "12 " and becomes left-to-right at 'a'.
            if (directionality != 0) {
                if (directionality == 1 || directionality == 2) {
                    state = 0;
                    continue;
                }
                switch (directionality) {
                    case 14:
                    case 15:
                        break;
                    case 16:
                    case 17:
                        state = 0;
                        continue;
                    default:
                        state = 2;
                        continue;
                }
            }
            state = 1;
        }
        // State 0 gives true, state 1 gives false, and state 2 falls back to isLocked().
        return state != 0 ? state != 1 ? isLocked() : false : rtl;
    }

    public ImportExportDialogListener(Object target, boolean locked, int mode) {
        this.mode = mode;
        this.target = target;
        this.locked = locked;
    }

    /**
     * Mode 7 with a fresh list as target. parseOpenPages relies on this list to collect its pages.
     */
    public ImportExportDialogListener(boolean locked) {
        this.mode = 7;
        this.locked = locked;
        this.target = new ArrayList<>();
    }

    /**
     * Mode 10 leaves target null. Every other mode gets an empty SparseBooleanArray for add() and
     * build().
     */
    public ImportExportDialogListener(int mode) {
        this.mode = mode;
        switch (mode) {
            case 10:
                return;
            default:
                this.target = new SparseBooleanArray();
                return;
        }
    }

    /**
     * Mode 6. Here locked is the direction isRtl returns when no character decides it.
     */
    public ImportExportDialogListener(TextDirectionAlgorithm algorithm, boolean locked) {
        this(6, algorithm);
        this.locked = locked;
    }
}
