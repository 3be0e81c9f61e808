/*
 * A single final class whose untyped fields owner, state, extra, items and target are given a
 * different meaning by each constructor, with kind recording which constructor ran. In the shelf
 * role, state is an id-to-Book map, items a list of sections and extra a list of ShelfListener;
 * every change to books or sections is reported to each listener. In the overlay role, owner and
 * target are the drawing view, items a Paint, state the reveal point and extra a drawable; each
 * setter invalidates the view so that drawOverlay repaints. The sync roles start network or
 * annotation updates, and the font-request role is only formatted by toString. Each method casts
 * the fields for its own role, so calling it on an object built for another role throws
 * ClassCastException.
 */
package app.shelf.view;

import app.reader4.ImportExportDialogListener;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.download.AppContainer;

import app.sync.AnnotationSync;
import app.sync.AnnotationSync2;
import app.sync.SlideSync;
import app.sync.SlideshowSync;
import app.sync.SyncCallback;

import app.api.ApiClient;
import app.callbacks2.ClickCallback;
import app.model.Book;
import app.model.BookShelf;
import app.model.DownloadStatus;
import app.model.SyncedBook;
import app.annotation.ShelfDispatcher;
import app.reader3.PageItem;
import app.util2.AppUtils;
import app.shelf.KeyComparator;
import app.shelf.ShelfListener;

import com.google.android.material.circularreveal.CircularRevealHelper;
import com.google.android.material.circularreveal.CircularRevealWidget;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multi-purpose holder: {@link #kind} tells which role the object fields play.
 */
final public class BookRepository implements ClickCallback {

    /**
     * Set once by each constructor: 4 for the no-argument one, 5 shelf, 1 font request, 6 overlay,
     * 2 sync, 3 annotation update. Only toString reads it.
     */
    public final int kind;
    public Object owner;
    public Object state;
    public Object extra;
    public Object items;
    public Object target;

    public BookRepository() {
        this.kind = 4;
    }

    /**
     * Builds an annotation holder from stored JSON: owner is the page, target a Point, items the
     * idref, state the cfi and extra the annotated text. This field layout differs from parse(). A
     * missing paginationInfo, idref or content throws JSONException, while optional keys default
     * to "" or 0.
     */
    public static BookRepository fromJson(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);

        ImportExportDialogListener openPages = ImportExportDialogListener.parseOpenPages(jsonObject.getString("paginationInfo"));
        String resourceId = jsonObject.getString("idref");
        String cfi = jsonObject.optString("cfi");
        int pageIndex = jsonObject.optInt("pageIndex");
        int x = jsonObject.optInt("x");
        int y = jsonObject.optInt("y");
        String contentText = jsonObject.optString("annotatedText");
        // Required field, its value is not used
        jsonObject.getString("content");

        BookRepository book = new BookRepository();
        // The parsed pagination object's target is a page list, and pageIndex picks an entry from
        // it. A missing pageIndex gives 0, the first page, and an index past the end throws
        // IndexOutOfBoundsException.
        book.owner = (PageItem) ((ArrayList) openPages.target).get(pageIndex);
        book.target = new Point(x, y);
        book.items = resourceId;
        book.state = cfi;
        book.extra = contentText;

        return book;
    }

    /**
     * Reads the selection the reader page sends ({idref, cfi, annotatedText, content, x, y,
     * spineItemIndex, spineItemPageIndex, spineItemPageCount}): owner is the page, state the idref,
     * extra the cfi, items the point and target the content.
     */
    public static BookRepository parse(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        // getString makes idref mandatory, so a selection without it throws JSONException before
        // any object is built.
        String idref = jsonObject.getString("idref");

        BookRepository selection = new BookRepository();
        // The PageItem constructor takes page index, page count, spine index and idref in that
        // order. Missing numeric keys become 0.
        selection.owner = new PageItem(jsonObject.optInt("spineItemPageIndex"), jsonObject.optInt("spineItemPageCount"),
                jsonObject.optInt("spineItemIndex"), idref);
        selection.state = idref;
        selection.extra = jsonObject.optString("cfi");
        selection.items = new Point(jsonObject.optInt("x"), jsonObject.optInt("y"));
        selection.target = jsonObject.optString("content");
        return selection;
    }

    /**
     * Only adds a section not already in the list (by equals), always at the end. For example,
     * with 3 sections the new one goes to index 3 and each listener gets onShelfAdded(3). A
     * duplicate changes nothing and sends no event.
     */
    public final void addSection(BookShelf section) {
        ArrayList<BookShelf> sections = (ArrayList<BookShelf>) this.items;
        int sectionIndex = sections.size();

        if (!sections.contains(section)) {
            sections.add(sectionIndex, section);

            ArrayList<ShelfListener> listeners = (ArrayList<ShelfListener>) this.extra;
            for (ShelfListener listener : listeners) {
                listener.onShelfAdded(sectionIndex);
            }
        }
    }

    /**
     * Lets the parent view draw itself through actualDraw, then optionally fills the whole view
     * with the overlay paint, then draws the overlay drawable over the reveal point.
     */
    public final void drawOverlay(Canvas canvas) {
        CircularRevealWidget.RevealInfo zoomPoint = (CircularRevealWidget.RevealInfo) this.state;
        // A null reveal, or a radius of Float.MAX_VALUE, is the marker setSelection stores when
        // the reveal covers the whole view.
        boolean noSelection = zoomPoint == null || zoomPoint.radius == Float.MAX_VALUE;
        Paint paint = (Paint)this.items;
        ViewGroup parent = (ViewGroup)this.owner;
        View view = (View)this.target;

        // Call parent to draw
        if (noSelection) {
            ((CircularRevealHelper.Delegate) parent).actualDraw(canvas);
            // The paint starts fully transparent, so the fill is skipped until setPaintColor gives
            // it a non-zero alpha.
            if (Color.alpha(paint.getColor()) != 0) {
                canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), paint);
            }
        } else {
            ((CircularRevealHelper.Delegate) parent).actualDraw(canvas);
            if (Color.alpha(paint.getColor()) != 0) {
                canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), paint);
            }
        }

        // Draw the overlay drawable centred on the selection point
        Drawable drawable = (Drawable)this.extra;
        CircularRevealWidget.RevealInfo position = (CircularRevealWidget.RevealInfo)this.state;
        if (drawable != null && position != null) {
            Rect bounds = drawable.getBounds();
            // Centres the drawable's bounds on the reveal centre. For example, 40x20 bounds with
            // centre (100, 50) give a translation of (80, 40).
            float offsetX = position.centerX - bounds.width()/2f;
            float offsetY = position.centerY - bounds.height()/2f;

            canvas.translate(offsetX, offsetY);
            ((Drawable)this.extra).draw(canvas);
            // Undoes the translation so that later drawing on the same canvas uses the original
            // origin.
            canvas.translate(-offsetX, -offsetY);
        }
    }

    /**
     * Sorts the map keys with KeyComparator(1), which reads the book map, and keeps only books
     * whose isPublic is false, in key order. getReadBooks is the complement.
     */
    public final ArrayList getSortedItems() {
        HashMap<String,Book> bookMap = (HashMap<String,Book>) this.state;
        ArrayList<String> sortedKeys = new ArrayList<>((Collection<? extends String>)bookMap.keySet());

        KeyComparator bookComparator = new KeyComparator(1);
        bookComparator.map = bookMap;
        Collections.sort(sortedKeys, bookComparator);

        ArrayList<Book> filteredBooks = new ArrayList<>();
        for (String key : sortedKeys) {
            if (!bookMap.get(key).isPublic) {
                filteredBooks.add(bookMap.get(key));
            }
        }

        return filteredBooks;
    }

    /**
     * Scans the map values by Book.id rather than looking up the key. TextUtils.equals treats two
     * nulls as equal, so a null id matches a book whose id is null. Returns null when nothing
     * matches.
     */
    public final Book findBookById(String bookId) {
        for (Book other : ((HashMap<String, Book>)this.state).values()) {
            if (TextUtils.equals(other.id, bookId)) {
                return other;
            }
        }
        return null;
    }

    /**
     * Linear search of the section list by id. Returns null when nothing matches.
     */
    public final BookShelf findSectionById(String sectionId) {
        for (BookShelf other : (ArrayList<BookShelf>)this.items) {
            if (TextUtils.equals(sectionId, other.id)) {
                return other;
            }
        }
        return null;
    }

    /**
     * KeyComparator(0) sorts the keys, and the list is then reversed to give descending order. At
     * most maxCount books are returned, and only those whose lastAccessDate is after the epoch;
     * skipped books do not count toward the limit. A maxCount of zero or less returns an empty
     * list. Every book must be a SyncedBook, or the cast fails.
     */
    public ArrayList getRecentBooks(int maxCount) {
        HashMap<String,Book> bookMap = (HashMap<String,Book>) this.state;
        List<String> bookIds = new ArrayList<>(bookMap.keySet());
        KeyComparator comparator = new KeyComparator(0);
        comparator.map = bookMap;
        Collections.sort(bookIds, comparator);
        Collections.reverse(bookIds);

        ArrayList<Book> recentBooks = new ArrayList<>();
        for (String bookId : bookIds) {
            if (recentBooks.size() >= maxCount) {
                break;
            }
            if (((SyncedBook) bookMap.get(bookId)).lastAccessDate.getTime() > 0) {
                recentBooks.add(bookMap.get(bookId));
            }
        }

        return recentBooks;
    }

    /**
     * Used in the kind 2 role, where owner is the activity and extra the book id. With a network,
     * it stores a non-cancelable, indeterminate progress dialog in state and asks the REST API for
     * the book's modification date; SyncCallback receives both this object and onSyncDone. Without
     * a network, it shows a toast and calls onSyncDone.refresh() at once, so the caller still gets
     * its completion call.
     */
    public void synchronize(ClickCallback onSyncDone) {
        FragmentActivity activity = (FragmentActivity) this.owner;
        if (AppUtils.isNetworkAvailable(activity)) {
            this.state = ProgressDialog.show(activity, activity.getString(R.string.synchronization_first_title), activity.getString(R.string.synchronization_first_message), true, false);

            String bookId = (String) this.extra;
            ApiClient imageLoader = AppContainer.imageLoader;
            SyncCallback syncCallback = new SyncCallback(this, 1, onSyncDone);
            imageLoader.restApi.checkBookModificationDate(bookId, syncCallback);
        } else {
            AppUtils.showToast(activity, activity.getString(R.string.shelf_error_sync_no_network));
            onSyncDone.refresh();
        }
    }

    /**
     * Persists the book before notifying, so listeners that re-read the library see the saved
     * values.
     */
    public void save(Book book) {
        AppContainer.library.updateBook(book);
        notifyBookChanged(book);
    }

    /**
     * Clears downloadId to -1 for any status. Success records the download date and copies
     * lastServerUpdateDate into lastLocalUpdateDate, marking the local copy as current. Any other
     * status resets both dates to the epoch (new Date(0)).
     */
    public void updateDownloadStatus(Book book, DownloadStatus downloadStatus, int progress, Date date) {
        // Update book
        book.downloadId = -1;
        book.setDownloadStatus(downloadStatus);
        book.setDownloadProgress(progress);
        if (downloadStatus == DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL) {
            book.downloadDate = date;
            book.lastLocalUpdateDate = book.lastServerUpdateDate;
        } else {
            book.downloadDate = new Date(0);
            book.lastLocalUpdateDate = new Date(0);
        }
        // Save it
        AppContainer.library.updateBook(book);
        // Send event
        notifyBookChanged(book);
    }

    /**
     * Listeners are called in list order on the calling thread.
     */
    public void notifyBookChanged(Book book) {
        ArrayList<ShelfListener> listeners = (ArrayList<ShelfListener>) this.extra;
        for (ShelfListener listener : listeners) {
            listener.onBookChanged(book);
        }
    }

    /**
     * Returns a copy, so callers can change it without altering the stored reveal. The full-view
     * marker radius is replaced by AppUtils.maxCornerDistance for the centre and the target view's
     * size. Returns null when no reveal is set.
     */
    public final CircularRevealWidget.RevealInfo copyWithScale() {
        CircularRevealWidget.RevealInfo zoomPoint = (CircularRevealWidget.RevealInfo)this.state;
        if (zoomPoint == null) {
            return null;
        }

        CircularRevealWidget.RevealInfo copy = new CircularRevealWidget.RevealInfo(zoomPoint);
        if (copy.radius == Float.MAX_VALUE) {
            copy.radius = AppUtils.maxCornerDistance(copy.centerX, copy.centerY, ((View)this.target).getWidth(), ((View)this.target).getHeight());
        }

        return copy;
    }

    /**
     * Keeps books that report themselves downloaded for the owning ShelfActivity. They are sorted
     * with KeyComparator(12), which compares Book objects directly and is given no map.
     */
    public final ArrayList getDownloadedBooks() {
        HashMap<String,Book> books = (HashMap<String, Book>) this.state;
        ArrayList<Book> downloaded = new ArrayList<>();

        for (Book book : books.values()) {
            if (book.isDownloaded((ShelfActivity) this.owner)) {
                downloaded.add(book);
            }
        }
        Collections.sort(downloaded, new KeyComparator(12));

        return downloaded;
    }

    /**
     * Keeps only books with isPublic set, the ones getSortedItems excludes, sorted the same way as
     * getDownloadedBooks.
     */
    public final ArrayList getReadBooks() {
        HashMap<String,Book> books = (HashMap<String, Book>) this.state;
        ArrayList<Book> read = new ArrayList<>();
        for (Book book : books.values()) {
            if (book.isPublic) {
                read.add(book);
            }
        }
        Collections.sort(read, new KeyComparator(12));

        return read;
    }

    /**
     * True only when the parent reports itself opaque and there is no partial reveal: the state is
     * either null or holds the full-view marker radius.
     */
    public final boolean isZoomed() {
        ViewGroup parent = (ViewGroup)this.owner;
        boolean isNormalScroll;
        isNormalScroll = ((CircularRevealHelper.Delegate)parent).actualIsOpaque();
        if (isNormalScroll) {
            CircularRevealWidget.RevealInfo zoomPoint = (CircularRevealWidget.RevealInfo)this.state;
            isNormalScroll = zoomPoint == null || zoomPoint.radius == Float.MAX_VALUE;
        }
        return isNormalScroll;
    }

    /**
     * fromPosition is the index the book ends up at. A book not yet in the section is inserted
     * there and reported once. A book already at another index is removed and then reinserted,
     * with onBookRemoved(old index) sent before onBookInserted(new index). For example, moving
     * from 0 to 2 in a list of 4 leaves the book at index 2. The same index does nothing. An index
     * past the list size throws IndexOutOfBoundsException.
     */
    public final void moveItem(int fromPosition, Book book, BookShelf section) {
        ArrayList<Book> books = (ArrayList<Book>) section.books;
        if (!books.contains(book)) {
            books.add(fromPosition, book);

            ArrayList<ShelfListener> listeners = (ArrayList<ShelfListener>) this.extra;
            for (ShelfListener listener : listeners) {
                listener.onBookInserted(section, fromPosition);
            }
            return;
        }

        int previousPosition = books.indexOf(book);
        if (previousPosition != fromPosition) {
            books.remove(book);

            ArrayList<ShelfListener> listeners = (ArrayList<ShelfListener>) this.extra;
            for (ShelfListener listener : listeners) {
                listener.onBookRemoved(section, previousPosition);
            }

            books.add(fromPosition, book);
            for (ShelfListener listener : listeners) {
                listener.onBookInserted(section, fromPosition);
            }
        }
    }

    /**
     * Used in the kind 3 role. Points the sync cursor at the last annotation, which is -1 when the
     * list is empty, then asks for an update with epubId, documentId and userId and a callback
     * that holds this object.
     */
    @Override
    public final void refresh() {
        AnnotationSync2 sync2 = (AnnotationSync2) this.extra;
        sync2.index = sync2.annotations.size() - 1;

        com.google.gson.internal.f_2 callback = new com.google.gson.internal.f_2(14, this);
        sync2.updateAnnotation((String)this.owner, (String)this.target, (String)this.items, callback);
    }

    /**
     * The position is taken before removal, so listeners get the index the book had. A book not in
     * the section is reported with -1.
     */
    public final void removeItem(Book book, BookShelf section) {
        int position = section.books.indexOf(book);
        section.books.remove(book);

        ArrayList<ShelfListener> listeners = (ArrayList<ShelfListener>) this.extra;
        for (ShelfListener listener : listeners) {
            listener.onBookRemoved(section, position);
        }
    }

    /**
     * Invalidation schedules a redraw, and drawOverlay then picks up the new drawable.
     */
    public final void setOverlayDrawable(Drawable drawable) {
        this.extra = drawable;
        ((View)this.target).invalidate();
    }

    /**
     * The colour change takes effect at the next draw, which invalidate schedules.
     */
    public final void setPaintColor(int color) {
        Paint overlayPaint = (Paint)this.items;
        overlayPaint.setColor(color);

        View overlayView = (View)this.target;
        overlayView.invalidate();
    }

    /**
     * Null clears the reveal. The first selection is copied, so the caller's object is not kept.
     * Later ones overwrite the stored object's fields in place.
     */
    public final void setSelection(CircularRevealWidget.RevealInfo selection) {
        View view = (View)this.target;
        if (selection == null) {
            this.state = null;
        } else {
            CircularRevealWidget.RevealInfo point = (CircularRevealWidget.RevealInfo)this.state;
            if (point == null) {
                this.state = new CircularRevealWidget.RevealInfo(selection);
            } else {
                float x = selection.centerX;
                float y = selection.centerY;
                float scale = selection.radius;

                point.centerX = x;
                point.centerY = y;
                point.radius = scale;
            }

            CircularRevealWidget.RevealInfo selectionAdjusted = (CircularRevealWidget.RevealInfo)this.state;
            float maxSize = AppUtils.maxCornerDistance(selection.centerX, selection.centerY, view.getWidth(), view.getHeight());
            // A radius within 0.0001 of the farthest-corner distance is stored as Float.MAX_VALUE.
            // drawOverlay, isZoomed and copyWithScale read this marker as "covers the whole view".
            if (selection.radius + 0.0001f >= maxSize) {
                selectionAdjusted.radius = Float.MAX_VALUE;
            }
        }

        // Redraws in every case, including after clearing.
        view.invalidate();
    }

    /**
     * Shelf role: the listener list, section list and book map start empty.
     */
    public BookRepository(ShelfActivity shelfActivity) {
        this.kind = 5;
        this.extra = new ArrayList<>();
        this.owner = shelfActivity;
        this.items = new ArrayList<>();
        this.state = new HashMap<>();
    }

    /**
     * The getClass() calls throw NullPointerException for a null first string, second string or
     * list. The third string may be null. extra joins the three strings with hyphens.
     */
    public BookRepository(String str, String str2, String str3, List list) {
        this.kind = 1;
        str.getClass();
        this.owner = str;
        str2.getClass();
        this.target = str2;
        this.items = str3;
        list.getClass();
        this.state = list;
        this.extra = str + "-" + str2 + "-" + str3;
    }

    /**
     * Overlay role: setWillNotDraw(false) makes the view draw itself, so drawOverlay can run. The
     * anti-aliased paint starts with colour 0, which is fully transparent.
     */
    public BookRepository(CircularRevealHelper.Delegate zoomableView) {
        this.kind = 6;
        ViewGroup viewGroup = (ViewGroup)zoomableView;
        this.owner = viewGroup;
        View view = (View)zoomableView;
        this.target = view;
        view.setWillNotDraw(false);
        new Path();
        new Paint(7);
        Paint paint = new Paint(1);
        this.items = paint;
        paint.setColor(0);
    }

    /**
     * Sync role: the book comes from the download queue's current document. Its id goes into extra
     * for synchronize, and its owner is passed as the user id to both syncers. target holds the
     * annotation syncer and items the slideshow syncer, with its writer.
     */
    public BookRepository(FragmentActivity fragmentActivity) {
        this.kind = 2;
        this.owner = fragmentActivity;

        Book book = AppContainer.downloadQueue.document;
        String str = book.id;
        this.extra = str;
        String str2 = book.owner;

        AnnotationSync annotationSync = new AnnotationSync();
        annotationSync.current = null;
        annotationSync.gson = new com.google.gson.Gson();
        annotationSync.index = 0;
        annotationSync.cancelled = false;
        annotationSync.activity = fragmentActivity;
        annotationSync.epubId = str;
        annotationSync.pageId = str2;

        this.target = annotationSync;

        SlideshowSync slideshowSync = new SlideshowSync();
        slideshowSync.currentSlideshow = null;
        slideshowSync.gson = new com.google.gson.Gson();
        slideshowSync.index = 0;
        slideshowSync.cancelled = false;
        slideshowSync.activity = fragmentActivity;
        slideshowSync.epubId = str;
        slideshowSync.userId = str2;
        slideshowSync.writer = new SlideSync(fragmentActivity, str, str2);

        this.items = slideshowSync;

        new SlideSync(fragmentActivity, str, str2);
        new AnnotationSync2(str, str2);
    }

    /**
     * Annotation-update role whose fields refresh reads: extra is the syncer, owner the epub id,
     * target the document id and items the user id.
     */
    public BookRepository(AnnotationSync2 annotationSync, String epubId, String documentId, String userId, ShelfDispatcher shelfDispatcher) {
        this.kind = 3;
        this.extra = annotationSync;
        this.owner = epubId;
        this.target = documentId;
        this.items = userId;
        this.state = shelfDispatcher;
    }

    /**
     * Only kind 1 gets a custom form: authority, package, query, then each certificate list in
     * brackets with each byte array Base64-encoded using flags 0. Every other kind falls back to
     * Object.toString.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 1:
                StringBuilder builder = new StringBuilder();
                builder.append("FontRequest {mProviderAuthority: " + (String)owner +
                        ", mProviderPackage: " + (String)target + ", mQuery: " + (String)items + ", mCertificates:");
                for (int i = 0; i < ((List)state).size(); i++) {
                    builder.append(" [");
                    List<byte[]> set = (List<byte[]>)((List)state).get(i);
                    for (int j = 0; j < set.size(); j++) {
                        builder.append(" \"");
                        builder.append(Base64.encodeToString(set.get(j), 0));
                        builder.append("\"");
                    }
                    builder.append(" ]");
                }
                builder.append("}");
                builder.append("mCertificatesArray: 0");
                return builder.toString();

            default:
                return super.toString();
        }
    }
}
