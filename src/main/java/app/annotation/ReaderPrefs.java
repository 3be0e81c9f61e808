package app.annotation;

import app.reader4.MimeTypeResolver;
import app.reader4.FormatBuilder;
import app.reader4.PlayerSession;

import android.animation.Animator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.view.View;
import android.view.animation.Animation;

import androidx.core.widget.k_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.y_2;
import androidx.viewpager.widget.ViewPager;

import app.download.AppContainer;

import net.dortavo.SegmentHeader;
import net.dortavo.SegmentSource;
import net.dortavo.ResponseHandler;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.f_2;
import com.google.gson.internal.i_2;
import com.google.gson.internal.o_2;
import com.google.gson.internal.p_2;
import com.google.gson.internal.q_2;
import com.google.gson.internal.r_2;

import app.mediautil.Checks;
import app.mediautil.DataSpec;

import app.extractor.ts.PageIndex;

import app.sync.SyncCompletion;
import app.sync.SlideshowAnnotationLoader;

import androidx.emoji2.text.n_2;

import app.callbacks.ResultListener;
import app.callbacks2.ClickCallback;

import app.view.ContentInfoCompat;
import app.view.InsetsCompat;
import app.view.ReaderTouchListener;

import app.sync.SlideshowSync;

import app.api.ApiClient;
import app.sync.SlideshowCallback;

import app.model.Slide;
import app.model.Message2;

import fr.pelnodex.pubreader.data.entity.BookEntity;
import fr.pelnodex.pubreader.data.entity.SlideshowEntityWeb;
import fr.pelnodex.pubreader.data.entity.SlideshowSlideOrderWeb;
import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.data.entity.mapper.data.UserBookEntityDataMapper;

import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.collect.MediaItemList;
import app.collect.EmptyTrackGroups;

import app.storage.ShelfDatabase;
import app.model.SyncedBook;

import retrofit.mime.TypedString;

import app.extractor.SampleQueue;
import app.extractor.Extractor;
import app.extractor.SampleWriter;

/**
 * One object plays several unrelated roles, chosen by variant. Each constructor stores
 * role-specific state in primary and secondary, and each method casts them back to the types its
 * role expects. Calling a method on an instance built for another role fails with
 * ClassCastException.
 */
public final class ReaderPrefs implements k_2, ResultListener, ObjectConstructor, ClickCallback, ReaderTouchListener {
    public static ReaderPrefs instance;
    // Selects which of the roles below this instance serves
    public final int variant;
    public Object primary;
    public Object secondary;

    public ReaderPrefs(int variant) {
        this.variant = variant;
    }

    /**
     * Creates the shared instance on the first call, with the helper in primary and the mapper in
     * secondary. Later calls return that same instance and ignore their arguments.
     */
    public static synchronized ReaderPrefs getInstance(n_2 databaseHelper, UserBookEntityDataMapper userBookEntityDataMapper) {
        ReaderPrefs readerPrefs;

        synchronized (ReaderPrefs.class) {
            if (instance == null) {
                instance = new ReaderPrefs(databaseHelper, 0, userBookEntityDataMapper);
            }
            readerPrefs = instance;
        }

        return readerPrefs;
    }


    /**
     * Acts as a line reader that appends each byte as a char to the buffer in primary. On a
     * newline, the finished line, without the newline, goes to the handler in secondary. A fresh
     * buffer then starts and the method returns, leaving later bytes for the next call. A line
     * split across calls stays buffered. Multi-byte characters are not decoded.
     */
    @Override
    public void onResult(SegmentSource segmentSource, SegmentHeader segmentHeader) {
        while (segmentHeader.remaining > 0) {
            byte b = segmentHeader.read(1).get();
            segmentHeader.remaining--;

            if (b == '\n') {
                ((ResponseHandler) this.secondary).onLine(((StringBuilder) this.primary).toString());
                this.primary = new StringBuilder();
                return;
            }

            ((StringBuilder) this.primary).append((char) b);
        }
    }



    public void processHeader(long pesTimeUs, DataSpec data) {
        // Needs 9 bytes: two ints and one unsigned byte. Shorter data is left unread, while longer
        // data has those 9 bytes consumed whether or not they match.
        if (data.bytesLeft() < 9) {
            return;
        }

        int prefix = data.readInt();
        int streamIdPrefix = data.readInt();
        int streamId = data.readUnsignedByte();

        // Only data carrying the expected identifiers is forwarded to the outputs
        if (prefix == 434 && streamIdPrefix == 1195456820 && streamId == 3) {
            SampleWriter.consume(pesTimeUs, data, ((SampleQueue[]) this.secondary));
        }
    }



    /**
     * Gives the pager the insets first and returns them untouched if consumed. Otherwise every
     * child receives the pager's result, and each side keeps the smallest value seen. With no
     * children, the result equals the pager's own insets. The Rect in primary is reused on every
     * call.
     */
    @Override
    public InsetsCompat applyInsets(View view, InsetsCompat insetsCompat) {
        InsetsCompat windowInsets = ContentInfoCompat.onApplyWindowInsets(view, insetsCompat);

        if (windowInsets.impl.isConsumed()) {
            return windowInsets;
        }

        Rect insets = (Rect) this.primary;
        insets.left = windowInsets.getSystemWindowInsetLeft();
        insets.top = windowInsets.getSystemWindowInsetTop();
        insets.right = windowInsets.getSystemWindowInsetRight();
        insets.bottom = windowInsets.getSystemWindowInsetBottom();

        ViewPager viewPager = (ViewPager) this.secondary;
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            InsetsCompat childInsets = ContentInfoCompat.dispatchApplyWindowInsets(viewPager.getChildAt(i), windowInsets);
            insets.left = Math.min(childInsets.getSystemWindowInsetLeft(), insets.left);
            insets.top = Math.min(childInsets.getSystemWindowInsetTop(), insets.top);
            insets.right = Math.min(childInsets.getSystemWindowInsetRight(), insets.right);
            insets.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), insets.bottom);
        }

        return windowInsets.replaceSystemWindowInsets(insets.left, insets.top, insets.right, insets.bottom);
    }


    /**
     * Creates one caption track per session, so session i fills slot i of the array in secondary.
     * A new id is generated before each track is opened. Only CEA-608 and CEA-708 MIME types pass
     * the check.
     */
    public void setupCaptionTracks(Extractor extractor, PageIndex pageIndex) {
        for (int i = 0; i < ((SampleQueue[]) this.secondary).length; i++) {

            pageIndex.generateNewId();
            pageIndex.ensureInitialized();

            SampleQueue sampleQueue = extractor.track(pageIndex.trackId, 3);
            PlayerSession session = ((List<PlayerSession>) this.primary).get(i);

            String mimeType = session.sampleMimeType;
            boolean isValidCaption = "application/cea-608".equals(mimeType) || "application/cea-708".equals(mimeType);
            Checks.check("Invalid closed caption MIME type provided: " + mimeType, isValidCaption);

            FormatBuilder formatBuilder = new FormatBuilder();
            pageIndex.ensureInitialized();
            formatBuilder.id = (String) pageIndex.formatId;
            formatBuilder.sampleMimeType = MimeTypeResolver.resolve(mimeType);
            formatBuilder.selectionFlags = session.selectionFlags;
            formatBuilder.language = session.language;
            formatBuilder.accessibilityChannel = session.accessibilityChannel;
            formatBuilder.initializationData = session.initializationData;

            sampleQueue.format(new PlayerSession(formatBuilder));

            ((SampleQueue[]) this.secondary)[i] = sampleQueue;
        }
    }

    /**
     * Only the first matching row is used; when none match, null goes to the mapper. The WHERE
     * clause tests users_books columns, so books with no user row never match despite the outer
     * join. The cursor is closed on both paths.
     */
    public SyncedBook findBookByEanAndUser(String bookEan, String userId) {
        ShelfDatabase database = ((n_2) primary).b();

        String selection = "users_books.book_source_ean=? AND users_books.user_id=?";
        String[] selectionArgs = {bookEan, userId};
        String[] projection = null;

        String query = "books LEFT OUTER JOIN users_books ON books.book_id=users_books.book_id";
        Cursor cursor = database.database.query(query, projection, selection, selectionArgs, null, null, null);

        UserBookEntity userBook = null;
        if (cursor.getCount() == 0) {
            cursor.close();

        } else {
            cursor.moveToFirst();
            userBook = database.userBookMapper.fromCursor(cursor);

            ArrayList<BookEntity.Metadata> metadatas = database.getBookMetadatas(userBook.getBookId());
            for (BookEntity.Metadata meta : metadatas) {
                userBook.addMetadata(meta.getKey(), meta.getValue());
            }

            cursor.close();
        }

        return  ((UserBookEntityDataMapper) secondary).transform(userBook);
    }


    public SyncedBook loadUserBook(String bookEan, String userId) {
        ShelfDatabase shelf = ((n_2) primary).b();
        UserBookEntity yUserBookEntity = shelf.findUserBook(bookEan, userId);
        return ((UserBookEntityDataMapper) secondary).transform(yUserBookEntity);
    }

    public List loadUserBooks(String bookEan) {
        ArrayList<UserBookEntity> enty = ((n_2) this.primary).b().findUserBooks(bookEan);
        return ((UserBookEntityDataMapper) this.secondary).transform(enty);
    }

    /**
     * Maps every row for the book id, each with its metadata; the list is empty when nothing
     * matches.
     */
    public List loadUserBooksById(String bookId) {
        ShelfDatabase pri = ((n_2) this.primary).b();
        ArrayList arrayList = new ArrayList<>();
        String str = "books LEFT OUTER JOIN users_books ON books.book_id=users_books.book_id";
        String[] selectionArgs = {bookId};

        Cursor cursor = pri.database.query(str, null, "users_books.book_id=?", selectionArgs, null, null, null);

        while (cursor.moveToNext()) {
            UserBookEntity userBookEntity = (UserBookEntity) pri.userBookMapper.fromCursor(cursor);
            ArrayList<BookEntity.Metadata> metadatas = pri.getBookMetadatas(userBookEntity.getBookId());
            for (BookEntity.Metadata metadata : metadatas) {
                userBookEntity.addMetadata(metadata.getKey(), metadata.getValue());
            }
            arrayList.add(userBookEntity);
        }
        cursor.close();

        return ((UserBookEntityDataMapper) this.secondary).transform(arrayList);
    }

    public boolean saveUserBook(SyncedBook book) {
        book.status.name();
        ShelfDatabase database = ((n_2) this.primary).b();
        UserBookEntity entity = ((UserBookEntityDataMapper) this.secondary).transformToEntity(book);
        return database.updateUserBook(entity);
    }



    /**
     * Creates an instance of the class in secondary without running its constructors. Any failure
     * is rethrown as a RuntimeException that names the class and keeps the cause.
     */
    @Override
    public Object construct() {
        Class cls = (Class) this.secondary;
        try {
            return ((UnsafeAllocator) this.primary).newInstance(cls);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder("Unable to create instance of ");
            sb.append(cls);
            sb.append(". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.");
            throw new RuntimeException(sb.toString(), e);

        }
    }

    /**
     * Variant 6 fetches the slides of the current remote slideshow. Every other variant uploads
     * the slide order of the current local slideshow or, when it has no slides, moves on through
     * advanceAndUploadSlideshow.
     */
    @Override
    public void refresh() {
        switch (this.variant) {
            case 6: {
                SyncCompletion completion = new SyncCompletion(this, 1);
                SlideshowSync slideshowSync = (SlideshowSync) secondary;
                slideshowSync.getClass();

                int idx = slideshowSync.index;
                List listaTemp = slideshowSync.slideshowEntities;
                SlideshowEntityWeb temp = (SlideshowEntityWeb) listaTemp.get(idx);
                String slideshowId = temp.getId();

                ApiClient apiClient = AppContainer.imageLoader;
                SlideshowAnnotationLoader loader = new SlideshowAnnotationLoader(slideshowSync, completion, 0);
                String epubId = slideshowSync.epubId;

                apiClient.restApi.loadSlideshowsSlides(epubId, slideshowId, loader);
                break;
            }
            default: {

                List slides;
                ShelfDispatcher shelfDispatcher = AppContainer.downloadQueue.sharedInstance;
                SlideshowSync slideshowSync = (SlideshowSync) secondary;
                String slideshowId2 = ((Message2) slideshowSync.remoteSlideshows.get(slideshowSync.index)).id;


                shelfDispatcher.getClass();
                slides = ShelfDispatcher.loadSlideshow(slideshowId2).primary;

                if (slides != null) {
                    // Sorts the returned list in place, so the uploaded order holds slide names in
                    // that sorted order. The remote message's sentAt becomes the modification
                    // date.
                    Collections.sort(slides, new i_2(8));
                    String[] temp = new String[slides.size()];

                    for (int s = 0; s < slides.size(); s++) {
                        temp[s] = ((Slide) slides.get(s)).name;
                    }

                    SlideshowSlideOrderWeb userWebOrder = new SlideshowSlideOrderWeb();
                    userWebOrder.setModificationDate(((Message2) slideshowSync.remoteSlideshows.get(slideshowSync.index)).sentAt.getTime());
                    userWebOrder.setOrder(temp);

                    ApiClient apiClient = AppContainer.imageLoader;

                    SlideshowCallback slideshowCallback = new SlideshowCallback(3, this);

                    String epubId = slideshowSync.epubId;
                    String linkUrn = ((Message2) slideshowSync.remoteSlideshows.get(slideshowSync.index)).subject;

                    String jsonTemp = apiClient.gson.toJson(userWebOrder);
                    TypedString dataString = new TypedString(jsonTemp);

                    apiClient.restApi.updateSlideshowSlideOrder(epubId, linkUrn, dataString, slideshowCallback);

                } else {
                    slideshowSync.advanceAndUploadSlideshow((f_2) this.primary);
                }

                break;
            }
        }
    }


    public ReaderPrefs(Object obj, int i, Object obj2) {
        this.variant = i;
        this.primary = obj;
        this.secondary = obj2;
    }

    /**
     * Note the swap: listener goes to secondary and obj to primary.
     */
    public ReaderPrefs(Object listener, Object obj, int i, boolean flag) {
        this.variant = i;
        this.primary = obj;
        this.secondary = listener;
    }

    /**
     * Variant 5 has one output slot per session, all null until setupCaptionTracks fills them.
     */
    public ReaderPrefs(List<PlayerSession> list) {
        this.variant = 5;
        this.primary = list;
        this.secondary = new SampleQueue[list.size()];
    }

    public ReaderPrefs(RecyclerView list, y_2 provider) {
        this.variant = 11;
        androidx.appcompat.app.a_2.g(list != null);
        this.primary = list;
        this.secondary = provider;
    }

    public ReaderPrefs(Context context) {
        this.variant = 12;
        this.primary = context;
    }

    /**
     * Both variant 2 constructors set exactly one field: an Animator in secondary or an Animation
     * in primary.
     */
    public ReaderPrefs(Animator provider) {
        this.variant = 2;
        this.primary = null;
        this.secondary = provider;
    }

    public ReaderPrefs(Animation animation) {
        this.variant = 2;
        this.primary = animation;
        this.secondary = null;
    }

    /**
     * Variant 3 is the line reader used by onResult, and its buffer starts empty.
     */
    public ReaderPrefs() {
        this.variant = 3;
        this.primary = new StringBuilder();
    }

    public ReaderPrefs(final MediaCodec.CryptoInfo info) {
        this.variant = 9;
        this.primary = info;
        this.secondary = android.support.v4.media.b_2.c();
    }

    /**
     * Variant 17 keeps colors in primary and stop positions in secondary. Three colors sit at 0,
     * 0.5 and 1.
     */
    public ReaderPrefs(int i, int i2, int i3) {
        this.variant = 17;
        this.primary = new int[]{i, i2, i3};
        this.secondary = new float[]{0.0f, 0.5f, 1.0f};
    }

    /**
     * Two colors sit at the ends, 0 and 1.
     */
    public ReaderPrefs(int i, int i2) {
        this.variant = 17;
        this.primary = new int[]{i, i2};
        this.secondary = new float[]{0.0f, 1.0f};
    }

    public ReaderPrefs(ArrayList<Integer> colors, ArrayList<Float> positions) {
        this.variant = 17;
        // The size comes from colors alone. Positions needs at least as many entries, and any
        // extras are ignored.
        int size = colors.size();
        this.primary = new int[size];
        this.secondary = new float[size];

        for (int i = 0; i < size; i++) {
            ((int[]) this.primary)[i] = colors.get(i).intValue();
            ((float[]) this.secondary)[i] = positions.get(i).floatValue();
        }
    }

    // Picks the first instance allocator that works on this runtime
    public ReaderPrefs(Class cls) {
        this.variant = 4;
        this.secondary = cls;
        // Tries each allocator in turn and keeps the first whose setup succeeds. The order is
        // Unsafe.allocateInstance, then ObjectStreamClass.newInstance with the constructor id of
        // Object, then ObjectInputStream.newInstance, and r_2 only when all three throw.
        UnsafeAllocator allocator = null;
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            allocator = new o_2(unsafeClass.getMethod("allocateInstance", Class.class), unsafe);
        } catch (Exception e) {
            try {
                Method getConstructorIdMethod = ObjectStreamClass.class.getDeclaredMethod("getConstructorId", Class.class);
                getConstructorIdMethod.setAccessible(true);
                int constructorId = (Integer) getConstructorIdMethod.invoke(null, Object.class);

                Method newInstanceMethod = ObjectStreamClass.class.getDeclaredMethod("newInstance", Class.class, Integer.TYPE);
                newInstanceMethod.setAccessible(true);
                allocator = new p_2(constructorId, newInstanceMethod);
            } catch (Exception e2) {
                try {
                    Method objectInputStreamMethod = ObjectInputStream.class.getDeclaredMethod("newInstance", Class.class, Class.class);
                    objectInputStreamMethod.setAccessible(true);
                    allocator = new q_2(objectInputStreamMethod);
                } catch (Exception e3) {
                    allocator = new r_2();
                }
            }
        }

        this.primary = allocator;
    }

    public ReaderPrefs(MediaItemList mediaItemList, int[] iArr) {
        this.variant = 8;
        this.primary = EmptyTrackGroups.of(mediaItemList);
        this.secondary = iArr;
    }

    /**
     * Variant 14 uses the Rect as scratch space for applyInsets.
     */
    public ReaderPrefs(ViewPager viewPager) {
        this.variant = 14;
        this.secondary = viewPager;
        this.primary = new Rect();
    }
}
