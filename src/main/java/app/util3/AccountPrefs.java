package app.util3;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Trace;
import android.preference.PreferenceManager;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.a_2;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.b2_2;
import androidx.appcompat.widget.x_2;
import androidx.core.widget.r_2;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.k0_2;
import androidx.recyclerview.widget.u0_2;
import androidx.recyclerview.widget.y0_2;
import androidx.versionedparcelable.ParcelImpl;

import app.annotation.AnnotationSyncTask;
import app.annotation.CollectionRepository;
import app.callback.MultipartFormHandler;
import app.callback.ResponseHandler;
import app.callbacks.DataHandler;
import app.callbacks.ErrorListener;
import app.dispatch.ImageLoader;
import app.dispatch.NamedThreadFactory;
import app.download.AppContainer;
import app.download.DownloadEventListener;
import app.http.HttpRequest;
import app.http.LinkedListMultiMap;
import app.http.ParameterSet;
import app.http.QueryParseException;
import app.model.Book;
import app.model.StorageType;
import app.model.SyncedBook;
import app.model.User;
import app.reader4.FragmentTransactionHelper;
import app.shelf.view.FilterGroup;
import app.storage.ShelfDatabase;
import app.support.FileNameHelper;
import app.util2.AppUtils;

import checks.ObjectUtils;

import net.dortavo.DataEmitter;
import net.dortavo.DataFilter;
import net.dortavo.DataSink;
import net.dortavo.SegmentHeader;
import net.dortavo.SocketEmitter;
import net.dortavo.StreamEvent;

import bodystreams.ChunkConstants;
import bodystreams.ChunkedStream;
import bodystreams.ContentLengthStream;
import bodystreams.GzipInflaterStream;
import bodystreams.InflaterStream;

import pooling.PoolingListenerHolder;
import iteration.ViewIterator;
import viewsupport.ViewDescendantIterator;
import viewsupport.ViewRegistry;

import taskorder.QueueOrder;
import taskqueue.LifoBlockingQueue;

import rescompat.ColorCacheEntry;
import rescompat.ColorCacheKey;
import rescompat.ColorStateListCache;
import rescompat.ColorStateListInflater;
import rescompat.ResourcesCompatApi23;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.data.entity.BookEntity;
import fr.pelnodex.pubreader.data.entity.mapper.data.BookEntityDataMapper;
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

import org.readium.sdk.android.SpineItem;

public abstract class AccountPrefs implements DownloadEventListener { 

    public static Field cachedDataField;
    public static boolean cachedDataFieldChecked;
    public static Class themedResourceCacheClass;
    public static boolean themedClassLookupDone;
    public static Field unthemedEntriesField;
    public static boolean unthemedFieldLookupDone;
    public static Field cachedSparseField;
    public static boolean cachedSparseFieldChecked;
    public static Field extraCacheField;
    public static boolean extraCacheFieldChecked;
    public static String secretSalt = "" ;
    public static final  int defaultFlagA = 0;
    public static final  int defaultFlagB = 0;
    public static long traceTagApp;
    public static Method isTagEnabledMethod;

    public static boolean copyFile(File source, File target) {
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            FileInputStream input = new FileInputStream(source);
            FileOutputStream output = new FileOutputStream(target);
            FileChannel inChannel = input.getChannel();
            FileChannel outChannel = output.getChannel();
            inChannel.transferTo(0L, inChannel.size(), outChannel);
            input.close();
            output.close();
            return true;
        }
        catch(Exception e) {
            e.getMessage();
            return false;
        }
    }

    public static ProgressDialog showProgressDialog(ShelfActivity context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static ThreadPoolExecutor createThreadPool(int poolSize, int threadPriority, QueueOrder order) {
        BlockingQueue queue = order == QueueOrder.LIFO ? new LifoBlockingQueue() : new LinkedBlockingQueue<Runnable>();
        return new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, queue, new NamedThreadFactory(threadPriority, "uil-pool-"));
    }

    @SneakyThrows
    public static byte[] decryptAes(String secretCode, byte[] encrypted) {
        if (encrypted != null && encrypted.length > 0) {
            String md5Hash = md5Hex(secretCode); 
            SecretKeySpec aesKey = new SecretKeySpec(md5Hash.getBytes(), "AES/CBC/PKCS5Padding");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            int blockSize = cipher.getBlockSize();
            byte[] ivParameter = md5Hex(secretCode).substring(0, blockSize).getBytes();
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(ivParameter));
            return cipher.doFinal(encrypted);
        } else {
            return encrypted;
        } 
    }

    public static void deleteRecursively(File file) {
        if(file.isDirectory()) {
            String[] names = file.list();
            if(names.length == 0) {
                file.delete();
                file.getAbsolutePath();
                return;
            }

            File[] children = file.listFiles();
            int index;
            for(index = 0; index < children.length; ++index) {
                deleteRecursively(children[index]);
            }

            if(file.listFiles().length != 0) {
                return;
            }
            file.delete();
            file.getAbsolutePath();
            return;
        }

        file.delete();
        file.getAbsolutePath();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    public static ActionMode.Callback unwrapActionModeCallback(ActionMode.Callback callback) {
        if(!(callback instanceof r_2)) {
            return callback;
        }

        if(Build.VERSION.SDK_INT < 26) {
            return callback;
        }

        return ((r_2) callback).a;
    }

    public static void emitAllData(DataEmitter emitter, SegmentHeader segmentHeader) {
        DataHandler handler = null;
        PrintStream printStream;
        StringBuilder sb;
        while (!emitter.isPaused() && (handler = emitter.getDataHandler()) != null && segmentHeader.remaining > 0) {
            int remaining = segmentHeader.remaining;
            handler.onDataAvailable(emitter, segmentHeader);
            if (remaining == segmentHeader.remaining && handler == emitter.getDataHandler() && !emitter.isPaused()) {
                System.out.println("handler: " + handler);
                throw new RuntimeException("mDataHandler failed to consume data, yet remains the mDataHandler.");
            }
        }
        if (!(segmentHeader.remaining == 0 || emitter.isPaused())) {
            printStream = System.out;
            sb = new StringBuilder();
            sb.append("handler: ");
            sb.append(handler);
            printStream.println(sb.toString());
            sb = new StringBuilder();
            sb.append("emitter: ");
            sb.append(emitter);
            printStream.println(sb.toString());
            throw new RuntimeException("Not all data was consumed by Util.emitAllData");
        }
    }

    public static ActionMode.Callback wrapActionModeCallback(ActionMode.Callback callback, TextView textView) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 26 && sdk <= 27 && !(callback instanceof r_2) && callback != null) {
            return new r_2(callback, textView);
        }
        return callback;
    }

    public static byte[] encryptAes(String secretCode, byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (input != null && input.length > 0) {
            String md5Hash = md5Hex(secretCode); 
            SecretKeySpec aesKey = new SecretKeySpec(md5Hash.getBytes(), "AES/CBC/PKCS5Padding");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            int blockSize = cipher.getBlockSize();
            byte[] ivParameter = md5Hex(secretCode).substring(0, blockSize).getBytes();
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(ivParameter));
            return cipher.doFinal(input);
        } else {
            return input;
        } 
    }

    public static void pipeBytes(DataSink dataSink, byte[] bytes, ErrorListener errorListener) {
        ByteBuffer buffer = SegmentHeader.obtain(bytes.length);
        buffer.put(bytes);
        buffer.flip();
        SegmentHeader segmentHeader = new SegmentHeader();
        segmentHeader.add(buffer);
        ImageLoader imageLoader = new ImageLoader(dataSink, segmentHeader, errorListener, 8, false);
        dataSink.setWriteHandler(imageLoader);
        imageLoader.start();
    }

    // Encrypts with AES-GCM; the result is "ciphertext:iv:tag", each part URL-safe Base64.
    public static String encryptString(String plaintext)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
                   NoSuchAlgorithmException, BadPaddingException,
                   IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom secureRandom = new SecureRandom();
        byte[] iv = new byte[12];
        secureRandom.nextBytes(iv);

        String raw = new String(decryptAes(buildBaseKey(), Base64.decode("MwbabGjIiI/xoLptXyK3Gp8Rzl1yZFXz0+Mk2ZnFNQgwqjoBwgwfCmTEKv+98sp3", Base64.NO_WRAP)));
        SecretKeySpec secretKeySpec = new SecretKeySpec(Base64.decode(raw, Base64.DEFAULT), "AES");
        GCMParameterSpec parameterSpec = new GCMParameterSpec(128, iv);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, parameterSpec);

        byte[] encryptedBytes = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
        byte[] ciphertext = new byte[encryptedBytes.length - 16];
        byte[] tag = new byte[16];
        System.arraycopy(encryptedBytes, 0, ciphertext, 0, encryptedBytes.length - 16);
        System.arraycopy(encryptedBytes, encryptedBytes.length - 16, tag, 0, 16);

        String ciphertextB64 = Base64.encodeToString(ciphertext, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        String ivB64 = Base64.encodeToString(iv, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        String tagB64 = Base64.encodeToString(tag, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

        return ciphertextB64 + ":" + ivB64 + ":" + tagB64;
    }

    public static int layoutTypeToOrientation(int layoutType) {
        if (layoutType == -1) {
            return -1;
        }
        if (layoutType == 0 || layoutType == 2 || layoutType == 4) {
            return 0;
        }
        if (layoutType == 1 || layoutType == 3 || layoutType == 5) {
            return 1;
        }
        throw new IllegalArgumentException("Unknown layout type (= " + layoutType + ")");
    }

    public static y0_2 findViewHolderUnder(RecyclerView recyclerView, float x, float y) {
        for (int i = recyclerView.getChildCount() - 1; i >= 0; i--) {
            View child = recyclerView.getChildAt(i);
            if (x >= child.getLeft() && x <= child.getRight() && y >= child.getTop() && y <= child.getBottom()) {
                return recyclerView.K(child);
            }
        }
        return null;
    }

    public static int findFirstVisiblePosition(RecyclerView mRecyclerView, boolean onScreen) {
        k0_2 layoutManager = mRecyclerView.t;
        int position = -1;
        if((layoutManager instanceof LinearLayoutManager)) {
            if(onScreen) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
                View child = findVisibleChild(linearLayoutManager, 0, linearLayoutManager.u());
                if(child != null) {
                    position = k0_2.E(child);
                }

                return position;
            }
            else {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
                View child = linearLayoutManager.G0(0, linearLayoutManager.u(), false, true);
                if(child != null) {
                    position = k0_2.E(child);
                }

                return position;
            }
        }

        return position;
    }

    public static View findVisibleChild(LinearLayoutManager linearLayoutManager, int i, int i2) {
        int i3;
        boolean vertical = true;
        if (linearLayoutManager.o == 1) {
            i3 = 1;
        } else {
            i3 = 0;
        }
        if (i3 == 0) {
            vertical = false;
        }
        int startAfterPadding = vertical ? linearLayoutManager.n : linearLayoutManager.m;
        int i4 = i2 > i ? 1 : -1;
        while (i != i2) {
            View child = linearLayoutManager.t(i);
            int top = vertical ? child.getTop() : child.getLeft();
            int bottom = vertical ? child.getBottom() : child.getRight();
            if (top < startAfterPadding && bottom > 0) {
                return child;
            }
            i += i4;
        }
        return null;
    }

    public static SpineItem findSpineItemByHref(String href, List<SpineItem> spine) {
        for (SpineItem item : spine) {
            if (TextUtils.equals(href, item.getHref())) {
                return item;
            }
        }
        return null;
    }

    public static void clearThemedCache(Object themedResourceCacheObj) {
        if (!themedClassLookupDone) {
            try {
                themedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException ignored) {
                // Class not available on this platform/version
            }
            themedClassLookupDone = true;
        }

        if (themedResourceCacheClass == null) {
            return;
        }

        if (!unthemedFieldLookupDone) {
            try {
                unthemedEntriesField = themedResourceCacheClass.getDeclaredField("mUnthemedEntries");
                unthemedEntriesField.setAccessible(true);
            } catch (NoSuchFieldException ignored) {
                // Field not available
            }
            unthemedFieldLookupDone = true;
        }

        if (unthemedEntriesField == null) {
            return;
        }

        LongSparseArray<?> mUnthemedEntries = null;
        try {
            mUnthemedEntries = (LongSparseArray<?>) unthemedEntriesField.get(themedResourceCacheObj);
        } catch (IllegalAccessException ignored) {
            // Unable to read field
        }
        
        if (mUnthemedEntries != null) {
            mUnthemedEntries.clear();
        }
    }

    public static ResponseHandler createBodyParser(com.google.gson.internal.f_2 headers) {
        String contentType = ((LinkedListMultiMap) headers.h).getFirst("Content-Type".toLowerCase());
        if (contentType == null) {
            return null;
        }

        String[] parts = contentType.split(";");
        for (int i2 = 0; i2 < parts.length; i2++) {
            parts[i2] = parts[i2].trim();
        }

        for (String part : parts) {
            if ("application/x-www-form-urlencoded".equals(part)) {
                return new CollectionRepository(29);
            }

            if ("application/json".equals(part)) {
                return new CollectionRepository(28);
            }

            if ("text/plain".equals(part)) {
                return new androidx.emoji2.text.r_2();
            }

            if ("multipart/form-data".equals(part)) {
                MultipartFormHandler multipartHandler = new MultipartFormHandler();
                multipartHandler.state = 2;

                for (String param : parts) {
                    String[] keyValue = param.split("=");
                    if (keyValue.length == 2 && "boundary".equals(keyValue[0])) {
                        multipartHandler.boundaryBytes = ("\r\n--" + keyValue[1]).getBytes();
                        return multipartHandler;
                    }
                }

                multipartHandler.reportError(new Exception("No boundary found for multipart/form-data"));
                return multipartHandler;
            }
        }

        return null;
    }

    public static DataEmitter createResponseStream(SocketEmitter emitter, HttpRequest request, com.google.gson.internal.f_2 headers) {
        long contentLength = -1L;
        try {
            contentLength = Long.parseLong(((LinkedListMultiMap) headers.h).getFirst("Content-Length".toLowerCase()));
        } catch (Exception ignored) {
        }

        DataEmitter resultEmitter;

        if (-1L != contentLength) {
            if (contentLength < 0L) {
                DataFilter failedStream = new ParameterSet();
                emitter.eventQueue.post(new StreamEvent(failedStream, new QueryParseException("not using chunked encoding, and no content-length found."), 11, false));
                failedStream.setDataEmitter(emitter);
                return failedStream;
            }

            if (contentLength == 0L) {
                DataFilter emptyStream = new ParameterSet();
                emitter.eventQueue.post(new StreamEvent(emptyStream, null, 11, false));
                emptyStream.setDataEmitter(emitter);
                return emptyStream;
            }

            ContentLengthStream contentStream = new ContentLengthStream();
            contentStream.buffer = new SegmentHeader();
            contentStream.remaining = contentLength;
            contentStream.setDataEmitter(emitter);
            resultEmitter = contentStream;
        } else if ("chunked".equalsIgnoreCase(((LinkedListMultiMap) headers.h).getFirst("Transfer-Encoding".toLowerCase()))) {
            ChunkedStream chunkedStream = new ChunkedStream();
            chunkedStream.chunkLength = 0;
            chunkedStream.chunkLengthRemaining = 0;
            chunkedStream.state = ChunkConstants.CHUNK_LEN;
            chunkedStream.buffer = new SegmentHeader();
            chunkedStream.setDataEmitter(emitter);
            resultEmitter = chunkedStream;
        } else if ("close".equalsIgnoreCase(((LinkedListMultiMap) headers.h).getFirst("Connection".toLowerCase()))) {
            resultEmitter = emitter;
        } else {
            DataFilter emptyStream = new ParameterSet();
            emitter.eventQueue.post(new StreamEvent(emptyStream, null, 11, false));
            emptyStream.setDataEmitter(emitter);
            return emptyStream;
        }

        if ("gzip".equals(((LinkedListMultiMap) headers.h).getFirst("Content-Encoding".toLowerCase()))) {
            GzipInflaterStream inflaterStream = new GzipInflaterStream(new Inflater(true));
            inflaterStream.headerPending = true;
            inflaterStream.crc = new CRC32();
            inflaterStream.setDataEmitter(resultEmitter);
            resultEmitter = inflaterStream;
        } else if ("deflate".equals(((LinkedListMultiMap) headers.h).getFirst("Content-Encoding".toLowerCase()))) {
            InflaterStream inflaterStream = new InflaterStream(new Inflater());
            inflaterStream.setDataEmitter(resultEmitter);
            resultEmitter = inflaterStream;
        }

        return resultEmitter;
    }

    public static ArrayList collectBooks(FragmentActivity activity) {
        Date deathLine = new Date(System.currentTimeMillis() - 2592000000L);
        Date birthDate = new Date(0L);
        ArrayList removedBooks = new ArrayList();

        // Go through all synced books of the current account
        for (SyncedBook book : (List<SyncedBook>) AppContainer.readerPrefs.getSyncedBooks(AppContainer.settings.getAccountId())) {
            // Only books that are installed on this device are considered
            if (!a_2.M(activity, book).exists()) {
                continue;
            }

            String bookId = book.bookId;
            boolean hasAnyValidSyncedBook = false;
            for (SyncedBook bookUser : (List<SyncedBook>) AppContainer.readerPrefs.getBookEntries(bookId)) {
                if (!bookUser.isExpired()) {
                    hasAnyValidSyncedBook = true;
                    break;
                }
            }
            // Every entry of this book has expired
            if (!hasAnyValidSyncedBook) {
                removedBooks.add(book);
                continue;
            }

            // Otherwise only remove a book that was opened once, but not for thirty days
            boolean canBeRemoved = !book.lastAccessDate.equals(birthDate) && book.lastAccessDate.before(deathLine);
            if (!canBeRemoved) {
                continue;
            }

            // Keep it if any entry of this book was accessed within the last thirty days
            boolean canBeRemovedDespiteOtherUser = true;
            for (SyncedBook bookUser : (List<SyncedBook>) AppContainer.readerPrefs.getBookEntries(bookId)) {
                if (!bookUser.lastAccessDate.before(deathLine)) {
                    canBeRemovedDespiteOtherUser = false;
                    break;
                }
            }
            if (canBeRemovedDespiteOtherUser) {
                removedBooks.add(book);
            }
        }

        // Stored books that have no synced entry at all
        {
            AnnotationSyncTask library = AppContainer.library;
            ShelfDatabase shelfDatabase = ((androidx.emoji2.text.n_2) library.databaseHelper).b();
            ArrayList<BookEntity> allEntities = new ArrayList<>();
            Cursor cursor = shelfDatabase.database.query(
                    "books", null,
                    "book_storage_location!=?", new String[]{StorageType.NONE.name()},
                    null, null, null);
            while (cursor.moveToNext()) {
                BookEntity entity = shelfDatabase.bookMapper.fromCursor(cursor);
                allEntities.add(entity);
                ArrayList<BookEntity.Metadata> metadatas = (ArrayList<BookEntity.Metadata>) shelfDatabase.getBookMetadatas(
                        entity.getBookId());  
                for (BookEntity.Metadata metadata : metadatas) {
                    entity.addMetadata(metadata.getKey(), metadata.getValue());
                }
            }
            cursor.close();

            // Add them to the removedBooks list
            List<Book> allBooks = ((BookEntityDataMapper) library.entityMapper).transform(allEntities);
            for (Book book3 : allBooks) {
                if (AppContainer.readerPrefs.getBookEntries(book3.bookId).isEmpty()) {
                    removedBooks.add(book3);
                }
            }
        }

        return removedBooks;
    }

    public static ColorStateList loadColorStateList(Context ctx, int colorId) {
        Resources res = ctx.getResources();
        Resources.Theme theme = ctx.getTheme();
        ColorCacheKey key = new ColorCacheKey(res, theme);
        ColorStateList inflated = null;
        ColorStateList csl = null;

        // Look for a cached list that still matches the configuration and theme.
        synchronized (ColorStateListCache.cacheLock) {
            SparseArray entries = (SparseArray) ColorStateListCache.cache.get(key);
            if (entries != null && entries.size() > 0) {
                ColorCacheEntry entry = (ColorCacheEntry) entries.get(colorId);
                if (entry != null) {
                    if (entry.configuration.equals(res.getConfiguration())
                            && (theme == null && entry.themeHash == 0 || theme != null && entry.themeHash == theme.hashCode())) {
                        csl = entry.value;
                    } else {
                        entries.remove(colorId);
                    }
                }
            }
        }

        if (csl == null) {
            ThreadLocal typedValueHolder = ColorStateListCache.typedValueHolder;
            TypedValue value = (TypedValue) typedValueHolder.get();
            if (value == null) {
                value = new TypedValue();
                typedValueHolder.set(value);
            }
            res.getValue(colorId, value, true);

            // Plain color values are not inflated from XML.
            if (value.type < TypedValue.TYPE_FIRST_COLOR_INT || value.type > TypedValue.TYPE_LAST_COLOR_INT) {
                XmlResourceParser xml = res.getXml(colorId);
                try {
                    inflated = ColorStateListInflater.inflate(res, xml, theme);
                } catch (Exception ignored) {
                }
            }

            if (inflated != null) {
                ColorStateListCache.addToCache(key, colorId, inflated, theme);
                csl = inflated;
            } else if (Build.VERSION.SDK_INT >= 23) {
                csl = ResourcesCompatApi23.getColorStateList(res, colorId, theme);
            } else {
                csl = res.getColorStateList(colorId);
            }
        }

        return csl;
    }

    public static void copyItemDecorInsets(k0_2 layoutManager, View view, Rect outRect) {
        layoutManager.getClass();
        outRect.left = ((RecyclerView.LayoutParams)view.getLayoutParams()).b.left;
        outRect.right = ((RecyclerView.LayoutParams)view.getLayoutParams()).b.right;
        outRect.top = ((RecyclerView.LayoutParams)view.getLayoutParams()).b.top;
        outRect.bottom = ((RecyclerView.LayoutParams)view.getLayoutParams()).b.bottom;
    }

    public static Drawable getDrawableCompat(Context context, int resId) {
        return b2_2.d().f(context, resId);
    }

    public static Set getEmojiConsistencySet() {
        try {
            Method getEmojiConsistencySet = Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet", (Class[]) null);
            Object invoke = getEmojiConsistencySet.invoke(null, (Object[]) null);
            if (invoke == null) {
                return Collections.emptySet();
            }
            Set set = (Set) invoke;
            Iterator it = set.iterator();
            do {
                if (!it.hasNext()) {
                    return set;
                }
            } while (it.next() instanceof int[]);
            return Collections.emptySet();
        } catch (Throwable th) {
            return Collections.emptySet();
        } 
    }

    public static File findChildFile(File dir, String path, boolean caseSensitive) {
        if (dir != null && path != null && !"".equals(path)) {
            if (path.startsWith("/")) {
                path = path.substring(1, path.length());
            }
            int slash = path.indexOf("/");
            if (slash > -1) {
                // Resolve the path one segment at a time.
                return findChildFile(findChildFile(dir, path.substring(0, slash), caseSensitive), path.substring(slash + 1), caseSensitive);
            }
            File[] files = dir.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.getName().equals(path) || !caseSensitive && child.getName().toLowerCase().equals(path.toLowerCase())) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    public static SpineItem findSpineItemByIdRef(x_2 navPoint, List spine) {
        for (SpineItem item : (List<SpineItem>) spine) {
            if (TextUtils.equals((String) navPoint.h, item.getIdRef())) {
                return item;
            }

            String basePath = (String) navPoint.l;
            boolean noBasePath = TextUtils.isEmpty(basePath);
            String href = (String) navPoint.k;
            if (!noBasePath) {
                // Resolve leading ".." segments of the href against the base path.
                ArrayList baseParts = newArrayList(basePath.split("/"));
                baseParts.remove(baseParts.size() - 1);
                ArrayList relativeParts = newArrayList(href.split("/"));
                while (baseParts.size() > 0 && ((String) relativeParts.get(0)).equals("..")) {
                    baseParts.remove(baseParts.size() - 1);
                    relativeParts.remove(0);
                }
                baseParts.addAll(relativeParts);
                href = TextUtils.join("/", baseParts);
            }
            if (TextUtils.equals(href, item.getHref())) {
                return item;
            }
        }
        return null;
    }

    public static void getMarginInsets(Rect rect, View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            rect.left = marginLayoutParams.leftMargin;
            rect.right = marginLayoutParams.rightMargin;
            rect.top = marginLayoutParams.topMargin;
            rect.bottom = marginLayoutParams.bottomMargin;
            return;
        }
        rect.bottom = 0;
        rect.top = 0;
        rect.right = 0;
        rect.left = 0;
    }

    public static int getSpanCount(RecyclerView recyclerView) {
        k0_2 layoutManager = recyclerView.t;
        boolean isGrid = layoutManager instanceof GridLayoutManager;
        int orientation;
        if (isGrid) {
            orientation = ((GridLayoutManager) layoutManager).o == 0 ? 2 : 3;
        } else if (layoutManager instanceof LinearLayoutManager) {
            orientation = ((LinearLayoutManager) layoutManager).o == 0 ? 0 : 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            orientation = ((StaggeredGridLayoutManager) layoutManager).s == 0 ? 4 : 5;
        } else {
            orientation = -1;
        }
        return orientation;
    }

    public static int getOrientation(RecyclerView recyclerView) {
        k0_2 layoutManager = recyclerView.t;
        int orientation;
        if (layoutManager instanceof GridLayoutManager) {
            orientation = ((GridLayoutManager) layoutManager).o;
        } else if (layoutManager instanceof LinearLayoutManager) {
            orientation = ((LinearLayoutManager) layoutManager).o;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            orientation = ((StaggeredGridLayoutManager) layoutManager).s;
        } else {
            orientation = -1;
        }
        return orientation;
    }

    public static boolean hasEnoughFreeSpace(Context context, long requiredSizeKb, boolean useExternalStorage) {
        long availableBytes = 0;
        if (useExternalStorage) {
            File externalDir = a_2.y(context);
            if (externalDir != null) {
                availableBytes = externalDir.getFreeSpace();
            }
        } else {
            availableBytes = new File(context.getFilesDir().getAbsolutePath()).getFreeSpace();
        }
        long availableKb = availableBytes / 1024L;
        return availableKb > (requiredSizeKb * 2);
    }

    public static void applyLayoutParams(y0_2 holder) {
        WeakHashMap viewCache = ViewRegistry.views;
        View itemView = holder.a;
        if (!itemView.isLaidOut()) {
            itemView = null;
        }
        if (itemView == null) {
            return;
        }
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).getClass();
            return;
        }
        if (params instanceof GridLayoutManager.LayoutParams) {
            int spanIndex = ((GridLayoutManager.LayoutParams) params).f;
            return;
        }
        boolean isRecyclerParams = params instanceof RecyclerView.LayoutParams;
    }

    public static String formatBoundsMessage(int index, int size, String desc) {
        if(index < 0) {
            return a_2.k0("%s (%s) must not be negative", desc, Integer.valueOf(index));
        }

        if(size < 0) {
            throw new IllegalArgumentException(FragmentTransactionHelper.joinWithPrefix(size, "negative size: "));
        }

        return a_2.k0("%s (%s) must not be greater than size (%s)", desc, Integer.valueOf(index), Integer.valueOf(size));
    }

    public static ParceledItem tokenFromBundle(Bundle bundle) {
        try {
            Bundle bundle2 = (Bundle) bundle.getParcelable("android.support.v4.media.session.SESSION_TOKEN2");
            if (bundle2 == null) {
                return null;
            }
            bundle2.setClassLoader(AccountPrefs.class.getClassLoader());
            Parcelable parcelable = bundle2.getParcelable("a");
            if (parcelable instanceof ParcelImpl) {
                return ((ParcelImpl) parcelable).g;
            }
            throw new IllegalArgumentException("Invalid parcel");
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String buildUrl(String url, User user, Book book) {
        return FragmentTransactionHelper.concat(FragmentTransactionHelper.concat(FragmentTransactionHelper.concat(user.token, "comRess=").append(book.resourceId).toString(), "&userId=").append(user.syncKey).toString(), "&url=").append(Uri.encode(url)).toString();
    }

    public static boolean isTraceEnabled() {
        boolean enabled = false;
        try {
            if (isTagEnabledMethod == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError | NoClassDefFoundError ignored) {
        }
        try {
            if (isTagEnabledMethod == null) {
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", Long.TYPE);
            }
            Method method = isTagEnabledMethod;
            Object[] args = new Object[1];
            args[0] = traceTagApp;
            enabled = (Boolean) method.invoke(null, args);
        } catch (Exception exception) {
            if ((exception instanceof InvocationTargetException)) {
                Throwable cause = exception.getCause();
                if ((cause instanceof RuntimeException)) {
                    throw (RuntimeException) cause;
                }
                throw new RuntimeException(cause);
            }
        }
        return enabled;
    }

    public static boolean matchesAnyPattern(String input, User user) {
        if (user != null) {
            Map patterns = user.urlPatterns;
            if (patterns != null) {
                for (Object pattern : patterns.values()) {
                    boolean found = Pattern.compile((String) pattern).matcher(input).find();
                    if (found) {
                        return true;
                    }
                } 
            } 
        } 
        return false;
    }

    public static final void clearPoolingListeners(View poolingContainer) {
        ObjectUtils.requireNotNull(poolingContainer, "<this>");
        ViewIterator iterator = new ViewIterator();
        ViewDescendantIterator sequence = new ViewDescendantIterator(poolingContainer, iterator);
        sequence.scope = iterator;
        iterator.nextStep = sequence;
        while (iterator.hasNext()) {
            View view = (View) iterator.next();  
            PoolingListenerHolder listenerHolder = (PoolingListenerHolder) view.getTag(R.id.pooling_container_listener_holder_tag);
            if (listenerHolder == null) {
                listenerHolder = new PoolingListenerHolder();
                view.setTag(R.id.pooling_container_listener_holder_tag, listenerHolder);
            }
            ArrayList listeners = listenerHolder.listeners;
            int lastIndex = AppUtils.lastIndex(listeners);
            if (-1 < lastIndex) {
                listeners.get(lastIndex).getClass();
                throw new ClassCastException();
            }
        }
    }

    public static ArrayList newArrayList(Object... elements) {
        ArrayList list = new ArrayList(elements.length * 110 / 100 + 5);
        Collections.addAll(list, elements);
        return list;
    }

    public static void checkArgument(boolean expression, String message, long value) {
        if(!expression) {
            throw new IllegalArgumentException(a_2.k0(message, value));
        }
    }

    public static void checkElementIndex(int index, int size) {
        if((index < 0) || (index >= size)) {
            if(index < 0) {
                throw new IndexOutOfBoundsException(a_2.k0("%s (%s) must not be negative", "index", Integer.valueOf(index)));
            }

            if(size < 0) {
                throw new IllegalArgumentException(FragmentTransactionHelper.joinWithPrefix(size, "negative size: "));
            }

            throw new IndexOutOfBoundsException(a_2.k0("%s (%s) must be less than size (%s)", "index", Integer.valueOf(index), Integer.valueOf(size)));
        }
    }

    public static void checkPositionIndex(int index, int size) {
        if((index < 0) || (index > size)) {
            throw new IndexOutOfBoundsException(formatBoundsMessage(index, size, "index"));
        }
    }

    public static void checkPositionIndexes(int start, int end, int size) {
        if((start < 0) || (end < start) || (end > size)) {
            String message = start >= 0 && start <= size
                    ? (end >= 0 && end <= size
                        ? a_2.k0("end index (%s) must not be less than start index (%s)", Integer.valueOf(end), Integer.valueOf(start))
                        : formatBoundsMessage(end, size, "end index"))
                    : formatBoundsMessage(start, size, "start index");
            throw new IndexOutOfBoundsException(message);
        }
    }

    public static FilterGroup mergeFilters(FilterGroup init, String[] names, Map groups) {
        if(init == null) {
            if(names == null) {
                return null;
            }

            if(names.length == 1) {
                return (FilterGroup) groups.get(names[0]);
            }

            if(names.length > 1) {
                init = new FilterGroup();
                int count = names.length;
                int index;
                for(index = 0; index < count; ++index) {
                    init.addAll((FilterGroup) groups.get(names[index]));
                }

                return init;
            }
            else {
                return init;
            }
        }

        if((names != null) && (names.length == 1)) {
            init.addAll((FilterGroup) groups.get(names[0]));
            return init;
        }

        if((names != null) && (names.length > 1)) {
            int count = names.length;
            int index;
            for(index = 0; index < count; ++index) {
                init.addAll((FilterGroup) groups.get(names[index]));
            }
        }

        return init;
    }

    public static String rearrangeSerial(String serial) {
        String keyHex = (String) FileNameHelper.keys.get(serial);
        if (TextUtils.isEmpty(keyHex)) {
            return "";
        }
        try {
            String keyHashHex = AppUtils.hashHex(keyHex);
            String arranged =
                        keyHashHex.substring(5, 16)
                    +   keyHashHex.substring(25, 28) 
                    +   keyHashHex.substring(28, 40) 
                    +   keyHashHex.substring(0, 5)
                    +   keyHashHex.substring(16, 25);
                return arranged;
        } catch (Exception error) {
            return "";
        } 
    }

    public static String md5Hex(String input) {
        try {
            StringBuilder result = new StringBuilder();
            byte[] inputBytes = input.getBytes();
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.update(inputBytes);
            byte[] digestBytes = md5Digest.digest();
            for (int i = 0; i < digestBytes.length; i++) {
                int unsignedByte = (digestBytes[i] & 0xff) + 256;
                result.append(Integer.toHexString(unsignedByte).substring(1)); // Include leading zeros
            }
            return result.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    // Save the auth token into SharedPreferences
    public static void saveAuthToken(Context context, String authToken) {
        if (!TextUtils.isEmpty(authToken) && !authToken.isEmpty()) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("auth_token", authToken)
                .apply();
            } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("auth_token", authToken)
                .apply();
            } 
    }

    // Builds a key by reordering slices of the hex hashes of the salt and a fixed value.
    public static String buildBaseKey() {
        try {
            String hashes = AppUtils.hashHex(secretSalt) + AppUtils.hashHex("455a1a189344ff1a357c9aae0c2e72871e7ecaa2");
            return hashes.substring(22, 29) + hashes.substring(6, 17) + hashes.substring(37, 42) + hashes.substring(29, 37)
                    + hashes.substring(17, 22) + hashes.substring(77, 80) + hashes.substring(42, 54) + hashes.substring(0, 6)
                    + hashes.substring(64, 77);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // Save the account name into SharedPreferences
    public static void saveAccount(Context context, String accname) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("chosen_account", accname);
        editor.putString("last_account", accname);
        editor.apply();
    }

    // Builds a key by reordering slices of the hex hashes of the input, the salt and a fixed value.
    public static String buildSecretFromInput(String secret) {
        try {
            String hashes = AppUtils.hashHex(secret) + AppUtils.hashHex(secretSalt) + AppUtils.hashHex("455a1a189344ff1a357c9aae0c2e72871e7ecaa2");
            return hashes.substring(10, 22) + hashes.substring(109, 120) + hashes.substring(85, 96) + hashes.substring(39, 46)
                    + hashes.substring(31, 39) + hashes.substring(0, 10) + hashes.substring(46, 58) + hashes.substring(58, 71)
                    + hashes.substring(71, 81) + hashes.substring(96, 109) + hashes.substring(81, 85) + hashes.substring(22, 31);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void padTopToMinimum(TextView view, int i) {
        int abs;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        if (Build.VERSION.SDK_INT >= 28) {
            androidx.core.widget.p_2.d(view, i);
            return;
        }
        Paint.FontMetricsInt fontMetricsInt = view.getPaint().getFontMetricsInt();
        if (view.getIncludeFontPadding()) {
            abs = fontMetricsInt.top;
        } else {
            abs = fontMetricsInt.ascent;
        }
        if (i > Math.abs(abs)) {
            view.setPadding(view.getPaddingLeft(), (i + abs), view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    public static int calculateScrollDistance(u0_2 state, androidx.emoji2.text.g_2 helper, View startChild, View endChild, k0_2 layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.u() == 0 || state.b() == 0 || startChild == null || endChild == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            return Math.abs(k0_2.E(startChild) - k0_2.E(endChild)) + 1;
        }
        return Math.min(helper.l(), helper.b(endChild) - helper.e(startChild));
    }

    public static void padBottomToMinimum(TextView view, int i) {
        int abs;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        Paint.FontMetricsInt fontMetricsInt = view.getPaint().getFontMetricsInt();
        if (view.getIncludeFontPadding()) {
            abs = fontMetricsInt.bottom;
        } else {
            abs = fontMetricsInt.descent;
        }
        if (i > Math.abs(abs)) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), i - abs);
        }
    }

    public static int calculateScrollOffset(u0_2 state, androidx.emoji2.text.g_2 helper, View startChild, View endChild, k0_2 layoutManager, boolean smoothScrollbarEnabled, boolean reverseLayout) {
        if (layoutManager.u() == 0 || state.b() == 0 || startChild == null || endChild == null) {
            return 0;
        }
        int min = Math.min(k0_2.E(startChild), k0_2.E(endChild));
        int max = Math.max(k0_2.E(startChild), k0_2.E(endChild));
        int itemsBefore;
        if (reverseLayout) {
            itemsBefore = Math.max(0, (state.b() - max) - 1);
        } else {
            itemsBefore = Math.max(0, min);
        }
        if (!smoothScrollbarEnabled) {
            return itemsBefore;
        }
        return Math.round(itemsBefore * (((float) Math.abs(helper.b(endChild) - helper.e(startChild))) / (Math.abs(k0_2.E(startChild) - k0_2.E(endChild)) + 1)) + (helper.k() - helper.e(startChild)));
    }

    public static void setLineSpacingFromMetrics(TextView view, int i) {
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        int fontMetricsInt = view.getPaint().getFontMetricsInt(null);
        if (i != fontMetricsInt) {
            view.setLineSpacing((float) (i - fontMetricsInt), 1.0f);
        }
    }

    public static int calculateScrollRange(u0_2 state, androidx.emoji2.text.g_2 helper, View startChild, View endChild, k0_2 layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.u() == 0 || state.b() == 0 || startChild == null || endChild == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            return state.b();
        }
        return (int) ((((float) (helper.b(endChild) - helper.e(startChild))) / ((float) (Math.abs(k0_2.E(startChild) - k0_2.E(endChild)) + 1))) * ((float) state.b()));
    }

    // Ends with a NullPointerException on every API level.
    public static void configureTextHeuristic(AppCompatTextView textView) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 29) {
            throw null;
        }
        if (sdk < 28) {
            TextPaint textPaint = new TextPaint(textView.getPaint());
            int isRtl = 0;
            int breakStrategy;
            int hyphenationFrequency;
            if (sdk >= 23) {
                breakStrategy = 1;
                hyphenationFrequency = 1;
            } else {
                breakStrategy = 0;
                hyphenationFrequency = 0;
            }
            TextDirectionHeuristic heuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
            if (sdk >= 23) {
                breakStrategy = androidx.core.widget.n_2.a(textView);
                hyphenationFrequency = androidx.core.widget.n_2.d(textView);
            }
            if (!(textView.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                if (sdk >= 28 && (textView.getInputType() & 15) == 3) {
                    byte directionality = Character.getDirectionality(androidx.core.widget.p_2.b(androidx.core.widget.o_2.a(textView.getTextLocale()))[0].codePointAt(0));
                    heuristic = directionality != 1 && directionality != 2 ? TextDirectionHeuristics.LTR
                            : TextDirectionHeuristics.RTL;
                } else {
                    if (textView.getLayoutDirection() == 1) {
                        isRtl = 1;
                    }
                    switch (textView.getTextDirection()) {
                        case 2:
                            heuristic = TextDirectionHeuristics.ANYRTL_LTR;
                            break;
                        case 3:
                            heuristic = TextDirectionHeuristics.LTR;
                            break;
                        case 4:
                            heuristic = TextDirectionHeuristics.RTL;
                            break;
                        case 5:
                            heuristic = TextDirectionHeuristics.LOCALE;
                            break;
                        case 6:
                            break;
                        case 7:
                            heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                            break;
                        default:
                            if (isRtl != 0) {
                                heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                            }
                            break;
                    }
                }
            } else {
                heuristic = TextDirectionHeuristics.LTR;
            }
            if (sdk >= 29) {
                android.support.v4.media.session.b_2.s(android.support.v4.media.session.b_2.i(textPaint).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).setTextDirection(heuristic));
            }
        } else {
            PrecomputedText.Params params = androidx.core.widget.p_2.c(textView);
            params.getTextPaint();
            params.getTextDirection();
            params.getBreakStrategy();
            params.getHyphenationFrequency();
        }
        throw null;
    }

    public static void copyDirectory(File sourceDir, File destDir) throws IOException {
        if (!sourceDir.isDirectory()) {
            destDir.getParentFile().mkdirs();

            FileInputStream inputStream = new FileInputStream(sourceDir);
            FileOutputStream outputStream = new FileOutputStream(destDir);
            FileChannel channelIn = inputStream.getChannel();
            FileChannel channelOut = outputStream.getChannel();
            channelIn.transferTo(0, channelIn.size(), channelOut);
            inputStream.close();
            outputStream.close();
            sourceDir.toString();
            destDir.toString();
            return;
        }

        destDir.mkdirs();
        for (String fileName : sourceDir.list()) {
            copyDirectory(new File(sourceDir, fileName), new File(destDir, fileName));
        }
    }

    public static void setTextAppearanceCompat(TextView textView, int i) {
        int i2 = Build.VERSION.SDK_INT;
        if (i2 >= 23) {
            textView.setTextAppearance(i);
        } else if (i2 >= 21) {
            textView.setTextAppearance(textView.getContext(), i);
        } else {
            textView.setTextAppearance(textView.getContext(), i);
        }
    }

    @Override
    public void onDownloadStarted(Book book) {
    }

    public int getViewPosition(View view) {
        return 0;
    }

    @Override
    public void onItemProgress(Book book, int progress) {
    }

    public int getSpanIndex() {
        return 0;
    }

    @Override
    public void onDownloadFinished(Book book) {
    }

    public boolean canScroll() {
        return false;
    }

    public void onScrolled(int dx, int dy) {
    }

    public void onDetached() {
    }

    @Override
    public void onDownloadFailed(Book book) {
    }

    public void onAttachedView(View view, int position) {
    }

    @Override
    public void onQueueEmpty() {
    }

    public void onReset() {
    }

    public abstract void onStart();

    public abstract void onStop();

    public abstract boolean tryCaptureView(View child, int pointerId);

    public abstract View getViewAt(int id);

    public abstract boolean isDragEnabled();

    public abstract void onViewDragStateChanged(int state);

    public abstract void onViewPositionChanged(View changedView, int left, int top);

    public abstract int clampViewPositionHorizontal(View child, int left);

    public abstract void onViewReleased(View releasedChild, float xvel, float yvel);

    public abstract int clampViewPositionVertical(View child, int top);
}
