/*
 * Serves as one of several unrelated callbacks, chosen by the constructor used and the type stored
 * in target, and each method casts target to the type that role needs. With a ShelfFragment it
 * reports download and storage events through toasts, dialogs and adapter refreshes. With a
 * WeakReference to an ImageView it is the image-loader wrapper that reports size and scale type
 * and sets images on the main thread. With an ImageLoader it stores a sync result on a SyncedBook.
 * With a PersonalSpaceActivity it starts an export. With a SparseBooleanArray it collects keys
 * until build freezes them into a SparseKeySet. The locked flag means something different in each
 * role.
 */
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

import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.util.Assertions;

import app.annotation.ShelfDispatcher;
import app.dispatch.ImageLoader;
import app.download.AppContainer;
import app.model.Book;
import app.model.BookShelf;
import app.model.SyncedBook;
import app.shelf.view.BookRepository;
import app.shelf.ShelfDialogClickListener;
import app.shelf.ShelfFragment;
import app.util2.AppUtils;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.L;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.PersonalSpaceActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImportExportDialogListener implements app.api.ResultListener, app.download.DownloadEventListener, app.dialog.ImportExportCallback, ImageAware {
    /**
     * Read only by toString and the int constructor; the boolean constructor sets 7.
     */
    public int mode;
    /**
     * The role object that each method casts to the type it expects; a call meant for another role
     * fails with ClassCastException.
     */
    public Object target;
    /**
     * Freezes the key builder, and elsewhere acts as the measure-the-view switch, the
     * offer-SD-dialog switch, the push flag for export, or the prior lock state of the book.
     */
    public boolean locked;

    /**
     * Leaves locked false, so builder calls and locked-gated branches start out allowed.
     */
    public ImportExportDialogListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Reads pageProgressionDirection and spineItemCount but drops both; only isFixedLayout is
     * kept, as the locked flag. Each openPages entry becomes one PageItem, added to the target
     * list in array order. Missing page fields fall back to the opt defaults.
     */
    public static ImportExportDialogListener parseOpenPages(String s1) throws JSONException {
        JSONObject metaObj = new JSONObject(s1);
        metaObj.optString("pageProgressionDirection", "ltr");
        boolean isFixedLayout = metaObj.optBoolean("isFixedLayout");
        metaObj.optInt("spineItemCount");

        // This constructor gives an empty ArrayList target, which the loop casts and fills.
        ImportExportDialogListener fdListener = new ImportExportDialogListener(isFixedLayout);

        // Unlike the opt reads, getJSONArray throws JSONException when openPages is missing or not
        // an array.
        JSONArray pagesArray = metaObj.getJSONArray("openPages");
        for (int i = 0; i < pagesArray.length(); i++) {
            JSONObject pageObj = pagesArray.getJSONObject(i);
            int localSpinePageIndex = pageObj.optInt("spineItemPageIndex");
            int pageCountInSpineItem = pageObj.optInt("spineItemPageCount");
            String spineItemIdref = pageObj.optString("idref");
            int spineIndex = pageObj.optInt("spineItemIndex");

            // PageItem takes the page index in the spine item, that item's page count, the spine
            // index and then the idref.
            app.reader3.PageItem pageItem = new app.reader3.PageItem(localSpinePageIndex, pageCountInSpineItem, spineIndex, spineItemIdref);
            ((java.util.ArrayList<app.reader3.PageItem>) fdListener.target).add(pageItem);
        }

        return fdListener;
    }
    
    @Override
    public int getId() {
        // Two wrappers around the same live view share an id; once the view is collected, the
        // wrapper's own hash is used.
        View view = (View)((WeakReference<View>) this.target).get();
        return view == null ? this.hashCode() : view.hashCode();
    }

    @Override
    public void onStorageRemoved(Book book) {
        // Shows the removal toast, then refreshes the book's cell in each shelf that holds it,
        // because one book can sit on several shelves.
        ShelfFragment fragment = (ShelfFragment) this.target;
        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.storage_sd_removed), Toast.LENGTH_LONG).show();
        for (BookShelf bookshelf : (ArrayList<BookShelf>) ((BookRepository) fragment.downloadController.secondary).items) {
            if (bookshelf.containsBook(book.id)) {
                // activeDownloads is keyed by shelf id; a shelf that has no adapter there is
                // skipped.
                app.shelf.ShelfAdapter shelfAdapter = (app.shelf.ShelfAdapter) fragment.activeDownloads.get(bookshelf.id);
                if (shelfAdapter != null) {
                    int bookPosition = bookshelf.books.indexOf(book);
                    shelfAdapter.notifyItemChanged(bookPosition, null);
                }
            }
        }
    }

    @Override
    public boolean isCollected() {
        // Becomes true as soon as the weak reference is cleared, whoever cleared it.
        return ((WeakReference<View>)this.target).get() == null;
    }

    @Override
    public void onDownloadFailed(Book book, int code) {
        ShelfFragment fragment = (ShelfFragment) this.target;
        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.shelf_message_download_failure) + " (code " + code + ")", Toast.LENGTH_LONG).show();
        // The SD-card dialog is offered only when locked is set and the code is 10000 or more, or
        // exactly 102; for example code 10500 shows it, while code 500 gets the toast alone.
        if (this.locked && (code >= 10000 || code == 102)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
            builder.setTitle(R.string.shelf_download_sd_error_title)
                    .setMessage(R.string.shelf_download_sd_error_message)
                    .setPositiveButton(R.string.yes, new ShelfDialogClickListener(this, book, 1))
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }

    @Override
    public void onDownloadSucceeded(Book book) {
        ShelfFragment fragment = (ShelfFragment) this.target;
        fragment.host.onRefresh();
        // The shelf is refreshed in every case, but the dialog is shown only while the shelf is
        // visible.
        if (fragment.isVisible()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
            builder.setTitle(R.string.widget_creation_title)
                    .setMessage(R.string.dialog_add_shortcut_message)
                    .setPositiveButton(R.string.yes, new ShelfDialogClickListener(this, book, 0))
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        // The view is touched only on the main thread; called from any other thread, it logs a
        // warning and returns false without setting anything.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            View imageView = ((WeakReference<View>)this.target).get();
            if (imageView != null) {
                ((ImageView) imageView).setImageDrawable(drawable);
                // An AnimationDrawable is started by hand so animated images play after they are
                // set.
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }

                // Returns true only when the view still existed and got the drawable.
                return true;
            }
        } else {
            L.w("Can't set a drawable into view. You should call ImageLoader on UI thread for it.");
        }

        return false;
    }

    @Override
    public void onSuccess(Object param1Object) {
        // The result is unboxed, so a null result throws NullPointerException before anything is
        // changed.
        final Boolean result = (Boolean) param1Object;
        final boolean bool = result;
        final ImageLoader imageLoader = (ImageLoader) this.target;
        // The limit toast shows only when the server refused and the book was not locked already.
        if (!bool && !this.locked) {
            AppUtils.showToastResource((FragmentActivity) imageLoader.second, R.string.shelf_download_limit_reached_message);
        }
        ((SyncedBook) imageLoader.first).locked = result;
        // The repository is reached through the ShelfDispatcher held in the loader's third slot.
        final BookRepository repository = (BookRepository) ((ShelfDispatcher) imageLoader.third).secondary;
        final SyncedBook b = (SyncedBook) imageLoader.first;
        AppContainer.readerPrefs.saveUserBook(b);
        repository.notifyBookChanged(b);
    }

    @Override
    public int getHeight() {
        // Height comes from the first positive source: the measured height, read only when locked
        // is set and the layout height is not WRAP_CONTENT (-2), then the layout height, then the
        // view's max height. For example, with WRAP_CONTENT and locked set, the measured height is
        // skipped, -2 is not positive, and getMaxHeight is used.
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
            // The reference is read again and cast to ImageView, since getMaxHeight is an
            // ImageView method; if the view is gone, 0 is returned.
            final ImageView view = (ImageView) reference.get();
            if (view != null) {
                height = view.getMaxHeight();
            }
        }
        return height;
    }

    @Override
    public View getWrappedView() {
        // Returns null once the view has been collected.
        return (ImageView)(View)((WeakReference)this.target).get();
    }

    @Override
    public void onImport() {

    }

    @Override
    public void onStorageInsufficient(Book book) {
        // Works like onStorageRemoved but with the insufficient-space message.
        ShelfFragment fragment = (ShelfFragment) this.target;
        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.storage_space_insuficcient), Toast.LENGTH_LONG).show();
        for (BookShelf bookshelf : (ArrayList<BookShelf>) ((BookRepository) fragment.downloadController.secondary).items) {
            if (bookshelf.containsBook(book.id)) {
                app.shelf.ShelfAdapter shelfAdapter = (app.shelf.ShelfAdapter) fragment.activeDownloads.get(bookshelf.id);
                if (shelfAdapter != null) {
                    int bookPosition = bookshelf.books.indexOf(book);
                    shelfAdapter.notifyItemChanged(bookPosition, null);
                }
            }
        }
    }

    @Override
    public void onExport() {
        // locked is read as the push flag: when set, the web reader opens at once; otherwise the
        // sync dialog is shown first.
        PersonalSpaceActivity activity = (PersonalSpaceActivity) this.target;
        boolean isPush = locked;

        if (isPush) {
            PersonalSpaceActivity.launchWebReader(activity, isPush);

        } else {
            app.dialog.ImportExportDialog dialog = new app.dialog.ImportExportDialog();

            Bundle args = new Bundle();
            args.putInt("ImportExportDialog.EXTRA_TYPE",2);
            // This branch runs only when isPush is false, so the dialog is always told it is not
            // an import.
            args.putBoolean("ImportExportDialog.EXTRA_IS_IMPORT", isPush);
            dialog.setArguments(args);
            // The dialog reports back through an ExportSyncCallback that wraps this listener.
            dialog.callback = new ExportSyncCallback(this);
            dialog.show(activity.getSupportFragmentManager(), "SynchronizeDialog");
        }
    }

    @Override
    public void onUnauthorized() {
        // Only shows a toast; no book or shelf state changes.
        Toast.makeText(((ShelfFragment) this.target).requireContext(), R.string.shelf_download_limit_reached_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(int code, String message) {
        // Saves the book and notifies the repository just as onSuccess does, but leaves locked
        // unchanged and shows the same error toast whatever the code and message are.
        ImageLoader imageLoader = (ImageLoader) this.target;
        BookRepository repository = (BookRepository) ((ShelfDispatcher) imageLoader.third).secondary;
        SyncedBook b = (SyncedBook) imageLoader.first;

        AppContainer.readerPrefs.saveUserBook(b);
        repository.notifyBookChanged(b);

        AppUtils.showToastResource((FragmentActivity) imageLoader.second, R.string.shelf_auth_error_unknown_error);
    }

    /**
     * Allowed only before build; after that checkState throws IllegalStateException. Adding a key
     * twice just sets it to true again.
     */
    public void add(int key) {
        Assertions.checkState(!locked);
        ((SparseBooleanArray) this.target).append(key, true);
    }

    /**
     * Same resolution order as getHeight, applied to widths.
     */
    @Override
    public int getWidth() {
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
     * A second call fails the state check. The SparseKeySet keeps this same array, and because
     * locked is now set, add can no longer change it.
     */
    public SparseKeySet build() {
        Assertions.checkState(!locked);
        locked = true;
        return new SparseKeySet((SparseBooleanArray) this.target);
    }

    @Override
    public String toString() {
        // Mode 5 prints the Map target; every other mode uses Object's default text.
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
    public ViewScaleType getScaleType() {
        // The fit scale types and CENTER_INSIDE map to FIT_INSIDE; every other type, and a
        // collected view, maps to CROP.
        ImageView imageView = (ImageView) ((WeakReference) this.target).get();
        if (imageView != null) {
            ViewScaleType scaleMode;
            switch (imageView.getScaleType()) {
                case FIT_CENTER:
                case FIT_XY:
                case FIT_START:
                case FIT_END:
                case CENTER_INSIDE:
                    scaleMode = ViewScaleType.FIT_INSIDE;
                    break;
                default:
                    scaleMode = ViewScaleType.CROP;
                    break;
            }
            return scaleMode;
        }
        return ViewScaleType.CROP;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        // Same thread and liveness rules as setImageDrawable, with no animation step.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            View imageView = ((WeakReference<View>) this.target).get();
            if (imageView != null) {
                ((ImageView) imageView).setImageBitmap(bitmap);
                return true;
            }
        } else {
            L.w("Can't set a bitmap into view. You should call ImageLoader on UI thread for it.");
        }

        return false;
    }

    /**
     * The only constructor that sets mode, target and locked all at once.
     */
    public ImportExportDialogListener(Object target, boolean locked, int mode) {
        this.mode = mode;
        this.target = target;
        this.locked = locked;
    }

    /**
     * Used by parseOpenPages: mode 7 with an empty page list as target.
     */
    public ImportExportDialogListener(boolean locked) {
        this.mode = 7;
        this.locked = locked;
        this.target = new ArrayList<>();
    }

    /**
     * Mode 10 leaves target null; any other mode gets a new SparseBooleanArray for add and build.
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
}
