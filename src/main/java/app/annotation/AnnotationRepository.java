package app.annotation;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.LocationManager;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;

import androidx.appcompat.app.r0_2;
import androidx.emoji2.text.n_2;
import androidx.emoji2.text.q_2;
import androidx.emoji2.text.r_2;
import androidx.emoji2.text.s_2;
import androidx.emoji2.text.v_2;
import androidx.emoji2.text.y_2;
import androidx.emoji2.text.z_2;
import androidx.media3.ui.h0_2;

import animation.AnimatorCallback;

import audio.AudioFormatInfo;
import audio.AudioProcessor;
import audio.SonicProcessor;

import audiochain.AudioOutput;
import audiochain.SilenceSkippingProcessor;
import audiochain.StreamEventCallback;

import callback.ResultCallback;

import collect.ListTransforms;
import collect.MediaItemList;
import collect.RegularItemList;
import collect.ResultSink;

import cues.TimedCue;

import database.DatabaseAccess;

import datasource.DataSource;

import dialogs.PurgeListener;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import emoji.EmojiMetadata;

import events.AnnotationListener;

import extractor.BufferedExtractorInput;
import extractor.Extractor;
import extractor.ExtractorMetadata;
import extractor.ExtractorOutput;
import extractor.ExtractorProvider;
import extractor.TrackOutput;

import flatbuffer.BufferTable;

import app.reader4.FormatBuilder;
import app.reader4.MimeTypeResolver;
import format.TrackFormat;

import fr.pelnodex.pubreader.data.entity.AnnotationEntity;
import fr.pelnodex.pubreader.data.entity.SlideEntity;
import fr.pelnodex.pubreader.data.entity.SlideshowEntity;
import fr.pelnodex.pubreader.data.entity.mapper.data.AnnotationEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.SlideEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.SlideshowEntityDataMapper;

import functions.MappingFunction;

import java.io.EOFException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import locator.Repositories;

import loudness.LoudnessCallback;

import app.model.Annotation;
import app.model.AnnotationType;
import app.model.Book;
import app.model.DisplayMode;
import model.ShelfItem;
import app.model.Slide;
import app.model.SlideType;
import model.Slideshow;
import app.model.SyncedBook;

import paint.PaintApi23;
import paint.PaintUtils;

import pairs.Pair;

import parser.StreamFormatException;

import sei.SeiConsumer;

import app.shelf.BookViewHolder;
import shelf.DialogDismissListener;
import shelf.PurgeDialogListener;
import shelf.ShelfPresenter;

import source.ExtractorOutputSink;

import subtitle.TimeIndex;
import subtitle.TrackOutputFactory;
import subtitle.TrackOutputWrapper;

import text.Caption;
import text.CaptionBuilder;

import ts.TrackIds;

import util.ArraySearch;
import util.Checks;

/**
 * One object serves many roles. kind picks the behaviour of the shared callbacks, and the types
 * held in first, second and delegate depend on the constructor used. Every method casts these
 * fields, so a method called on an instance built for another role fails with ClassCastException.
 */
public final class AnnotationRepository implements ResultCallback, TimeIndex, PurgeListener, ExtractorOutput {
    public static AnnotationRepository instance;
    public static AnnotationRepository fallbackInstance;
    // Selects which role this instance plays in the shared callback methods.
    public final int kind;
    public Object first;
    public Object second;
    public Object delegate;

    public AnnotationRepository(int kind, boolean unused) {
        this.kind = kind;
    }

    /**
     * Only the first matching row is used. user_id compares case-insensitively. With no row,
     * transform receives null.
     */
    public static Annotation findSlideshowAnnotation(String bookId, String userId, String idref, String slideId) {
        AnnotationStore store = Repositories.annotations;
        DatabaseAccess access = ((n_2) store.first).b();
        String[] args = {bookId, userId, idref, AnnotationEntity.Type.GRAPHICAL.name(), slideId,
                AnnotationEntity.Origin.SLIDESHOW.name()};
        Cursor cursor = access.db.query("annotations", null,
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
        return ((AnnotationEntityDataMapper) store.second).transform(entity);
    }

    /**
     * Synchronized so concurrent first calls build only one instance. Later calls ignore their
     * arguments. This constructor stores dbHelper in first, the slideshow mapper in second and the
     * slide mapper in delegate, which the slide methods rely on.
     */
    public static synchronized AnnotationRepository getInstance(n_2 dbHelper,
            SlideshowEntityDataMapper slideshowEntityMapper, SlideEntityDataMapper slideEntityMapper) {
        if (instance == null) {
            instance = new AnnotationRepository(dbHelper, slideshowEntityMapper, slideEntityMapper, 0);
        }
        return instance;
    }

    /**
     * Throws on API 29 and above, so callers must check the level first.
     */
    public static void assertLegacyApi() {
        if (Build.VERSION.SDK_INT >= 29) {
            throw new UnsupportedClassVersionError("This function can only be used for API Level < 29.");
        }
    }

    /**
     * The caret must be collapsed and no modifier may be held. isWrapHorizontalMode decides
     * whether a caret at the span's start or at its end counts as touching. A caret strictly
     * inside always matches. Only the first matching span is deleted.
     */
    public static boolean deleteSpanAtSelection(Editable editable, KeyEvent event, boolean isWrapHorizontalMode) {
        if (!KeyEvent.metaStateHasNoModifiers(event.getMetaState())) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        // -1 means there is no selection, and the caret must not cover a range.
        if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
            z_2[] spans = editable.getSpans(selectionStart, selectionEnd, z_2.class);
            if (spans != null && spans.length > 0) {
                for (z_2 span : spans) {
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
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
     * Both an empty and a NULL slide_id mean the annotation is not tied to a slide.
     */
    public static Annotation findGraphicalAnnotation(String bookId, String userId, String idref) {
        AnnotationStore store = Repositories.annotations;
        DatabaseAccess access = ((n_2) store.first).b();
        String[] args = {bookId, userId, idref, AnnotationEntity.Type.GRAPHICAL.name()};
        Cursor cursor = access.db.query("annotations", null,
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
        return ((AnnotationEntityDataMapper) store.second).transform(entity);
    }

    /**
     * Same lookup as the slideshow one, but for comparator origin.
     */
    public static Annotation findComparatorAnnotation(String bookId, String userId, String idref, String slideId) {
        AnnotationStore store = Repositories.annotations;
        DatabaseAccess access = ((n_2) store.first).b();
        String[] args = {bookId, userId, idref, AnnotationEntity.Type.GRAPHICAL.name(), slideId,
                AnnotationEntity.Origin.COMPARATOR.name()};
        Cursor cursor = access.db.query("annotations", null,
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
        return ((AnnotationEntityDataMapper) store.second).transform(entity);
    }

    /**
     * first holds the book id and second the user id. Results come newest first.
     */
    public List listSlideshowAnnotations(String slideId) {
        AnnotationStore store = Repositories.annotations;
        DatabaseAccess access = ((n_2) store.first).b();
        ArrayList<AnnotationEntity> entities = new ArrayList<>();
        String[] args = new String[5];
        String type = AnnotationEntity.Type.GRAPHICAL.name();
        String origin = AnnotationEntity.Origin.SLIDESHOW.name();
        args[0] = (String) first;
        args[1] = (String) second;
        args[2] = type;
        args[3] = slideId;
        args[4] = origin;
        Cursor cursor = access.db.query("annotations", null,
                "book_id=? AND user_id=? COLLATE NOCASE AND annotation_type=?  AND slide_id=? AND origin=?", args, null,
                null, "created_at DESC");
        while (cursor.moveToNext()) {
            entities.add(access.annotationMapper.fromCursor(cursor));
        }
        cursor.close();
        return ((AnnotationEntityDataMapper) store.second).transform(entities);
    }

    public Slide findSlideById(String slideId) {
        DatabaseAccess access = ((n_2) first).b();
        String[] args = {slideId};
        Cursor cursor = access.db.query("slides", null, "_id=?", args, null, null, null);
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
     * Slides come in ascending position, and the slideshow id compares case-insensitively.
     */
    public List listSlidesOfSlideshow(String slideShowId) {
        DatabaseAccess access = ((n_2) first).b();
        ArrayList<SlideEntity> entities = new ArrayList<>();
        String[] args = {slideShowId};
        Cursor cursor = access.db.query("slides", null, "slideshow_id=? COLLATE NOCASE", args, null, null,
                "position ASC");
        while (cursor.moveToNext()) {
            entities.add(access.slideMapper.fromCursor(cursor));
        }
        cursor.close();
        return ((SlideEntityDataMapper) delegate).transform(entities);
    }

    /**
     * The result is computed once per rasterizer and cached in its low two bits. Later calls only
     * read the cache, and the bit with value 4 is kept untouched.
     */
    public boolean hasGlyph(CharSequence charSequence, int start, int end, y_2 rasterizer) {
        // The two low bits cache the result: 1 = no glyph, 2 = glyph present.
        if ((rasterizer.c & 3) == 0) {
            androidx.emoji2.text.d_2 glyphChecker = (androidx.emoji2.text.d_2) delegate;
            BufferTable metadata = rasterizer.c();
            int offset = metadata.offset(8);
            // An absent field reads as 0, so below API 23 such entries are always measured.
            short compatAdded = offset != 0
                    ? ((ByteBuffer) metadata.buffer).getShort(offset + metadata.position)
                    : (short) 0;
            glyphChecker.getClass();
            int sdkInt = Build.VERSION.SDK_INT;
            boolean glyphFound;
            check: {
                // From API 23 the stored value is ignored. Below 23, a value above the running SDK
                // level means no glyph, without any measuring.
                if (sdkInt >= 23 || compatAdded <= sdkInt) {
                    ThreadLocal builderCache = androidx.emoji2.text.d_2.b;
                    if (builderCache.get() == null) {
                        builderCache.set(new StringBuilder());
                    }
                    // The per-thread builder is reused to avoid allocating on every check, so it
                    // must be cleared first.
                    StringBuilder builder = (StringBuilder) builderCache.get();
                    builder.setLength(0);
                    for (; start < end; start++) {
                        builder.append(charSequence.charAt(start));
                    }
                    Paint paint = glyphChecker.a;
                    String text = builder.toString();
                    ThreadLocal rectPairs = PaintUtils.rectPairCache;
                    if (Build.VERSION.SDK_INT >= 23) {
                        glyphFound = PaintApi23.hasGlyph(paint, text);
                    } else {
                        int length = text.length();
                        // A lone whitespace character counts as present without being measured.
                        if (length != 1 || !Character.isWhitespace(text.charAt(0))) {
                            float missingWidth = paint.measureText("\udb3f\udffd");
                            float referenceWidth = paint.measureText("m");
                            float textWidth = paint.measureText(text);
                            float totalWidth = 0.0F;
                            if (textWidth == 0.0F) {
                                glyphFound = false;
                            } else {
                                // A multi code point sequence wider than two "m" widths, or not
                                // narrower than the sum of its parts, is treated as drawn
                                // piecewise. Example: with parts of 10 and 10, a width of 20 fails
                                // and a width of 12 passes.
                                if (text.codePointCount(0, text.length()) > 1) {
                                    if (textWidth > referenceWidth * 2.0F) {
                                        glyphFound = false;
                                        break check;
                                    }
                                    int next;
                                    for (int index = 0; index < length; index = next) {
                                        next = Character.charCount(text.codePointAt(index)) + index;
                                        totalWidth += paint.measureText(text, index, next);
                                    }
                                    if (textWidth >= totalWidth) {
                                        glyphFound = false;
                                        break check;
                                    }
                                }
                                // Equal width to the reference string alone is not conclusive, so
                                // the text bounds are compared as well. Identical bounds count as
                                // no glyph.
                                if (textWidth == missingWidth) {
                                    ThreadLocal pairCache = PaintUtils.rectPairCache;
                                    Pair rects = (Pair) pairCache.get();
                                    // The per-thread Rect pair is reused, so it is emptied before
                                    // each measurement.
                                    if (rects == null) {
                                        rects = new Pair(new Rect(), new Rect());
                                        pairCache.set(rects);
                                    } else {
                                        ((Rect) rects.first).setEmpty();
                                        ((Rect) rects.second).setEmpty();
                                    }
                                    Rect missingBounds = (Rect) rects.first;
                                    paint.getTextBounds("\udb3f\udffd", 0, 2, missingBounds);
                                    Rect textBounds = (Rect) rects.second;
                                    paint.getTextBounds(text, 0, length, textBounds);
                                    glyphFound = !missingBounds.equals(textBounds);
                                } else {
                                    glyphFound = true;
                                }
                            }
                        } else {
                            glyphFound = true;
                        }
                    }
                } else {
                    glyphFound = false;
                }
            }
            int flags = rasterizer.c & 4;
            rasterizer.c = glyphFound ? flags | 2 : flags | 1;
        }
        return (rasterizer.c & 3) == 2;
    }

    /**
     * Each call replaces delegate with a new input starting at position. Once an extractor has
     * been chosen, the call stops here and does not sniff again.
     */
    public void initExtractor(DataSource dataSource, Uri uri, Map responseHeaders, long position, long length,
            ExtractorOutputSink output) {
        try {
            BufferedExtractorInput input = new BufferedExtractorInput(dataSource, position, length);
            delegate = input;
            if (second != null) {
                return;
            }
            Extractor[] extractors = ((ExtractorProvider) first).createExtractors(uri, responseHeaders);
            ResultSink failureDetails = MediaItemList.builderWithExpectedSize(extractors.length);
            // With exactly one extractor there is no sniffing. Otherwise the first extractor to
            // accept the input wins.
            if (extractors.length != 1) {
                for (Extractor extractor : extractors) {
                    try {
                        if (false) {
                            throw (EOFException) null;
                        }
                        if (extractor.sniff(input)) {
                            second = extractor;
                            break;
                        }
                        failureDetails.addAll(extractor.getSniffFailureDetails());
                    } catch (EOFException e) {
                        // The input ended while sniffing; try the next extractor.
                    } finally {
                        // Every sniff attempt must leave the input at position unless an extractor
                        // was chosen. Resetting the peek position lets the next extractor sniff
                        // from the same bytes.
                        Checks.checkState(second != null || input.position == position);
                        input.peekBufferPosition = 0;
                    }
                }
                // When no extractor accepted the input, this throws StreamFormatException naming
                // every extractor tried.
                if (second == null) {
                    r_2 joiner = new r_2(", ");
                    Iterator names = ListTransforms.transform(MediaItemList.asList(extractors), new MappingFunction(29))
                            .iterator();
                    StringBuilder builder = new StringBuilder();
                    joiner.a(builder, names);
                    String message = "None of the available extractors (" + builder.toString()
                            + ") could read the stream.";
                    uri.getClass();
                    RegularItemList details = failureDetails.build();
                    StreamFormatException exception = new StreamFormatException(message, null, false, 1);
                    MediaItemList.verify(details);
                    throw exception;
                }
            } else {
                second = extractors[0];
            }
            ((Extractor) second).init(output);
        } catch (Throwable undeclared$) {
            // Checked exceptions leave unchanged through the unchecked rethrow below.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * result must not be null, since getClass throws otherwise. The result is always forwarded to
     * delegate, even after a true result has marked the book unsynced.
     */
    public void onLoadComplete(Boolean result) {
        result.getClass();
        if (result) {
            SyncedBook book = (SyncedBook) second;
            book.synced = false;
            Repositories.books.saveBook(book);
        }
        ((ResultCallback) delegate).onSuccess(result);
    }

    /**
     * Runs the matcher over [start, end) and hands each match to callback.j. It stops at end,
     * after maxEmojiCount reported matches, or once callback.j returns false. A match is reported
     * only when processAll is set or hasGlyph finds no glyph for it. The return value is always
     * callback.f().
     */
    public Object processEmojiSequence(CharSequence charSequence, int start, int end, int maxEmojiCount,
            boolean processAll, q_2 callback) {
        s_2 stateMachine = new s_2((v_2) ((EmojiMetadata) second).root);
        int codePoint = Character.codePointAt(charSequence, start);
        int emojiCount = 0;
        boolean keepGoing = true;
        int current = start;
        while (current < end && emojiCount < maxEmojiCount && keepGoing) {
            SparseArray children = stateMachine.c.a;
            v_2 node;
            if (children == null) {
                node = null;
            } else {
                node = (v_2) children.get(codePoint);
            }
            // 1 = reset, 2 = consume the code point, 3 = emit the matched emoji
            int action;
            if (stateMachine.a != 2) {
                if (node == null) {
                    stateMachine.a();
                    action = 1;
                } else {
                    stateMachine.a = 2;
                    stateMachine.c = node;
                    stateMachine.f = 1;
                    action = 2;
                }
            } else if (node != null) {
                stateMachine.c = node;
                stateMachine.f++;
                action = 2;
            } else if (codePoint == 65038) {
                stateMachine.a();
                action = 1;
            } else if (codePoint != 65039) {
                v_2 currentNode = stateMachine.c;
                if (currentNode.b != null) {
                    // A match of a single code point is reported only when stateMachine.b() holds;
                    // longer matches only need a b on the node.
                    if (stateMachine.f == 1) {
                        if (!stateMachine.b()) {
                            stateMachine.a();
                            action = 1;
                        } else {
                            stateMachine.d = stateMachine.c;
                            stateMachine.a();
                            action = 3;
                        }
                    } else {
                        stateMachine.d = currentNode;
                        stateMachine.a();
                        action = 3;
                    }
                } else {
                    stateMachine.a();
                    action = 1;
                }
            } else {
                action = 2;
            }
            stateMachine.e = codePoint;
            if (action != 1) {
                if (action == 2) {
                    current = Character.charCount(codePoint) + current;
                    if (current < end) {
                        codePoint = Character.codePointAt(charSequence, current);
                    }
                    continue;
                }
                if (action != 3) {
                    continue;
                }
                // After action 3, current is not advanced, so the code point that ended the match
                // is tried again from the root on the next pass.
                if (processAll || !hasGlyph(charSequence, start, current, stateMachine.d.b)) {
                    keepGoing = callback.j(charSequence, start, current, stateMachine.d.b);
                    emojiCount++;
                }
            } else {
                // A reset advances one code point past start, not past current, so a failed
                // partial match restarts one code point after where it began.
                current = Character.charCount(Character.codePointAt(charSequence, start)) + start;
                if (current < end) {
                    codePoint = Character.codePointAt(charSequence, current);
                }
            }
            start = current;
        }
        // A match still open at the end of the text gets the same checks as one closed inside the
        // loop, including the count and keepGoing limits.
        if (stateMachine.a == 2 && stateMachine.c.b != null && (stateMachine.f > 1 || stateMachine.b())
                && emojiCount < maxEmojiCount && keepGoing
                && (processAll || !hasGlyph(charSequence, start, current, stateMachine.c.b))) {
            callback.j(charSequence, start, current, stateMachine.c.b);
        }
        return callback.f();
    }

    /**
     * Only a codec still in the set is removed from the controller, so repeated calls are no-ops.
     * The controller may be null.
     */
    public void release(MediaCodec mediaCodec) {
        if (((HashSet) first).remove(mediaCodec)) {
            LoudnessCodecController controller = (LoudnessCodecController) delegate;
            if (controller != null) {
                controller.removeMediaCodec(mediaCodec);
            }
        }
    }

    /**
     * A null or empty id means a new annotation, and its id is assigned on insert. Listeners hear
     * about an update only when the store reports one.
     */
    public void saveAnnotation(Annotation annotation) {
        Objects.toString(annotation);
        if (TextUtils.isEmpty(annotation.id)) {
            insertAnnotation(annotation);
        } else if (Repositories.annotations.update(annotation)) {
            for (AnnotationListener listener : (ArrayList<AnnotationListener>) delegate) {
                listener.onAnnotationUpdated(annotation);
            }
        }
    }

    public void updateSlide(Slide slide) {
        DatabaseAccess access = ((n_2) first).b();
        String[] args = new String[1];
        SlideEntity entity = ((SlideEntityDataMapper) delegate).transformToEntity(slide);
        args[0] = entity.getSlideId();
        ContentValues values = access.slideMapper.toContentValues(entity);
        access.db.update("slides", values, "_id=?", args);
    }

    /**
     * Returns true only when at least one row changed.
     */
    public boolean updateSlideshow(Slideshow slideshow) {
        DatabaseAccess access = ((n_2) first).b();
        String[] args = new String[1];
        SlideshowEntity entity = ((SlideshowEntityDataMapper) second).transformToEntity(slideshow);
        args[0] = entity.getSlideshowId();
        ContentValues values = access.slideshowMapper.toContentValues(entity);
        return access.db.update("slideshows", values, "_id=?", args) > 0;
    }

    @Override
    public int timeToIndex(long timeUs) {
        long[] times = (long[]) delegate;
        int index = ArraySearch.searchCeil(times, timeUs, false);
        // A search result past the last time maps to -1.
        return index >= times.length ? -1 : index;
    }

    @Override
    public void flush() {
        ((ExtractorOutput) first).flush();
    }

    @Override
    public long getTimeAt(int index) {
        // The index must lie in [0, size()).
        Checks.checkArgument(index >= 0);
        long[] times = (long[]) delegate;
        Checks.checkArgument(index < times.length);
        return times[index];
    }

    @Override
    public void confirmPurge(ArrayList selectedBooks) {
        // The dialog cannot be cancelled, so the user must pick one of the two buttons.
        new AlertDialog.Builder(((ShelfPresenter) delegate).fragment.requireHostContext())
                .setTitle(R.string.dialog_purge_confirm_title)
                .setMessage(R.string.dialog_purge_confirm_desc).setCancelable(false)
                .setPositiveButton(R.string.delete, new PurgeDialogListener(this, 0, selectedBooks))
                .setNegativeButton(R.string.cancel, new DialogDismissListener(1, this)).show();
    }

    /**
     * A cue is active when start <= timeUs < end, so the end is exclusive. Example: a cue spanning
     * 1,000,000 to 2,000,000 µs shows at 1,000,000 but not at 2,000,000.
     */
    @Override
    public List getCuesAt(long timeUs) {
        ArrayList cues = new ArrayList<>();
        ArrayList unpositionedCues = new ArrayList<>();
        List timedCues = (List) first;
        long[] times = (long[]) second;
        for (int cueIndex = 0; cueIndex < timedCues.size(); cueIndex++) {
            int timeIndex = cueIndex * 2;
            if (times[timeIndex] <= timeUs && timeUs < times[timeIndex + 1]) {
                TimedCue timedCue = (TimedCue) timedCues.get(cueIndex);
                Caption caption = timedCue.caption;
                // This value is -Float.MAX_VALUE and marks a caption with no line set.
                if (caption.line == -3.4028235E38F) {
                    unpositionedCues.add(timedCue);
                } else {
                    cues.add(caption);
                }
            }
        }
        Collections.sort(unpositionedCues, new h0_2(3));
        // Cues without a line position are stacked from the bottom in start order.
        for (int index = 0; index < unpositionedCues.size(); index++) {
            CaptionBuilder builder = ((TimedCue) unpositionedCues.get(index)).caption.buildUpon();
            // Example: three such cues get lines -1, -2 and -3 with lineType 1.
            builder.line = -1 - index;
            builder.lineType = 1;
            cues.add(builder.build());
        }
        return cues;
    }

    @Override
    public int size() {
        // This counts sorted times, which is twice the number of cues.
        return ((long[]) delegate).length;
    }

    /**
     * The id is idPrefix followed by the current millisecond, so two inserts with the same prefix
     * in the same millisecond get the same id. Example: prefix "p" at 1234 ms gives "p1234".
     * userId is always overwritten from second.
     */
    public void insertAnnotation(Annotation annotation) {
        Objects.toString(annotation);
        annotation.id = annotation.idPrefix + System.currentTimeMillis();
        annotation.userId = (String) second;
        Repositories.annotations.insert(annotation);
        for (AnnotationListener listener : (ArrayList<AnnotationListener>) delegate) {
            listener.onAnnotationAdded(annotation);
        }
    }

    @Override
    public void submitForm() {
        ((ShelfPresenter) delegate).handleAction((BookViewHolder) first, (ShelfItem) second);
    }

    /**
     * For kinds other than 7, result maps guid to Boolean. Only guids listed in first and mapped
     * to true become synced, and false leaves a book as it is. The latch is counted down once
     * whatever the outcome.
     */
    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 7:
                onLoadComplete((Boolean) result);
                return;
            default: {
                HashMap loadedBooks = (HashMap) result;
                loadedBooks.toString();
                for (String guid : (ArrayList<String>) first) {
                    if (loadedBooks.containsKey(guid)) {
                        SyncedBook book = Repositories.books.findBook(guid, (String) second);
                        if ((Boolean) loadedBooks.get(guid)) {
                            book.synced = true;
                            Repositories.books.saveBook(book);
                        }
                    }
                }
                ((CountDownLatch) delegate).countDown();
                return;
            }
        }
    }

    public void addColorAnimator(int[] colors, ValueAnimator anim) {
        Entry entry = new Entry(colors, anim);
        anim.addListener((AnimatorCallback) delegate);
        ((ArrayList) first).add(entry);
    }

    /**
     * A type 3 track is wrapped once per id and cached, so repeated calls return the same wrapper.
     * Other types pass straight through.
     */
    @Override
    public TrackOutput getTrackOutput(int id, int type) {
        ExtractorOutput output = (ExtractorOutput) first;
        if (type != 3) {
            return output.getTrackOutput(id, type);
        }
        SparseArray wrappers = (SparseArray) delegate;
        TrackOutputWrapper existing = (TrackOutputWrapper) wrappers.get(id);
        if (existing != null) {
            return existing;
        }
        TrackOutputWrapper wrapper = new TrackOutputWrapper(output.getTrackOutput(id, type),
                (TrackOutputFactory) second);
        wrappers.put(id, wrapper);
        return wrapper;
    }

    public boolean insertSlide(Slide slide) {
        DatabaseAccess access = ((n_2) first).b();
        SlideEntity entity = ((SlideEntityDataMapper) delegate).transformToEntity(slide);
        ContentValues values = access.slideMapper.toContentValues(entity);
        // insert returns -1 on failure.
        return access.db.insert("slides", null, values) != -1L;
    }

    /**
     * Fills second in place, one track per format in list order, each under a freshly generated
     * id. Only the two CEA MIME types are accepted, and any other fails the condition check.
     */
    public void createCaptionTracks(ExtractorOutput output, TrackIds idGenerator) {
        TrackOutput[] trackOutputs = (TrackOutput[]) second;
        for (int index = 0; index < trackOutputs.length; index++) {
            idGenerator.generateNewId();
            idGenerator.checkInitialized();
            TrackOutput trackOutput = output.getTrackOutput(idGenerator.trackId, 3);
            TrackFormat format = (TrackFormat) ((List) first).get(index);
            String mimeType = format.sampleMimeType;
            boolean isClosedCaption = "application/cea-608".equals(mimeType)
                    || "application/cea-708".equals(mimeType);
            Checks.checkCondition("Invalid closed caption MIME type provided: " + mimeType, isClosedCaption);
            String formatId = format.id;
            // A format without an id takes the generator's formatId.
            if (formatId == null) {
                idGenerator.checkInitialized();
                formatId = (String) idGenerator.formatId;
            }
            FormatBuilder formatBuilder = new FormatBuilder();
            formatBuilder.id = formatId;
            formatBuilder.sampleMimeType = MimeTypeResolver.normalize(mimeType);
            formatBuilder.selectionFlags = format.selectionFlags;
            formatBuilder.language = format.language;
            formatBuilder.accessibilityChannel = format.accessibilityChannel;
            formatBuilder.initializationData = format.initializationData;
            trackOutput.setFormat(new TrackFormat(formatBuilder));
            trackOutputs[index] = trackOutput;
        }
    }

    public void persistAnnotation(Annotation annotation) {
        Objects.toString(annotation);
        annotation.deleted = true;
        String remoteId = annotation.remoteId;
        // Annotations known to the server are only flagged; local-only ones are removed.
        if (remoteId != null && !remoteId.isEmpty() && !annotation.remoteId.equalsIgnoreCase("null")) {
            Repositories.annotations.update(annotation);
        } else {
            Repositories.annotations.remove(annotation);
        }
        for (AnnotationListener listener : (ArrayList<AnnotationListener>) delegate) {
            listener.onAnnotationRemoved(annotation);
        }
    }

    @Override
    public void sendMetadata(ExtractorMetadata metadata) {
        ((ExtractorOutput) first).sendMetadata(metadata);
    }

    @Override
    public void onError(int code, String message) {
        switch (kind) {
            case 7: {
                String identifier = ((Book) first).identifier;
                ((ResultCallback) delegate).onError(code, message);
                return;
            }
            default:
                ((CountDownLatch) delegate).countDown();
                return;
        }
    }

    public void deleteSlide(Slide slide) {
        DatabaseAccess access = ((n_2) first).b();
        String[] args = {slide.id};
        SQLiteDatabase db = access.db;
        db.delete("slides", "_id=?", args);
        SlideType type = slide.type;
        // The slide row is always deleted. The second delete runs only for these three types.
        if (type == SlideType.BLANK || type == SlideType.ARTICLE || type == SlideType.PAGE) {
            db.delete("annotations", "_id=?", new String[]{slide.id});
        }
    }

    public ArrayList filterByCategory(AnnotationType category) {
        ArrayList filteredList = new ArrayList<>();
        for (Annotation annotation : (List<Annotation>) listAllAnnotations()) {
            if (annotation.category.equals(category)) {
                filteredList.add(annotation);
            }
        }
        return filteredList;
    }

    public List listAllAnnotations() {
        AnnotationStore store = Repositories.annotations;
        DatabaseAccess access = ((n_2) store.first).b();
        ArrayList<AnnotationEntity> entities = new ArrayList<>();
        String[] args = {(String) first, (String) second};
        Cursor cursor = access.db.query("annotations", null,
                "book_id=? AND user_id=? COLLATE NOCASE AND (slide_id= '' OR slide_id IS NULL)", args, null, null,
                "created_at DESC");
        while (cursor.moveToNext()) {
            entities.add(access.annotationMapper.fromCursor(cursor));
        }
        cursor.close();
        return ((AnnotationEntityDataMapper) store.second).transform(entities);
    }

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
     * SQL keeps only rows that have some slide. The slide id, compared ignoring case, and the
     * origin are then filtered in memory.
     */
    public ArrayList listSlideAnnotations(String slideId) {
        AnnotationStore store = Repositories.annotations;
        DatabaseAccess access = ((n_2) store.first).b();
        ArrayList<AnnotationEntity> entities = new ArrayList<>();
        String[] args = {(String) first, (String) second};
        Cursor cursor = access.db.query("annotations", null,
                "book_id=? AND user_id=? COLLATE NOCASE AND (slide_id!= '' AND slide_id IS NOT NULL)", args, null,
                null, "created_at DESC");
        while (cursor.moveToNext()) {
            entities.add(access.annotationMapper.fromCursor(cursor));
        }
        cursor.close();
        List<Annotation> slidesAnnotations = ((AnnotationEntityDataMapper) store.second).transform(entities);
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
     * Rows whose annotation_type is NULL never satisfy "!=" in SQL, so they are left out too.
     */
    public List listFreeAnnotations() {
        AnnotationStore store = Repositories.annotations;
        DatabaseAccess access = ((n_2) store.first).b();
        ArrayList<AnnotationEntity> entities = new ArrayList<>();
        String[] args = new String[4];
        String graphicalType = AnnotationEntity.Type.GRAPHICAL.name();
        String widgetType = AnnotationEntity.Type.WIDGET.name();
        args[0] = (String) first;
        args[1] = (String) second;
        args[2] = graphicalType;
        args[3] = widgetType;
        Cursor cursor = access.db.query("annotations", null,
                "book_id=? AND user_id=? COLLATE NOCASE AND annotation_type != ? AND annotation_type != ?", args,
                null, null, "created_at DESC");
        while (cursor.moveToNext()) {
            entities.add(access.annotationMapper.fromCursor(cursor));
        }
        cursor.close();
        return ((AnnotationEntityDataMapper) store.second).transform(entities);
    }

    /**
     * Returns -1 until initExtractor has created an input.
     */
    public long getPlaybackPosition() {
        BufferedExtractorInput input = (BufferedExtractorInput) delegate;
        return input != null ? input.position : -1L;
    }

    public AnnotationRepository(Object first, Object second, Object delegate, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.delegate = delegate;
    }

    /**
     * Same fields as the constructor above, but taking delegate first.
     */
    public AnnotationRepository(Object delegate, Object first, Object second, int kind, boolean unused) {
        this.kind = kind;
        this.delegate = delegate;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 16 holds a codec set and the default loudness callback. Every other kind holds an
     * animator entry list and an AnimatorCallback bound to this.
     */
    public AnnotationRepository(int kind) {
        this.kind = kind;
        switch (kind) {
            case 16: {
                LoudnessCallback callback = LoudnessCallback.defaultInstance;
                first = new HashSet<>();
                second = callback;
                return;
            }
            default:
                first = new ArrayList<>();
                second = null;
                delegate = new AnimatorCallback(2, this);
                return;
        }
    }

    /**
     * second keeps the per-cue pairs in cue order, while delegate holds a sorted copy for
     * searching. Example: cues [0,5] and [2,3] give second {0,5,2,3} and delegate {0,2,3,5}.
     */
    public AnnotationRepository(ArrayList timedCues) {
        kind = 8;
        first = Collections.unmodifiableList(new ArrayList<>(timedCues));
        second = new long[timedCues.size() * 2];
        // Start and end times are stored in pairs, one pair per cue.
        for (int index = 0; index < timedCues.size(); index++) {
            TimedCue timedCue = (TimedCue) timedCues.get(index);
            int timeIndex = index * 2;
            long[] times = (long[]) second;
            times[timeIndex] = timedCue.startTimeUs;
            times[timeIndex + 1] = timedCue.endTimeUs;
        }
        long[] times = (long[]) second;
        long[] sortedTimes = Arrays.copyOf(times, times.length);
        delegate = sortedTimes;
        Arrays.sort(sortedTimes);
    }

    /**
     * One output slot per format, filled later by createCaptionTracks.
     */
    public AnnotationRepository(List formats) {
        kind = 11;
        first = formats;
        second = new TrackOutput[formats.size()];
        delegate = new androidx.appcompat.widget.v_2(new SeiConsumer(1, this));
    }

    public AnnotationRepository(ExtractorOutput output, TrackOutputFactory factory) {
        kind = 18;
        first = output;
        second = factory;
        delegate = new SparseArray<>();
    }

    public AnnotationRepository(ExtractorProvider provider) {
        kind = 17;
        first = provider;
    }

    public AnnotationRepository(Runnable runnable) {
        kind = 12;
        second = new CopyOnWriteArrayList<>();
        delegate = new HashMap<>();
        first = runnable;
    }

    public AnnotationRepository(Context context, LocationManager locationManager) {
        kind = 3;
        delegate = new r0_2();
        first = context;
        second = locationManager;
    }

    /**
     * second and delegate must be set before the loop, because processEmojiSequence reads them.
     * Each sequence is matched with a limit of one and processAll set, so no glyph checks run
     * here.
     */
    public AnnotationRepository(EmojiMetadata metadata, Entry spanFactory, androidx.emoji2.text.d_2 glyphChecker,
            Set codePointSets) {
        kind = 5;
        first = spanFactory;
        second = metadata;
        delegate = glyphChecker;
        if (!codePointSets.isEmpty()) {
            for (int[] codePoints : (Set<int[]>) codePointSets) {
                String sequence = new String(codePoints, 0, codePoints.length);
                r_2 lookup = new r_2(sequence, 0);
                processEmojiSequence(sequence, 0, sequence.length(), 1, true, lookup);
            }
        }
    }

    /**
     * The supplied processors come first, followed by silence skipping and then sonic, giving
     * processors.length + 2 entries. Sonic starts at unit speed and pitch with no formats set.
     */
    public AnnotationRepository(AudioProcessor[] processors) {
        kind = 14;
        SilenceSkippingProcessor silenceSkipping = new SilenceSkippingProcessor();
        SonicProcessor sonic = new SonicProcessor();
        sonic.speed = 1.0F;
        sonic.pitch = 1.0F;
        AudioFormatInfo notSet = AudioFormatInfo.NOT_SET;
        sonic.pendingInputFormat = notSet;
        sonic.pendingOutputFormat = notSet;
        sonic.inputFormat = notSet;
        sonic.outputFormat = notSet;
        ByteBuffer emptyBuffer = AudioProcessor.EMPTY_BUFFER;
        sonic.buffer = emptyBuffer;
        sonic.shortBuffer = emptyBuffer.asShortBuffer();
        sonic.outputBuffer = emptyBuffer;
        sonic.pendingOutputSampleRate = -1;
        AudioProcessor[] chain = new AudioProcessor[processors.length + 2];
        first = chain;
        System.arraycopy(processors, 0, chain, 0, processors.length);
        second = silenceSkipping;
        delegate = sonic;
        chain[processors.length] = silenceSkipping;
        chain[processors.length + 1] = sonic;
    }

    /**
     * Must be created on a thread that has a Looper, because the handler binds to
     * Looper.myLooper().
     */
    public AnnotationRepository(AudioOutput output) {
        kind = 15;
        delegate = output;
        first = new Handler(Looper.myLooper());
        second = new StreamEventCallback(this);
    }

    /**
     * The unchecked generic cast lets any Throwable, checked ones included, be thrown without a
     * throws clause. The return type only allows callers to write "throw rethrow$(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
