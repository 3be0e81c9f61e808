/*
 * Collects static helpers for copying, deleting and locating files, AES encryption with keys
 * derived from MD5 and SHA-1 hex digests, RecyclerView scroll and layout arithmetic, TextView
 * metric padding, Guava-style index checks and choosing which books to remove from the device. The
 * class is abstract and implements DownloadEventListener with empty callbacks, so subclasses
 * override only the events they need. The static reflection fields are shared caches: each is
 * filled on the first call that needs it and reused afterwards. secretSalt feeds both key
 * builders. encryptString calls buildBaseKey and then decryptAes to recover its AES-GCM key, so a
 * change to either of those changes every string encryptString produces.
 */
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
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.x_2;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.versionedparcelable.ParcelImpl;
import androidx.versionedparcelable.VersionedParcelable;

import app.annotation.AnnotationSyncTask;
import app.download.AppContainer;
import app.download.DownloadEventListener;
import app.model.Book;
import app.model.StorageType;
import app.model.SyncedBook;
import app.model.User;
import app.storage.ShelfDatabase;
import app.support.FileNameHelper;
import app.util2.AppUtils;

import com.google.common.base.Strings;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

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

    /**
     * Each cached reflection handle is paired with a boolean that records that its lookup was
     * attempted, so a handle that stays null is not looked up again.
     */
    public static Field cachedDataField;
    public static boolean cachedDataFieldChecked;
    /**
     * Filled by clearThemedCache. It stays null when the platform lacks the class;
     * themedClassLookupDone is still set, so the lookup runs once per process.
     */
    public static Class themedResourceCacheClass;
    public static boolean themedClassLookupDone;
    /**
     * Set to accessible by clearThemedCache so it can read the private entries map; null when the
     * field does not exist.
     */
    public static Field unthemedEntriesField;
    public static boolean unthemedFieldLookupDone;
    public static Field cachedSparseField;
    public static boolean cachedSparseFieldChecked;
    public static Field extraCacheField;
    public static boolean extraCacheFieldChecked;
    /**
     * Hashed by both buildBaseKey and buildSecretFromInput, so changing it changes every key they
     * derive and, through encryptString, the AES-GCM key.
     */
    public static String secretSalt = "" ;
    public static final  int defaultFlagA = 0;
    public static final  int defaultFlagB = 0;
    /**
     * Set only on the reflection path of isTraceEnabled, which passes this tag value to
     * isTagEnabledMethod on each later call.
     */
    public static long traceTagApp;
    /**
     * Cached handle for Trace.isTagEnabled(long). While it is null, isTraceEnabled first tries the
     * direct Trace.isEnabled call.
     */
    public static Method isTagEnabledMethod;

    /**
     * Creates missing parent directories, then copies the whole source with a single channel
     * transferTo call. It returns true once both streams are closed and false on any exception,
     * including a missing source.
     */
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

    /**
     * The dialog is indeterminate and cannot be cancelled by the user, so the caller must keep the
     * returned instance and dismiss it.
     */
    public static ProgressDialog showProgressDialog(ShelfActivity context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Delegates to the image-loading library's executor factory, and the cast relies on that
     * factory returning a ThreadPoolExecutor.
     */
    public static ThreadPoolExecutor createThreadPool(int poolSize, int threadPriority, QueueProcessingType order) {
        return (ThreadPoolExecutor) DefaultConfigurationFactory.createExecutor(poolSize, threadPriority, order);
    }

    @SneakyThrows
    public static byte[] decryptAes(String secretCode, byte[] encrypted) {
        if (encrypted != null && encrypted.length > 0) {
            String md5Hash = md5Hex(secretCode); 
            SecretKeySpec aesKey = new SecretKeySpec(md5Hash.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            int blockSize = cipher.getBlockSize();
            // The IV is the first blockSize characters of the same hex string. With AES the block
            // size is 16, so 16 of the 32 hex characters give exactly the 16 IV bytes that CBC
            // requires.
            byte[] ivParameter = md5Hex(secretCode).substring(0, blockSize).getBytes();
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(ivParameter));
            return cipher.doFinal(encrypted);
        } else {
            return encrypted;
        } 
    }

    /**
     * Deletes depth-first. A non-empty directory is listed again after its children are processed
     * and is deleted only if that second listing is empty, so one undeletable child keeps all of
     * its ancestors in place.
     */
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

    /**
     * Returns false both when the path does not exist and when deletion fails, so callers cannot
     * tell those cases apart.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Hands the buffer repeatedly to whichever callback is current, which lets a callback replace
     * itself or pause the emitter partway through. A pass that consumes nothing while the same
     * callback stays set and the emitter is not paused throws, because otherwise the loop would
     * spin forever. For example, a callback that reads 100 of 300 bytes per call needs three
     * passes.
     */
    public static void emitAllData(DataEmitter emitter, ByteBufferList segmentHeader) {
        DataCallback handler = null;
        PrintStream printStream;
        StringBuilder sb;
        while (!emitter.isPaused() && (handler = emitter.getDataCallback()) != null && segmentHeader.remaining() > 0) {
            int remaining = segmentHeader.remaining();
            handler.onDataAvailable(emitter, segmentHeader);
            if (remaining == segmentHeader.remaining() && handler == emitter.getDataCallback() && !emitter.isPaused()) {
                System.out.println("handler: " + handler);
                throw new RuntimeException("mDataHandler failed to consume data, yet remains the mDataHandler.");
            }
        }
        // Reached with bytes left and no pause only when the callback became null, so the data
        // would otherwise be silently dropped.
        if (!(segmentHeader.remaining() == 0 || emitter.isPaused())) {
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

    /**
     * Mirrors decryptAes with the same MD5-derived key and IV, so decryptAes(code,
     * encryptAes(code, x)) returns x for the same code. Null or empty input is returned as is.
     */
    public static byte[] encryptAes(String secretCode, byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (input != null && input.length > 0) {
            String md5Hash = md5Hex(secretCode); 
            SecretKeySpec aesKey = new SecretKeySpec(md5Hash.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            int blockSize = cipher.getBlockSize();
            byte[] ivParameter = md5Hex(secretCode).substring(0, blockSize).getBytes();
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(ivParameter));
            return cipher.doFinal(input);
        } else {
            return input;
        } 
    }

    // Encrypts with AES-GCM; the result is "ciphertext:iv:tag", each part URL-safe Base64.
    public static String encryptString(String plaintext)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
                   NoSuchAlgorithmException, BadPaddingException,
                   IllegalBlockSizeException, NoSuchPaddingException {
        // A new random 12-byte IV is made per call, so encrypting the same text twice gives
        // different output. The IV travels in the middle field of the result.
        SecureRandom secureRandom = new SecureRandom();
        byte[] iv = new byte[12];
        secureRandom.nextBytes(iv);

        // The AES-GCM key is not stored directly: a fixed Base64 blob is decrypted with decryptAes
        // using buildBaseKey, and the decrypted text is itself Base64-decoded into the raw key
        // bytes.
        String raw = new String(decryptAes(buildBaseKey(), Base64.decode("MwbabGjIiI/xoLptXyK3Gp8Rzl1yZFXz0+Mk2ZnFNQgwqjoBwgwfCmTEKv+98sp3", Base64.NO_WRAP)));
        SecretKeySpec secretKeySpec = new SecretKeySpec(Base64.decode(raw, Base64.DEFAULT), "AES");
        // A 128-bit tag length makes doFinal append exactly 16 tag bytes, which the split below
        // depends on.
        GCMParameterSpec parameterSpec = new GCMParameterSpec(128, iv);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, parameterSpec);

        byte[] encryptedBytes = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
        // doFinal returns the ciphertext followed by the tag. For a 5-byte plaintext it returns 21
        // bytes: 5 ciphertext bytes and 16 tag bytes. An empty plaintext gives an empty first
        // field.
        byte[] ciphertext = new byte[encryptedBytes.length - 16];
        byte[] tag = new byte[16];
        System.arraycopy(encryptedBytes, 0, ciphertext, 0, encryptedBytes.length - 16);
        System.arraycopy(encryptedBytes, encryptedBytes.length - 16, tag, 0, 16);

        // URL_SAFE, NO_PADDING and NO_WRAP together produce only letters, digits, '-' and '_', so
        // the ':' separators can never appear inside a field.
        String ciphertextB64 = Base64.encodeToString(ciphertext, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        String ivB64 = Base64.encodeToString(iv, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        String tagB64 = Base64.encodeToString(tag, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

        return ciphertextB64 + ":" + ivB64 + ":" + tagB64;
    }

    /**
     * Inverts the codes produced by getSpanCount: even codes 0, 2 and 4 map to 0 (horizontal) and
     * odd codes 1, 3 and 5 map to 1 (vertical). For example, 3 (vertical grid) gives 1. The code
     * -1 passes through, and any other value throws.
     */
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

    /**
     * Walks children from last to first, so where views overlap the one added later wins. Edges
     * count as inside, and the result is null when no child contains the point.
     */
    public static RecyclerView.ViewHolder findViewHolderUnder(RecyclerView recyclerView, float x, float y) {
        for (int i = recyclerView.getChildCount() - 1; i >= 0; i--) {
            View child = recyclerView.getChildAt(i);
            if (x >= child.getLeft() && x <= child.getRight() && y >= child.getTop() && y <= child.getBottom()) {
                return recyclerView.getChildViewHolder(child);
            }
        }
        return null;
    }

    /**
     * Returns -1 for layout managers that are not LinearLayoutManager. GridLayoutManager extends
     * LinearLayoutManager, so grids are handled here too. With onScreen set, the first child that
     * intersects the manager's bounds is scanned for; otherwise the manager's first visible
     * position is mapped back to an attached view, and -1 is returned if none is attached.
     */
    public static int findFirstVisiblePosition(RecyclerView mRecyclerView, boolean onScreen) {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        int position = -1;
        if((layoutManager instanceof LinearLayoutManager)) {
            if(onScreen) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
                View child = findVisibleChild(linearLayoutManager, 0, linearLayoutManager.getChildCount());
                if(child != null) {
                    position = linearLayoutManager.getPosition(child);
                }

                return position;
            }
            else {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
                View child = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());
                if(child != null) {
                    position = linearLayoutManager.getPosition(child);
                }

                return position;
            }
        }

        return position;
    }

    /**
     * Scans child indexes from i toward i2, with i2 excluded, stepping +1 or -1 by direction. A
     * child counts if it overlaps the range from 0 to the manager's height or width at all; for
     * example, with a height of 1000, a child spanning 990 to 1100 is returned. Padding is not
     * subtracted despite the variable name.
     */
    public static View findVisibleChild(LinearLayoutManager linearLayoutManager, int i, int i2) {
        int i3;
        boolean vertical = true;
        if (linearLayoutManager.getOrientation() == 1) {
            i3 = 1;
        } else {
            i3 = 0;
        }
        if (i3 == 0) {
            vertical = false;
        }
        int startAfterPadding = vertical ? linearLayoutManager.getHeight() : linearLayoutManager.getWidth();
        int i4 = i2 > i ? 1 : -1;
        while (i != i2) {
            View child = linearLayoutManager.getChildAt(i);
            int top = vertical ? child.getTop() : child.getLeft();
            int bottom = vertical ? child.getBottom() : child.getRight();
            if (top < startAfterPadding && bottom > 0) {
                return child;
            }
            i += i4;
        }
        return null;
    }

    /**
     * Returns the first item whose href matches exactly, or null. TextUtils.equals also treats two
     * nulls as equal.
     */
    public static SpineItem findSpineItemByHref(String href, List<SpineItem> spine) {
        for (SpineItem item : spine) {
            if (TextUtils.equals(href, item.getHref())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Both reflection lookups run at most once per process because their flags are set even on
     * failure. After that, calls on a platform without the class or field return immediately
     * without touching the object.
     */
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
            // An IllegalAccessException leaves the map null, so nothing is cleared.
            mUnthemedEntries = (LongSparseArray<?>) unthemedEntriesField.get(themedResourceCacheObj);
        } catch (IllegalAccessException ignored) {
            // Unable to read field
        }
        
        if (mUnthemedEntries != null) {
            mUnthemedEntries.clear();
        }
    }

    /**
     * Builds the list of books that may be deleted from the device. The cutoff is 2592000000 ms,
     * which is 30 days before now, and a lastAccessDate equal to the epoch (birthDate) marks a
     * book that was never opened. The first pass checks the current account's installed books. The
     * second pass adds stored books that no account has any synced entry for.
     */
    public static ArrayList collectBooks(FragmentActivity activity) {
        Date deathLine = new Date(System.currentTimeMillis() - 2592000000L);
        Date birthDate = new Date(0L);
        ArrayList removedBooks = new ArrayList();

        // Go through all synced books of the current account
        for (SyncedBook book : (List<SyncedBook>) AppContainer.readerPrefs.loadUserBooks(AppContainer.settings.getAuthenticatedAccountName())) {
            // Only books that are installed on this device are considered
            if (!a_2.M(activity, book).exists()) {
                continue;
            }

            String bookId = book.id;
            boolean hasAnyValidSyncedBook = false;
            // Looks across every synced entry with this id, not only the current account's. A
            // single unexpired entry keeps the book under consideration.
            for (SyncedBook bookUser : (List<SyncedBook>) AppContainer.readerPrefs.loadUserBooksById(bookId)) {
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
            for (SyncedBook bookUser : (List<SyncedBook>) AppContainer.readerPrefs.loadUserBooksById(bookId)) {
                // Every entry sharing the id, including the current account's own, must be older
                // than the cutoff. One entry opened within 30 days keeps the book.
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
            ShelfDatabase shelfDatabase = ((androidx.emoji2.text.n_2) library.first).b();
            ArrayList<BookEntity> allEntities = new ArrayList<>();
            // Selects only rows whose storage location is not NONE, so books with nothing stored
            // are never reported by this pass.
            Cursor cursor = shelfDatabase.database.query(
                    "books", null,
                    "book_storage_location!=?", new String[]{StorageType.NONE.name()},
                    null, null, null);
            while (cursor.moveToNext()) {
                BookEntity entity = shelfDatabase.bookMapper.fromCursor(cursor);
                allEntities.add(entity);
                // Metadata must be attached to each entity before the mapper transforms the list,
                // because the transform works from the filled-in entities.
                ArrayList<BookEntity.Metadata> metadatas = (ArrayList<BookEntity.Metadata>) shelfDatabase.getBookMetadatas(
                        entity.getBookId());  
                for (BookEntity.Metadata metadata : metadatas) {
                    entity.addMetadata(metadata.getKey(), metadata.getValue());
                }
            }
            cursor.close();

            // Add them to the removedBooks list
            List<Book> allBooks = ((BookEntityDataMapper) library.second).transform(allEntities);
            for (Book book3 : allBooks) {
                // Books with an empty synced-entry list for their id are added.
                if (AppContainer.readerPrefs.loadUserBooksById(book3.id).isEmpty()) {
                    removedBooks.add(book3);
                }
            }
        }

        return removedBooks;
    }

    public static void copyItemDecorInsets(RecyclerView.LayoutManager layoutManager, View view, Rect outRect) {
        // Calling getClass() forces a NullPointerException at once when the manager is null,
        // before outRect is changed.
        layoutManager.getClass();
        outRect.left = layoutManager.getLeftDecorationWidth(view);
        outRect.right = layoutManager.getRightDecorationWidth(view);
        outRect.top = layoutManager.getTopDecorationHeight(view);
        outRect.bottom = layoutManager.getBottomDecorationHeight(view);
    }

    public static Drawable getDrawableCompat(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    /**
     * Calls the platform method through reflection so the code also runs where the class does not
     * exist. The set is returned only if every element is an int[]. A null result, any element of
     * another type or any failure yields an empty set; for example, a set holding an int[] and a
     * String gives an empty set.
     */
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

    /**
     * Returns null for a null directory or a null or empty path. One leading '/' is stripped, and
     * the path is then resolved one segment at a time, so "/OEBPS/Text/a.xhtml" looks up OEBPS and
     * then "Text/a.xhtml" inside it. Without caseSensitive, names are also compared lower-cased.
     * When several names match, the first in listFiles order wins.
     */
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

    /**
     * For each item, navPoint.h is compared with the item's idref first. Otherwise navPoint.k is
     * resolved against navPoint.l and compared with the item's href. The resolution gives the same
     * result for every item but is recomputed inside the loop.
     */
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
                // The last segment of the base path is dropped before resolving, so only its
                // directory is kept. For example, with l "OEBPS/Text/toc.xhtml" and k
                // "../Images/a.png", the base becomes [OEBPS, Text], one ".." removes Text, and
                // the result is "OEBPS/Images/a.png". Once the base runs out, any remaining ".."
                // segments stay in the result.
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

    /**
     * Copies the four margins into rect, or sets all four sides to zero when the layout params
     * carry no margins.
     */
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

    /**
     * Returns a layout-type code rather than a span count: grid 2 or 3, linear 0 or 1, staggered 4
     * or 5, with the even value meaning horizontal, and -1 for anything else. GridLayoutManager
     * must be tested before LinearLayoutManager because it is a subclass, and testing in the other
     * order would turn grids into 0 or 1.
     */
    public static int getSpanCount(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        boolean isGrid = layoutManager instanceof GridLayoutManager;
        int orientation;
        if (isGrid) {
            orientation = ((GridLayoutManager) layoutManager).getOrientation() == 0 ? 2 : 3;
        } else if (layoutManager instanceof LinearLayoutManager) {
            orientation = ((LinearLayoutManager) layoutManager).getOrientation() == 0 ? 0 : 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation() == 0 ? 4 : 5;
        } else {
            orientation = -1;
        }
        return orientation;
    }

    /**
     * Returns the manager's own orientation (0 for horizontal, 1 for vertical), or -1 when there
     * is no manager or it is of another type.
     */
    public static int getOrientation(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int orientation;
        if (layoutManager instanceof GridLayoutManager) {
            orientation = ((GridLayoutManager) layoutManager).getOrientation();
        } else if (layoutManager instanceof LinearLayoutManager) {
            orientation = ((LinearLayoutManager) layoutManager).getOrientation();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
        } else {
            orientation = -1;
        }
        return orientation;
    }

    /**
     * Bytes are floor-divided into KB, and the check needs strictly more than twice the requested
     * size. For example, 512000 KB required needs more than 1024000 KB free. If the external
     * directory is null, available space stays 0 and the check fails for any non-negative request.
     */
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

    public static void applyLayoutParams(RecyclerView.ViewHolder holder) {
        View itemView = holder.itemView;
        // Views that have not been laid out are skipped. The branches below only read the params
        // and do not modify the view.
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
            int spanIndex = ((GridLayoutManager.LayoutParams) params).getSpanIndex();
            return;
        }
        boolean isRecyclerParams = params instanceof RecyclerView.LayoutParams;
    }

    /**
     * Builds a bounds message in a fixed order: a negative index gets the "must not be negative"
     * text first. A negative size then throws IllegalArgumentException instead of returning a
     * message. lenientFormat fills each %s in turn.
     */
    public static String formatBoundsMessage(int index, int size, String desc) {
        if(index < 0) {
            return Strings.lenientFormat("%s (%s) must not be negative", desc, Integer.valueOf(index));
        }

        if(size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        }

        return Strings.lenientFormat("%s (%s) must not be greater than size (%s)", desc, Integer.valueOf(index), Integer.valueOf(size));
    }

    /**
     * The class loader must be set on the inner bundle before its parcelable is read, or
     * ParcelImpl could not be unmarshalled. Because RuntimeException is caught, the "Invalid
     * parcel" thrown for a non-ParcelImpl value also ends in a null return.
     */
    public static VersionedParcelable tokenFromBundle(Bundle bundle) {
        try {
            Bundle bundle2 = (Bundle) bundle.getParcelable("android.support.v4.media.session.SESSION_TOKEN2");
            if (bundle2 == null) {
                return null;
            }
            bundle2.setClassLoader(AccountPrefs.class.getClassLoader());
            Parcelable parcelable = bundle2.getParcelable("a");
            if (parcelable instanceof ParcelImpl) {
                return ((ParcelImpl) parcelable).getVersionedParcel();
            }
            throw new IllegalArgumentException("Invalid parcel");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Concatenates user.token, "comRess=", the book id, "&userId=", the sync key and "&url="
     * followed by the percent-encoded url. For example, "a b" becomes "a%20b". Only the url is
     * encoded; the id and sync key are inserted as they are.
     */
    public static String buildUrl(String url, User user, Book book) {
        return new StringBuilder(new StringBuilder(new StringBuilder(user.token).append("comRess=").append(book.id).toString()).append("&userId=").append(user.syncKey).toString()).append("&url=").append(Uri.encode(url)).toString();
    }

    /**
     * While no method is cached, Trace.isEnabled is tried directly. On platforms without it, the
     * thrown linkage error falls through to reflection, which caches TRACE_TAG_APP and
     * isTagEnabled. Reflection failures return false, but an exception thrown inside isTagEnabled
     * is rethrown, unwrapped when it is a RuntimeException.
     */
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

    /**
     * Treats each value in user.settings as a regular expression, compiled on every call. find()
     * accepts a match anywhere in the input. A null user or null settings gives false, and an
     * invalid pattern throws PatternSyntaxException to the caller.
     */
    public static boolean matchesAnyPattern(String input, User user) {
        if (user != null) {
            Map patterns = user.settings;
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

    public static ArrayList newArrayList(Object... elements) {
        // Sizes the list at 110% of the element count plus 5 to leave room for later adds; for
        // example, 10 elements give a capacity of 16 (10*110/100 = 11, plus 5). The returned list
        // is a new, mutable list.
        ArrayList list = new ArrayList(elements.length * 110 / 100 + 5);
        Collections.addAll(list, elements);
        return list;
    }

    /**
     * The value is boxed to Long and replaces the first %s in the message only when the check
     * fails.
     */
    public static void checkArgument(boolean expression, String message, long value) {
        if(!expression) {
            throw new IllegalArgumentException(Strings.lenientFormat(message, value));
        }
    }

    /**
     * Valid indexes run from 0 to size - 1. For example, index 5 with size 5 throws "index (5)
     * must be less than size (5)". A negative index is reported before a negative size.
     */
    public static void checkElementIndex(int index, int size) {
        if((index < 0) || (index >= size)) {
            if(index < 0) {
                throw new IndexOutOfBoundsException(Strings.lenientFormat("%s (%s) must not be negative", "index", Integer.valueOf(index)));
            }

            if(size < 0) {
                throw new IllegalArgumentException("negative size: " + size);
            }

            throw new IndexOutOfBoundsException(Strings.lenientFormat("%s (%s) must be less than size (%s)", "index", Integer.valueOf(index), Integer.valueOf(size)));
        }
    }

    /**
     * Unlike checkElementIndex, index == size is allowed here, because a position can sit just
     * past the last element.
     */
    public static void checkPositionIndex(int index, int size) {
        if((index < 0) || (index > size)) {
            throw new IndexOutOfBoundsException(formatBoundsMessage(index, size, "index"));
        }
    }

    /**
     * Reports the first problem found: a start outside 0 to size, then an end outside 0 to size,
     * and otherwise end < start. For example, start 3, end 2 and size 5 give "end index (2) must
     * not be less than start index (3)".
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if((start < 0) || (end < start) || (end > size)) {
            String message = start >= 0 && start <= size
                    ? (end >= 0 && end <= size
                        ? Strings.lenientFormat("end index (%s) must not be less than start index (%s)", Integer.valueOf(end), Integer.valueOf(start))
                        : formatBoundsMessage(end, size, "end index"))
                    : formatBoundsMessage(start, size, "start index");
            throw new IndexOutOfBoundsException(message);
        }
    }

    /**
     * Looks up the serial in FileNameHelper.distribHashes and returns "" when it is missing or
     * hashing fails. Otherwise it rearranges the 40-character SHA-1 hex of the stored value into
     * five slices (11, 3, 12, 5 and 9 characters), so the result is also 40 characters with every
     * character kept.
     */
    public static String rearrangeSerial(String serial) {
        String keyHex = (String) FileNameHelper.distribHashes.get(serial);
        if (TextUtils.isEmpty(keyHex)) {
            return "";
        }
        try {
            String keyHashHex = AppUtils.sha1Hex(keyHex);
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
                // Adding 256 guarantees a three-digit hex string, and dropping its first digit
                // keeps the leading zero. For example, byte 0x0a gives 266, which is "10a" and
                // then "0a", so the result is always 32 characters. On any failure the method
                // returns null.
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
        // Both branches write the same key and value, so the token is stored whether or not it is
        // empty. putString with a null value removes the key. apply() writes asynchronously.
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
            // Two 40-character hex digests make an 80-character string. The nine slices total 70
            // characters and leave out positions 54 to 63, and the result is the secretCode that
            // encryptString passes to decryptAes. On any exception the method returns "".
            String hashes = AppUtils.sha1Hex(secretSalt) + AppUtils.sha1Hex("455c34fec7c71ca6a8a1d8388ca0dfb4537da270");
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
        // Stores the same name under both keys in one apply().
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("chosen_account", accname);
        editor.putString("last_account", accname);
        editor.apply();
    }

    // Builds a key by reordering slices of the hex hashes of the input, the salt and a fixed value.
    public static String buildSecretFromInput(String secret) {
        try {
            // Three 40-character digests make 120 characters. The twelve slices cover positions 0
            // to 119 exactly once, so the 120-character result is a reordering of them. On any
            // exception the method returns "".
            String hashes = AppUtils.sha1Hex(secret) + AppUtils.sha1Hex(secretSalt) + AppUtils.sha1Hex("455c34fec7c71ca6a8a1d8388ca0dfb4537da270");
            return hashes.substring(10, 22) + hashes.substring(109, 120) + hashes.substring(85, 96) + hashes.substring(39, 46)
                    + hashes.substring(31, 39) + hashes.substring(0, 10) + hashes.substring(46, 58) + hashes.substring(58, 71)
                    + hashes.substring(71, 81) + hashes.substring(96, 109) + hashes.substring(81, 85) + hashes.substring(22, 31);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * On API 28 and later the platform setter does the work. Earlier, the negative font top (with
     * font padding) or ascent is used: with an ascent of -30 and i = 40 the top padding becomes
     * 10. When i does not exceed the metric's magnitude, padding is left as it is and never
     * reduced.
     */
    public static void padTopToMinimum(TextView view, int i) {
        int abs;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        if (Build.VERSION.SDK_INT >= 28) {
            view.setFirstBaselineToTopHeight(i);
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

    /**
     * Gives the scrollbar extent: without smooth scrolling, the number of items spanned, inclusive
     * (positions 3 and 7 give 5); with it, the pixel span of those children clamped to the
     * helper's total space. The result is 0 when nothing is laid out or a child is missing.
     */
    public static int calculateScrollDistance(RecyclerView.State state, OrientationHelper helper, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            return Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
        }
        return Math.min(helper.getTotalSpace(), helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild));
    }

    /**
     * Mirrors padTopToMinimum for the bottom using the positive bottom or descent, with no
     * API-level branch. With a descent of 8 and i = 20 the bottom padding becomes 12.
     */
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

    /**
     * Counts the items before the visible range, measured from the end when the layout is
     * reversed. For example, 100 items with positions 10 to 14 give 85 reversed and 10 otherwise.
     * Smooth mode multiplies that count by the average pixel size of the visible items and adds
     * how far the first child has scrolled past the padding: 500 px over 5 items, 10 items before
     * and a start of -20 give 1000 + 20 = 1020.
     */
    public static int calculateScrollOffset(RecyclerView.State state, OrientationHelper helper, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled, boolean reverseLayout) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) {
            return 0;
        }
        int min = Math.min(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
        int max = Math.max(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
        int itemsBefore;
        if (reverseLayout) {
            itemsBefore = Math.max(0, (state.getItemCount() - max) - 1);
        } else {
            itemsBefore = Math.max(0, min);
        }
        if (!smoothScrollbarEnabled) {
            return itemsBefore;
        }
        return Math.round(itemsBefore * (((float) Math.abs(helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild))) / (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1)) + (helper.getStartAfterPadding() - helper.getDecoratedStart(startChild)));
    }

    /**
     * getFontMetricsInt(null) returns the font's default line height. The difference from i is
     * added as extra spacing, so 24 against 20 adds 4, and a smaller i gives negative spacing.
     */
    public static void setLineSpacingFromMetrics(TextView view, int i) {
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        int fontMetricsInt = view.getPaint().getFontMetricsInt(null);
        if (i != fontMetricsInt) {
            view.setLineSpacing((float) (i - fontMetricsInt), 1.0f);
        }
    }

    /**
     * Without smooth scrolling the range is the item count. Otherwise the average pixel size of
     * the visible items is scaled to the whole list: 500 px over 5 items with 100 items gives
     * 10000. The cast truncates the result.
     */
    public static int calculateScrollRange(RecyclerView.State state, OrientationHelper helper, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            return state.getItemCount();
        }
        return (int) ((((float) (helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild))) / ((float) (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1))) * ((float) state.getItemCount()));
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
                breakStrategy = textView.getBreakStrategy();
                hyphenationFrequency = textView.getHyphenationFrequency();
            }
            if (!(textView.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                if (sdk >= 28 && (textView.getInputType() & 15) == 3) {
                    byte directionality = Character.getDirectionality(android.icu.text.DecimalFormatSymbols.getInstance(textView.getTextLocale()).getDigitStrings()[0].codePointAt(0));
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
                new PrecomputedText.Params.Builder(textPaint).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).setTextDirection(heuristic).build();
            }
        } else {
            PrecomputedText.Params params = textView.getTextMetricsParams();
            params.getTextPaint();
            params.getTextDirection();
            params.getBreakStrategy();
            params.getHyphenationFrequency();
        }
        throw null;
    }

    /**
     * Recreates the tree: a directory is created with mkdirs and each entry is copied recursively,
     * while a plain file gets its parent directories created and is copied with one transferTo
     * call. Unlike copyFile, I/O errors propagate, and a missing source is treated as a file and
     * throws FileNotFoundException.
     */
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
        // API 23 added the single-argument setTextAppearance; older levels need the overload that
        // takes a Context.
        if (i2 >= 23) {
            textView.setTextAppearance(i);
        } else if (i2 >= 21) {
            textView.setTextAppearance(textView.getContext(), i);
        } else {
            textView.setTextAppearance(textView.getContext(), i);
        }
    }

    /**
     * The DownloadEventListener callbacks in this class do nothing, so a subclass overrides only
     * the events it handles.
     */
    @Override
    public void onStorageRemoved(Book book) {
    }

    /**
     * The plain hooks below return fixed defaults (0 or false) or do nothing until a subclass
     * overrides them.
     */
    public int getViewPosition(View view) {
        return 0;
    }

    @Override
    public void onDownloadFailed(Book book, int progress) {
    }

    public int getSpanIndex() {
        return 0;
    }

    @Override
    public void onDownloadSucceeded(Book book) {
    }

    public boolean canScroll() {
        return false;
    }

    public void onScrolled(int dx, int dy) {
    }

    public void onDetached() {
    }

    @Override
    public void onStorageInsufficient(Book book) {
    }

    public void onAttachedView(View view, int position) {
    }

    @Override
    public void onUnauthorized() {
    }

    public void onReset() {
    }
}
