/*
 * Bundles several unrelated roles in one class, chosen by the variant number and two untyped
 * slots, primary and secondary, that each constructor fills. The roles handled here are a
 * shelf-database reader and writer for user books (helper in primary, entity mapper in secondary),
 * a Gson object constructor (allocator and class), a ViewPager insets listener (scratch Rect and
 * pager), a slideshow-sync refresh step, and holders of parallel int and float arrays. Each method
 * casts the slots to the types its role expects, so calling it on an instance built for another
 * role fails at the cast or at first use.
 */
package app.annotation;


import android.animation.Animator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;

import androidx.viewpager.widget.ViewPager;

import app.download.AppContainer;


import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.f_2;
import com.google.gson.internal.i_2;

import app.sync.SyncCompletion;
import app.sync.SlideshowAnnotationLoader;

import androidx.emoji2.text.n_2;

import app.callbacks2.ClickCallback;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import app.storage.ShelfDatabase;
import app.model.SyncedBook;

import retrofit.mime.TypedString;


public final class ReaderPrefs implements ObjectConstructor, ClickCallback, OnApplyWindowInsetsListener {
    /**
     * Shared database-role instance set by getInstance; null until the first call.
     */
    public static ReaderPrefs instance;
    // Selects which of the roles below this instance serves
    public final int variant;
    public Object primary;
    public Object secondary;
    // Variant 10, the open Readium book: its extraction folder and the Container EPub3 opened.
    public String basePath;
    public Object container;

    public ReaderPrefs(int variant) {
        this.variant = variant;
    }

    /**
     * Returns the shared variant-0 instance, building it from the given helper and mapper on the
     * first call only; later arguments are ignored and the first pair is kept. Holding the class
     * lock stops two threads from each creating one.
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

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        // Lets the pager consume the insets itself first; if it did, nothing is left to hand to
        // the pages.
        WindowInsetsCompat windowInsets = ViewCompat.onApplyWindowInsets(view, insetsCompat);

        if (windowInsets.isConsumed()) {
            return windowInsets;
        }

        // The Rect is reused between calls and starts each pass as the pager's own insets.
        Rect insets = (Rect) this.primary;
        insets.left = windowInsets.getSystemWindowInsetLeft();
        insets.top = windowInsets.getSystemWindowInsetTop();
        insets.right = windowInsets.getSystemWindowInsetRight();
        insets.bottom = windowInsets.getSystemWindowInsetBottom();

        ViewPager viewPager = (ViewPager) this.secondary;
        int count = viewPager.getChildCount();
        // Every page receives the same full insets, not the running minimum, and each side keeps
        // the smallest value any page leaves over; e.g. a top of 24 with pages returning 24 and 0
        // ends as 0.
        for (int i = 0; i < count; i++) {
            WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(viewPager.getChildAt(i), windowInsets);
            insets.left = Math.min(childInsets.getSystemWindowInsetLeft(), insets.left);
            insets.top = Math.min(childInsets.getSystemWindowInsetTop(), insets.top);
            insets.right = Math.min(childInsets.getSystemWindowInsetRight(), insets.right);
            insets.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), insets.bottom);
        }

        return windowInsets.replaceSystemWindowInsets(insets.left, insets.top, insets.right, insets.bottom);
    }


    /**
     * Maps the first row of the books-to-users_books join for this EAN and user, after adding the
     * book's metadata key-value pairs from a separate lookup.
     */
    public SyncedBook findBookByEanAndUser(String bookEan, String userId) {
        ShelfDatabase database = ((n_2) primary).b();

        String selection = "users_books.book_source_ean=? AND users_books.user_id=?";
        String[] selectionArgs = {bookEan, userId};
        // A null projection selects every column of the joined tables for the cursor mapper.
        String[] projection = null;

        String query = "books LEFT OUTER JOIN users_books ON books.book_id=users_books.book_id";
        Cursor cursor = database.database.query(query, projection, selection, selectionArgs, null, null, null);

        UserBookEntity userBook = null;
        // With no match userBook stays null, and that null is what transform receives.
        if (cursor.getCount() == 0) {
            cursor.close();

        } else {
            // Only the first row is read; further matches for the same EAN and user are ignored.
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
     * Unlike the EAN lookup this filters on users_books.book_id and keeps every matching row, each
     * with its own metadata pass; no rows yield an empty list.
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
        // The result is discarded, but the call dereferences downloadStatus, so a book with no
        // status throws a NullPointerException before anything is written.
        book.downloadStatus.name();
        ShelfDatabase database = ((n_2) this.primary).b();
        UserBookEntity entity = ((UserBookEntityDataMapper) this.secondary).transformToEntity(book);
        return database.updateUserBook(entity);
    }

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

                // The loader is the request's callback and holds the sync plus a completion that
                // wraps this instance.
                apiClient.restApi.loadSlideshowsSlides(epubId, slideshowId, loader);
                break;
            }
            default: {

                List slides;
                ShelfDispatcher shelfDispatcher = AppContainer.downloadQueue.annotations;
                SlideshowSync slideshowSync = (SlideshowSync) secondary;
                String slideshowId2 = ((Message2) slideshowSync.remoteSlideshows.get(slideshowSync.index)).id;


                shelfDispatcher.getClass();
                // Loads the locally stored slideshow whose id matches the remote message at the
                // current index; its attachments are the slides.
                slides = ShelfDispatcher.loadSlideshow(slideshowId2).attachments;

                if (slides != null) {
                    // Sorting reorders the attachments list in place; the names are then copied in
                    // that sorted order.
                    Collections.sort(slides, new i_2(8));
                    String[] temp = new String[slides.size()];

                    for (int s = 0; s < slides.size(); s++) {
                        temp[s] = ((Slide) slides.get(s)).name;
                    }

                    SlideshowSlideOrderWeb userWebOrder = new SlideshowSlideOrderWeb();
                    // The order is stamped with the getTime value of the remote message's send
                    // time.
                    userWebOrder.setModificationDate(((Message2) slideshowSync.remoteSlideshows.get(slideshowSync.index)).sentAt.getTime());
                    userWebOrder.setOrder(temp);

                    ApiClient apiClient = AppContainer.imageLoader;

                    SlideshowCallback slideshowCallback = new SlideshowCallback(3, this);

                    String epubId = slideshowSync.epubId;
                    String linkUrn = ((Message2) slideshowSync.remoteSlideshows.get(slideshowSync.index)).subject;

                    // Serialized with the client's own Gson and sent as a raw string body,
                    // addressed by the epub id and the message subject.
                    String jsonTemp = apiClient.gson.toJson(userWebOrder);
                    TypedString dataString = new TypedString(jsonTemp);

                    apiClient.restApi.updateSlideshowSlideOrder(epubId, linkUrn, dataString, slideshowCallback);

                } else {
                    // Without attachments there is no order to send, so the sync moves straight
                    // on, passing the object held in primary.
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
     * The first argument goes to secondary and the second to primary; the flag is unused.
     */
    public ReaderPrefs(Object listener, Object obj, int i, boolean flag) {
        this.variant = i;
        this.primary = obj;
        this.secondary = listener;
    }

    public ReaderPrefs(Context context) {
        this.variant = 12;
        this.primary = context;
    }

    /**
     * Both variant-2 forms exist; which slot is non-null tells an Animator holder from an
     * Animation holder.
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
     * Three stops spaced evenly: the first value at 0, the second at 0.5, the third at 1.
     */
    public ReaderPrefs(int i, int i2, int i3) {
        this.variant = 17;
        this.primary = new int[]{i, i2, i3};
        this.secondary = new float[]{0.0f, 0.5f, 1.0f};
    }

    public ReaderPrefs(int i, int i2) {
        this.variant = 17;
        this.primary = new int[]{i, i2};
        this.secondary = new float[]{0.0f, 1.0f};
    }

    /**
     * The length comes from colors alone, so positions must hold at least as many entries or an
     * IndexOutOfBoundsException is thrown, and a null element fails on unboxing; extra positions
     * are dropped.
     */
    public ReaderPrefs(ArrayList<Integer> colors, ArrayList<Float> positions) {
        this.variant = 17;
        int size = colors.size();
        this.primary = new int[size];
        this.secondary = new float[size];

        for (int i = 0; i < size; i++) {
            ((int[]) this.primary)[i] = colors.get(i).intValue();
            ((float[]) this.secondary)[i] = positions.get(i).floatValue();
        }
    }

    /**
     * Variant 14 is the insets listener; the Rect is created once and overwritten on each
     * dispatch.
     */
    public ReaderPrefs(ViewPager viewPager) {
        this.variant = 14;
        this.secondary = viewPager;
        this.primary = new Rect();
    }
}
