/*
 * Persists and queries a book's annotations and slides for one user, and also serves as a small
 * callback object whose untyped fields first, second and delegate hold different things depending
 * on the constructor used and on kind. Annotation queries read book id and user id from first and
 * second, go through the ShelfDatabase of AppContainer.cacheIndex, and map rows through the mapper
 * in its secondary field. Slide methods instead take the ShelfDatabase from first and the slide
 * mapper from delegate, the layout built by getInstance. Writes notify the ViewListener list in
 * delegate, and the ResultListener callbacks branch on kind (7 or any other value).
 */
package app.annotation;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.emoji2.text.n_2;
import androidx.emoji2.text.EmojiSpan;

import app.api.ResultListener;

import app.storage.ShelfDatabase;

import dialogs.PurgeListener;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import reader.bridge.ViewListener;

import fr.pelnodex.pubreader.data.entity.AnnotationEntity;
import fr.pelnodex.pubreader.data.entity.SlideEntity;
import fr.pelnodex.pubreader.data.entity.SlideshowEntity;
import fr.pelnodex.pubreader.data.entity.mapper.data.AnnotationEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.SlideEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.SlideshowEntityDataMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import app.download.AppContainer;

import app.model.Annotation;
import app.model.AnnotationType;
import app.model.Book;
import app.model.DisplayMode;
import app.model.Slide;
import app.model.SlideType;
import app.model.Message2;
import app.model.SyncedBook;

import app.shelf.BookViewHolder;
import app.shelf.ImportDialogClickListener;
import app.shelf.ShelfAdapter;
import app.shelf.ShelfDialogConfirmListener;

public final class AnnotationRepository implements ResultListener, PurgeListener {
    public static AnnotationRepository instance;
    public static AnnotationRepository fallbackInstance;
    // Selects which role this instance plays in the shared callback methods.
    public final int kind;
    /**
     * Role depends on the method: a book id for the annotation queries, the database holder for
     * slide methods, a codec set for release, a guid list for onSuccess.
     */
    public Object first;
    /**
     * A user id for the annotation queries and insertAnnotation, the slideshow mapper for
     * updateSlideshow, a SyncedBook for onLoadComplete.
     */
    public Object second;
    /**
     * The slide mapper, listener list, ShelfAdapter, latch or codec controller, depending on the
     * calling method; each cast must match how this instance was built.
     */
    public Object delegate;

    public AnnotationRepository(int kind, boolean unused) {
        this.kind = kind;
    }

    /**
     * Returns the first matching graphical annotation drawn on a given slide in slideshow mode.
     * The COLLATE NOCASE applies only to the user_id term, so user ids match case-insensitively
     * while the other columns match exactly. When no row matches, a null entity is passed to the
     * mapper.
     */
    public static Annotation findSlideshowAnnotation(String bookId, String userId, String idref, String slideId) {
        ShelfDispatcher store = AppContainer.cacheIndex;
        ShelfDatabase access = ((n_2) store.primary).b();
        String[] args = {bookId, userId, idref, AnnotationEntity.Type.GRAPHICAL.name(), slideId,
                AnnotationEntity.Origin.SLIDESHOW.name()};
        Cursor cursor = access.database.query("annotations", null,
                "book_id=? AND user_id=? COLLATE NOCASE AND idref=? AND annotation_type =? AND slide_id=? AND origin=?",
                args, null, null, null);
        AnnotationEntity entity;
        if (cursor.getCount() == 0) {
            cursor.close();
            entity = null;
        } else {
            cursor.moveToFirst();
            entity = access.annotationMapper.fromCursor(cursor);
            cursor.close();
        }
        return ((AnnotationEntityDataMapper) store.secondary).transform(entity);
    }

    /**
     * Lazily creates the shared instance under the class lock, so concurrent first calls get one
     * object. The four-argument constructor stores dbHelper in first, the slideshow mapper in
     * second and the slide mapper in delegate, with kind 0, which is the layout the slide methods
     * read.
     */
    public static synchronized AnnotationRepository getInstance(n_2 dbHelper,
            SlideshowEntityDataMapper slideshowEntityMapper, SlideEntityDataMapper slideEntityMapper) {
        if (instance == null) {
            instance = new AnnotationRepository(dbHelper, slideshowEntityMapper, slideEntityMapper, 0);
        }
        return instance;
    }

    public static void assertLegacyApi() {
        // Throws on Android 10 (API 29) and above; callers must use it only on older releases.
        if (Build.VERSION.SDK_INT >= 29) {
            throw new UnsupportedClassVersionError("This function can only be used for API Level < 29.");
        }
    }

    /**
     * Removes a whole EmojiSpan in one key press instead of part of it, and returns true only when
     * something was deleted. Any modifier key, or a selection that is not a single caret, leaves
     * the text untouched.
     */
    public static boolean deleteSpanAtSelection(Editable editable, KeyEvent event, boolean isWrapHorizontalMode) {
        if (!KeyEvent.metaStateHasNoModifiers(event.getMetaState())) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
            EmojiSpan[] spans = editable.getSpans(selectionStart, selectionEnd, EmojiSpan.class);
            if (spans != null && spans.length > 0) {
                for (EmojiSpan span : spans) {
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
                    // The span is deleted when the flag is true and the span starts at the caret,
                    // when the flag is false and it ends at the caret, or when the caret lies
                    // strictly inside it. Example: span 3..5, caret at 5, flag false: the range
                    // 3..5 is deleted. Only the first qualifying span is removed.
                    if (isWrapHorizontalMode && spanStart == selectionStart
                            || !isWrapHorizontalMode && spanEnd == selectionStart
                            || selectionStart > spanStart && selectionStart < spanEnd) {
                        editable.delete(spanStart, spanEnd);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Finds the graphical annotation of a page that is not tied to any slide: a slide_id that is
     * empty or NULL both count as having no slide.
     */
    public static Annotation findGraphicalAnnotation(String bookId, String userId, String idref) {
        ShelfDispatcher store = AppContainer.cacheIndex;
        ShelfDatabase access = ((n_2) store.primary).b();
        String[] args = {bookId, userId, idref, AnnotationEntity.Type.GRAPHICAL.name()};
        Cursor cursor = access.database.query("annotations", null,
                "book_id=? AND user_id=? COLLATE NOCASE AND idref=? AND annotation_type =? AND (slide_id= '' OR slide_id IS NULL)",
                args, null, null, null);
        AnnotationEntity entity;
        if (cursor.getCount() == 0) {
            cursor.close();
            entity = null;
        } else {
            cursor.moveToFirst();
            entity = access.annotationMapper.fromCursor(cursor);
            cursor.close();
        }
        return ((AnnotationEntityDataMapper) store.secondary).transform(entity);
    }

    /**
     * Same lookup as findSlideshowAnnotation, but it matches annotations whose origin is
     * COMPARATOR.
     */
    public static Annotation findComparatorAnnotation(String bookId, String userId, String idref, String slideId) {
        ShelfDispatcher store = AppContainer.cacheIndex;
        ShelfDatabase access = ((n_2) store.primary).b();
        String[] args = {bookId, userId, idref, AnnotationEntity.Type.GRAPHICAL.name(), slideId,
                AnnotationEntity.Origin.COMPARATOR.name()};
        Cursor cursor = access.database.query("annotations", null,
                "book_id=? AND user_id=? COLLATE NOCASE AND idref=? AND annotation_type =? AND slide_id=? AND origin=?",
                args, null, null, null);
        AnnotationEntity entity;
        if (cursor.getCount() == 0) {
            cursor.close();
            entity = null;
        } else {
            cursor.moveToFirst();
            entity = access.annotationMapper.fromCursor(cursor);
            cursor.close();
        }
        return ((AnnotationEntityDataMapper) store.secondary).transform(entity);
    }

    /**
     * Lists the slideshow-origin graphical annotations of one slide for the book and user in first
     * and second, newest first by created_at.
     */
    public List listSlideshowAnnotations(String slideId) {
        ShelfDispatcher store = AppContainer.cacheIndex;
        ShelfDatabase access = ((n_2) store.primary).b();
        ArrayList<AnnotationEntity> entities = new ArrayList<>();
        String[] args = new String[5];
        String type = AnnotationEntity.Type.GRAPHICAL.name();
        String origin = AnnotationEntity.Origin.SLIDESHOW.name();
        args[0] = (String) first;
        args[1] = (String) second;
        args[2] = type;
        args[3] = slideId;
        args[4] = origin;
        Cursor cursor = access.database.query("annotations", null,
                "book_id=? AND user_id=? COLLATE NOCASE AND annotation_type=?  AND slide_id=? AND origin=?", args, null,
                null, "created_at DESC");
        while (cursor.moveToNext()) {
            entities.add(access.annotationMapper.fromCursor(cursor));
        }
        cursor.close();
        return ((AnnotationEntityDataMapper) store.secondary).transform(entities);
    }

    /**
     * Looks up a slide by its _id and returns the mapper's result, with a null entity when the id
     * is absent.
     */
    public Slide findSlideById(String slideId) {
        ShelfDatabase access = ((n_2) first).b();
        String[] args = {slideId};
        Cursor cursor = access.database.query("slides", null, "_id=?", args, null, null, null);
        SlideEntity entity;
        if (cursor.getCount() == 0) {
            cursor.close();
            entity = null;
        } else {
            cursor.moveToFirst();
            entity = access.slideMapper.fromCursor(cursor);
            cursor.close();
        }
        return ((SlideEntityDataMapper) delegate).transform(entity);
    }

    /**
     * Returns the slides of a slideshow ordered by position; the slideshow id is compared
     * case-insensitively.
     */
    public List listSlidesOfSlideshow(String slideShowId) {
        ShelfDatabase access = ((n_2) first).b();
        ArrayList<SlideEntity> entities = new ArrayList<>();
        String[] args = {slideShowId};
        Cursor cursor = access.database.query("slides", null, "slideshow_id=? COLLATE NOCASE", args, null, null,
                "position ASC");
        while (cursor.moveToNext()) {
            entities.add(access.slideMapper.fromCursor(cursor));
        }
        cursor.close();
        return ((SlideEntityDataMapper) delegate).transform(entities);
    }

    public void onLoadComplete(Boolean result) {
        // A null result throws here, before anything is saved or forwarded.
        result.getClass();
        // Only a successful result clears the lock on the SyncedBook held in second and saves it;
        // the outcome is forwarded to delegate either way.
        if (result) {
            SyncedBook book = (SyncedBook) second;
            book.locked = false;
            AppContainer.readerPrefs.saveUserBook(book);
        }
        ((ResultListener) delegate).onSuccess(result);
    }

    public void release(MediaCodec mediaCodec) {
        // The controller is told only about codecs that were still in the set, so releasing the
        // same codec twice removes it once.
        if (((HashSet) first).remove(mediaCodec)) {
            LoudnessCodecController controller = (LoudnessCodecController) delegate;
            if (controller != null) {
                controller.removeMediaCodec(mediaCodec);
            }
        }
    }

    /**
     * An empty or null id means the annotation was never stored, so it is inserted with a new id.
     * Otherwise it is updated, and listeners hear onPageUpdated only when the update reports
     * success.
     */
    public void saveAnnotation(Annotation annotation) {
        Objects.toString(annotation);
        if (TextUtils.isEmpty(annotation.id)) {
            insertAnnotation(annotation);
        } else if (AppContainer.cacheIndex.updateAnnotation(annotation)) {
            for (ViewListener listener : (ArrayList<ViewListener>) delegate) {
                listener.onPageUpdated(annotation);
            }
        }
    }

    public void updateSlide(Slide slide) {
        // The entity is built before the id is read, so the _id used in the WHERE clause is the
        // one the mapper produced; the row count is not returned.
        ShelfDatabase access = ((n_2) first).b();
        String[] args = new String[1];
        SlideEntity entity = ((SlideEntityDataMapper) delegate).transformToEntity(slide);
        args[0] = entity.getSlideId();
        ContentValues values = access.slideMapper.toContentValues(entity);
        access.database.update("slides", values, "_id=?", args);
    }

    /**
     * Returns true when at least one slideshow row with that _id was changed, and false when the
     * id matched nothing.
     */
    public boolean updateSlideshow(Message2 slideshow) {
        ShelfDatabase access = ((n_2) first).b();
        String[] args = new String[1];
        SlideshowEntity entity = ((SlideshowEntityDataMapper) second).transformToEntity(slideshow);
        args[0] = entity.getSlideshowId();
        ContentValues values = access.slideshowMapper.toContentValues(entity);
        return access.database.update("slideshows", values, "_id=?", args) > 0;
    }

    @Override
    public void confirmPurge(ArrayList selectedBooks) {
        new AlertDialog.Builder(((ShelfAdapter) delegate).shelfFragment.requireContext())
                .setTitle(R.string.dialog_purge_confirm_title)
                .setMessage(R.string.dialog_purge_confirm_desc).setCancelable(false)
                .setPositiveButton(R.string.delete, new ImportDialogClickListener(this, 0, selectedBooks))
                .setNegativeButton(R.string.cancel, new ShelfDialogConfirmListener(1, this)).show();
    }

    /** The last time stamp given to a new annotation id (newAnnotationId). */
    private static long lastIdTime;

    /**
     * A new local annotation id: the book id followed by the current millisecond, e.g. book "p" at
     * 1234 ms gives "p1234". A millisecond that already gave an id is not used twice (the next free
     * one is): the annotations table replaces a row whose id comes again.
     */
    public static synchronized String newAnnotationId(String bookId) {
        // Example: two calls within millisecond 1234 give 1234 and then max(1234, 1235) = 1235. If
        // the clock runs backwards, the ids still keep increasing.
        lastIdTime = Math.max(System.currentTimeMillis(), lastIdTime + 1);
        return bookId + lastIdTime;
    }

    /**
     * The id is a new one of the book (newAnnotationId). The author is always overwritten from
     * second.
     */
    public void insertAnnotation(Annotation annotation) {
        Objects.toString(annotation);
        annotation.id = newAnnotationId(annotation.book);
        annotation.author = (String) second;
        // The listeners are notified after the store insert, with the annotation already carrying
        // its new id and author.
        AppContainer.cacheIndex.insertAnnotation(annotation);
        for (ViewListener listener : (ArrayList<ViewListener>) delegate) {
            listener.onPageLoaded(annotation);
        }
    }

    public void submitForm() {
        ((ShelfAdapter) delegate).confirmDownload((BookViewHolder) first, (Book) second);
    }

    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 7:
                onLoadComplete((Boolean) result);
                return;
            default: {
                HashMap loadedBooks = (HashMap) result;
                loadedBooks.toString();
                // Only guids present in the result map are touched, and a book is saved only when
                // its flag is true; a false flag leaves the stored book as it is.
                for (String guid : (ArrayList<String>) first) {
                    if (loadedBooks.containsKey(guid)) {
                        SyncedBook book = AppContainer.readerPrefs.loadUserBook(guid, (String) second);
                        if ((Boolean) loadedBooks.get(guid)) {
                            book.locked = true;
                            AppContainer.readerPrefs.saveUserBook(book);
                        }
                    }
                }
                ((CountDownLatch) delegate).countDown();
                return;
            }
        }
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so false means the slide row was not written.
     */
    public boolean insertSlide(Slide slide) {
        ShelfDatabase access = ((n_2) first).b();
        SlideEntity entity = ((SlideEntityDataMapper) delegate).transformToEntity(slide);
        ContentValues values = access.slideMapper.toContentValues(entity);
        return access.database.insert("slides", null, values) != -1L;
    }

    public void persistAnnotation(Annotation annotation) {
        Objects.toString(annotation);
        // The deleted flag is set before either store path, so the flagged row and the listeners
        // both see it.
        annotation.deleted = true;
        String remoteId = annotation.serverId;
        // Annotations known to the server are only flagged; local-only ones are removed.
        if (remoteId != null && !remoteId.isEmpty() && !annotation.serverId.equalsIgnoreCase("null")) {
            AppContainer.cacheIndex.updateAnnotation(annotation);
        } else {
            AppContainer.cacheIndex.deleteAnnotation(annotation);
        }
        // Listeners hear onPageRemoved in both cases, whether the row was flagged or removed.
        for (ViewListener listener : (ArrayList<ViewListener>) delegate) {
            listener.onPageRemoved(annotation);
        }
    }

    @Override
    public void onError(int code, String message) {
        // Kind 7 passes the error on to the listener in delegate; other kinds only release the
        // latch and drop the code and message.
        switch (kind) {
            case 7: {
                ((ResultListener) delegate).onError(code, message);
                return;
            }
            default:
                ((CountDownLatch) delegate).countDown();
                return;
        }
    }

    public void deleteSlide(Slide slide) {
        ShelfDatabase access = ((n_2) first).b();
        String[] args = {slide.slideId};
        SQLiteDatabase db = access.database;
        // The slide row is deleted first; for BLANK, ARTICLE and PAGE slides the annotations row
        // whose _id equals the slide id is deleted too.
        db.delete("slides", "_id=?", args);
        SlideType type = slide.type;
        if (type == SlideType.BLANK || type == SlideType.ARTICLE || type == SlideType.PAGE) {
            db.delete("annotations", "_id=?", new String[]{slide.slideId});
        }
    }

    /**
     * Filters listAllAnnotations, so only annotations without a slide are considered, and the
     * newest-first order is kept.
     */
    public ArrayList filterByCategory(AnnotationType category) {
        ArrayList filteredList = new ArrayList<>();
        for (Annotation annotation : (List<Annotation>) listAllAnnotations()) {
            if (annotation.type.equals(category)) {
                filteredList.add(annotation);
            }
        }
        return filteredList;
    }

    /**
     * Returns every annotation of the book and user that is not on a slide, of any type and
     * origin, newest first.
     */
    public List listAllAnnotations() {
        ShelfDispatcher store = AppContainer.cacheIndex;
        ShelfDatabase access = ((n_2) store.primary).b();
        ArrayList<AnnotationEntity> entities = new ArrayList<>();
        String[] args = {(String) first, (String) second};
        Cursor cursor = access.database.query("annotations", null,
                "book_id=? AND user_id=? COLLATE NOCASE AND (slide_id= '' OR slide_id IS NULL)", args, null, null,
                "created_at DESC");
        while (cursor.moveToNext()) {
            entities.add(access.annotationMapper.fromCursor(cursor));
        }
        cursor.close();
        return ((AnnotationEntityDataMapper) store.secondary).transform(entities);
    }

    /**
     * Like filterByCategory, but it keeps the annotations whose origin equals the given display
     * mode.
     */
    public ArrayList filterByOrigin(DisplayMode origin) {
        List allAnnotations = listAllAnnotations();
        ArrayList filteredList = new ArrayList<>();
        for (Annotation annotation : (List<Annotation>) allAnnotations) {
            if (annotation.origin.equals(origin)) {
                filteredList.add(annotation);
            }
        }
        return filteredList;
    }

    /**
     * The query fetches every slide-bound annotation of the book and user; the slide and origin
     * are then checked in memory. Example: with slideId "ab", an item on slide "AB" from
     * COMPARATOR is kept, while one from any other origin is dropped.
     */
    public ArrayList listSlideAnnotations(String slideId) {
        ShelfDispatcher store = AppContainer.cacheIndex;
        ShelfDatabase access = ((n_2) store.primary).b();
        ArrayList<AnnotationEntity> entities = new ArrayList<>();
        String[] args = {(String) first, (String) second};
        Cursor cursor = access.database.query("annotations", null,
                "book_id=? AND user_id=? COLLATE NOCASE AND (slide_id!= '' AND slide_id IS NOT NULL)", args, null,
                null, "created_at DESC");
        while (cursor.moveToNext()) {
            entities.add(access.annotationMapper.fromCursor(cursor));
        }
        cursor.close();
        List<Annotation> slidesAnnotations = ((AnnotationEntityDataMapper) store.secondary).transform(entities);
        ArrayList filteredAnnotations = new ArrayList<>();
        for (Annotation item : slidesAnnotations) {
            String itemSlideId = item.slideId;
            if (itemSlideId != null && !itemSlideId.isEmpty() && item.slideId.equalsIgnoreCase(slideId)
                    && (item.origin.equals(DisplayMode.SLIDESHOW) || item.origin.equals(DisplayMode.COMPARATOR))) {
                filteredAnnotations.add(item);
            }
        }
        return filteredAnnotations;
    }

    /**
     * Returns the annotations that are neither GRAPHICAL nor WIDGET, on slides or not, newest
     * first. In SQL a NULL annotation_type fails both != tests, so such rows are left out.
     */
    public List listFreeAnnotations() {
        ShelfDispatcher store = AppContainer.cacheIndex;
        ShelfDatabase access = ((n_2) store.primary).b();
        ArrayList<AnnotationEntity> entities = new ArrayList<>();
        String[] args = new String[4];
        String graphicalType = AnnotationEntity.Type.GRAPHICAL.name();
        String widgetType = AnnotationEntity.Type.WIDGET.name();
        args[0] = (String) first;
        args[1] = (String) second;
        args[2] = graphicalType;
        args[3] = widgetType;
        Cursor cursor = access.database.query("annotations", null,
                "book_id=? AND user_id=? COLLATE NOCASE AND annotation_type != ? AND annotation_type != ?", args,
                null, null, "created_at DESC");
        while (cursor.moveToNext()) {
            entities.add(access.annotationMapper.fromCursor(cursor));
        }
        cursor.close();
        return ((AnnotationEntityDataMapper) store.secondary).transform(entities);
    }

    /**
     * The argument order is first, second, delegate, then kind.
     */
    public AnnotationRepository(Object first, Object second, Object delegate, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.delegate = delegate;
    }

    /**
     * Here delegate comes first; callers must not confuse this order with the four-argument
     * constructor.
     */
    public AnnotationRepository(Object delegate, Object first, Object second, int kind, boolean unused) {
        this.kind = kind;
        this.delegate = delegate;
        this.first = first;
        this.second = second;
    }

    /**
     * Builds a kind-12 instance that holds the runnable in first, an empty copy-on-write list in
     * second and an empty map in delegate.
     */
    public AnnotationRepository(Runnable runnable) {
        kind = 12;
        second = new CopyOnWriteArrayList<>();
        delegate = new HashMap<>();
        first = runnable;
    }

}
