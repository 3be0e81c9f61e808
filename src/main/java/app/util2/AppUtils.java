/*
 * Static helpers for the app: directional focus geometry over Rects, home-screen shortcut pinning,
 * EPUB package lookups, keyboard and popup compatibility shims, bitmap and subtitle-cue
 * adjustments, and string and path utilities. It is also an abstract base whose subclasses supply
 * lifecycle, display and metadata-parsing hooks. The focus helpers build on each other:
 * isBetterInBeam calls beamsOverlap and gapInDirection. The EPUB helpers follow one path: find
 * META-INF/container.xml, take element 0 of the a_2.e0 result as the package document path, then
 * work on that file. Reflection handles for old PopupWindow APIs are cached in static fields on
 * first use, and readMetadata checks the buffer before handing it to the subclass's parseMetadata.
 */
package app.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.metrics.LogSessionId;
import android.media.metrics.MediaMetricsManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.a_2;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.media3.common.Metadata;
import androidx.media3.common.text.Cue;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.metadata.MetadataInputBuffer;

import app.download.ActionReceiver;
import app.download.AppContainer;
import app.di.AppComponent;
import app.model.Book;
import app.reader3.LocalServer;
import app.annotation.ConfigStore;
import app.files.FileUtils;
import app.support.ImageTask;
import app.support.MessageTimer;
import app.util3.AccountPrefs;
import reader.bridge.ReaderSession;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import actionmode.ActionModeBase;

import app.widget.lifecycle.WidgetHost;

import compat.input.ShortcutCompat;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class AppUtils {

    /**
     * Cached reflective handle for PopupWindow.setWindowLayoutType below API 23; null until looked
     * up or when the lookup failed, which windowLayoutTypeChecked tells apart.
     */
    public static Method windowLayoutTypeMethod;
    public static boolean windowLayoutTypeChecked;
    /**
     * Cached reflective handle for the private mOverlapAnchor field below API 23;
     * overlapAnchorChecked records that the lookup has already run, whether or not it succeeded.
     */
    public static Field overlapAnchorField;
    public static boolean overlapAnchorChecked;
    public static final int NO_FLAGS = 0;
    public static Boolean canPaginate;

    /**
     * Distance between the centres of source and dest on the axis perpendicular to the move:
     * LEFT/RIGHT compare vertical centres and UP/DOWN compare horizontal ones. Halves use integer
     * division, so source top 0 height 50 (centre 25) and dest top 100 height 21 (centre 110) give
     * 85. Any other direction throws.
     */
    public static int getCenterDistance(int direction, Rect source, Rect dest) {
        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            return Math.abs((source.top + source.height() / 2) - (dest.top + dest.height() / 2));
        }
        if (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) {
            return Math.abs((source.left + source.width() / 2) - (dest.left + dest.width() / 2));
        } else {
            throw new IllegalArgumentException("direction must be one of " + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }

    /* Whether dest lies in the given direction from source. */
    public static boolean isInDirection(int direction, Rect source, Rect dest) {
        // Two tests per direction. First, dest must reach farther than source on the leading edge;
        // for LEFT, that means dest.left < source.left. Second, dest's trailing edge must also be
        // past source's, or dest must lie wholly beyond it. Example LEFT: source 100..200 and dest
        // 50..150 passes, because 200 > 150 and 100 > 50. Dest 50..250 fails, since neither 200 >
        // 250 nor 100 >= 250 holds.
        switch (direction) {
            case View.FOCUS_LEFT:
                return (source.right > dest.right || source.left >= dest.right) && source.left > dest.left;
            case View.FOCUS_UP:
                return (source.bottom > dest.bottom || source.top >= dest.bottom) && source.top > dest.top;
            case View.FOCUS_RIGHT:
                return (source.left < dest.left || source.right <= dest.left) && source.right < dest.right;
            case View.FOCUS_DOWN:
                return (source.top < dest.top || source.bottom <= dest.top) && source.bottom < dest.bottom;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }

    /* Gap between the near edges of source and dest in the given direction, never negative. */
    public static int gapInDirection(int direction, Rect source, Rect dest) {
        int farEdge;
        int nearEdge;
        switch (direction) {
            case View.FOCUS_LEFT:
                farEdge = source.left;
                nearEdge = dest.right;
                break;
            case View.FOCUS_UP:
                farEdge = source.top;
                nearEdge = dest.bottom;
                break;
            case View.FOCUS_RIGHT:
                farEdge = dest.left;
                nearEdge = source.right;
                break;
            case View.FOCUS_DOWN:
                farEdge = dest.top;
                nearEdge = source.bottom;
                break;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        // Clamping to 0 gives overlapping rectangles no gap: for RIGHT with source.right 200 and
        // dest.left 180 the raw value is -20 and the result 0; with dest.left 260 it is 60.
        return Math.max(0, farEdge - nearEdge);
    }

    /* Whether first, overlapping the beam of source, is preferable to second, which does not. */
    public static boolean isBetterInBeam(int direction, Rect source, Rect first, Rect second) {
        // Only the case where first overlaps the beam and second does not goes on; every other
        // combination returns false without looking at distances.
        boolean firstOverlaps = beamsOverlap(direction, source, first);
        boolean secondOverlaps = beamsOverlap(direction, source, second);
        if (secondOverlaps || !firstOverlaps) {
            return false;
        }
        switch (direction) {
            case View.FOCUS_LEFT:
                // Reached only when second is outside the beam. If second is not wholly beyond
                // source's leading edge (here its right edge is past source.left), first wins at
                // once; the other cases test the matching edges.
                if (source.left < second.right) {
                    return true;
                }
                break;
            case View.FOCUS_UP:
                if (source.top < second.bottom) {
                    return true;
                }
                break;
            case View.FOCUS_RIGHT:
                if (source.right > second.left) {
                    return true;
                }
                break;
            case View.FOCUS_DOWN:
                if (source.bottom > second.top) {
                    return true;
                }
                break;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        // Horizontal moves prefer the in-beam candidate outright once second lies fully ahead.
        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            return true;
        }
        // Vertical moves: first wins only if its gap is smaller than the distance to second's far
        // edge, floored at 1 so a gap of 0 still wins. Example UP: with source.top 500 and
        // first.bottom 450 the gap is 50. Second.top 300 gives a distance of 200, so first wins.
        // With second.top 480 the distance is 20, and first loses.
        int firstGap = gapInDirection(direction, source, first);
        int secondFarEdge;
        switch (direction) {
            case View.FOCUS_UP:
                secondFarEdge = source.top - second.top;
                break;
            case View.FOCUS_DOWN:
                secondFarEdge = second.bottom - source.bottom;
                break;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return firstGap < Math.max(1, secondFarEdge);
    }

    /* Whether dest overlaps source on the axis perpendicular to the direction. */
    public static boolean beamsOverlap(int direction, Rect source, Rect dest) {
        // Edges compare inclusively, so rectangles that only touch (dest.bottom == source.top for
        // a horizontal move) count as overlapping.
        switch (direction) {
            case View.FOCUS_LEFT:
            case View.FOCUS_RIGHT:
                return dest.bottom >= source.top && dest.top <= source.bottom;
            case View.FOCUS_UP:
            case View.FOCUS_DOWN:
                return dest.right >= source.left && dest.left <= source.right;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }

    /**
     * True when a pinned shortcut's id equals book.id; that lookup runs only above API 25 and when
     * pinning is supported. If no pinned shortcut matches, or the lookup is skipped, the result
     * falls back to whether book.pagesRead is above zero.
     */
    public static boolean isShortcutPinned(Context ctxt, Book book) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1
                && ShortcutManagerCompat.isRequestPinShortcutSupported(ctxt)) {
            ShortcutManager sm = (ShortcutManager) ctxt.getSystemService(Context.SHORTCUT_SERVICE);
            List<ShortcutInfo> pinnedShortcuts = sm.getPinnedShortcuts();
            for (ShortcutInfo shortcutInfo : pinnedShortcuts) {
                if (shortcutInfo.getId().equals(book.id))
                    return true;
            }
        }
        return book.pagesRead > 0;
    }

    /**
     * Reads the boolean resource isTablet, so the answer follows the resource set chosen for the
     * current configuration.
     */
    public static boolean isTablet(Context ctx) {
        return ctx.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Any exception from the input service is caught and dropped, so callers never see a failure;
     * with no focused view nothing happens.
     */
    public static void hideKeyboard(Activity context) {
        try {
            InputMethodManager inputmethodmanager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = context.getCurrentFocus();
            if (currentFocus != null)
                inputmethodmanager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Opens the soft keyboard on the view that has focus; does nothing when none has.
     */
    public static void showKeyboard(Activity context) {
        InputMethodManager inputmethodmanager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = context.getCurrentFocus();
        if (currentFocus != null)
            inputmethodmanager.showSoftInput(currentFocus, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * getActiveNetworkInfo is null when there is no default network; the first test catches that
     * before the second call dereferences it. A connecting network counts as available.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    public static void showToastResource(Context context, int stringResource) {
        showToast(context, context.getString(stringResource));
    }

    /**
     * Each call builds and starts a fresh MessageTimer with the message; showToastResource
     * resolves the string id first and then lands here.
     */
    public static void showToast(Context mContext, String msg) {
        new MessageTimer(mContext, msg).start();
    }

    /**
     * Builds a reduced copy of an unpacked EPUB directory. container.xml leads to the package
     * document, where the navigation and NCX entries are found. Those files, plus META-INF and
     * mimetype, are staged under tmpSource and zipped into a new temp file prefixed headerEpub_,
     * which the caller owns. Any Throwable, checked ones included, is rethrown unchanged through
     * rethrowUnchecked, so the method declares no throws clause.
     */
    public static File extractHeaderFile(Context context, File epubSpineFile, boolean isFromSystemSD) {
        try {
            epubSpineFile.getPath();
            File tmpDir;

            // When isFromSystemSD and a_2.j0 are both true, the tmp directory sits under the
            // directory a_2.z returns and is created if missing; otherwise the app's external
            // files tmp directory is used.
            if (isFromSystemSD && a_2.j0(context)) {

                if (a_2.j0(context)) {

                    File appExRoot = a_2.z(context);

                    tmpDir = new File(appExRoot, "tmp");
                    if (!tmpDir.exists()) {
                        tmpDir.mkdirs();
                    }
                } else {
                    tmpDir = null;
                }

            } else {
                tmpDir = context.getExternalFilesDir("tmp");
            }

            // tmpSource is only a staging path inside tmpDir, while createTempFile creates the zip
            // target on disk at once under a unique name.
            File tmpSource = new File(tmpDir, "tmp_" + epubSpineFile.getName());
            File tmpHeaderFile = File.createTempFile("headerEpub_", ".epub", tmpDir);
            try {

                /*Find Container.xml*/
                File containerFile = AccountPrefs.findChildFile(epubSpineFile, "META-INF/container.xml", false);
                if (containerFile == null) {
                    throw new FileNotFoundException("file 'META-INF/container.xml' not found.");
                }
                // The pattern accepts full-path and the package media-type in either order; only
                // element 0 of the result is used as the package path.
                String[] containerMatches = a_2.e0(containerFile,
                        "(?:full-path=[\"']([^\"']+)[\"'].+" + "media-type=[\"']application\\/oebps-package\\+xml[\"']|media-type=" +
                                "[\"']application\\/oebps-package\\+xml[\"'].+full-path=[\"']([^\"']+)[\"'])");
                String tocV2name = "";
                String containerPath = containerMatches.length > 0 ? containerMatches[0] : "";

                // The package path must contain a slash: for OEBPS/content.opf the folder is
                // OEBPS, but a path without one makes substring(0, -1) throw, which reaches the
                // outer catch and is rethrown. Toc hrefs are resolved against this folder.
                String containerFolderPath = containerPath.substring(0, containerPath.lastIndexOf("/"));

                /*Find OPF File*/
                File opfFile = AccountPrefs.findChildFile(epubSpineFile, containerPath, true);
                if (opfFile == null) throw new FileNotFoundException("file '" + containerPath +
                        "' not found.");

                /*Find toc file in version 3*/
                String[] tocV3Matches = a_2.e0(opfFile, "<item.+" +
                        "(?:properties=[\"']nav[\"'].+href=[\"']([^\"']+)[\"']|href=[\"']([^\"']+)[\"'].+properties=[\"']nav[\"'])");
                // The navigation document is looked up as folder plus the first matched href, e.g.
                // OEBPS/nav.xhtml.
                File tocV3File = AccountPrefs.findChildFile(epubSpineFile,
                        tocV3Matches.length > 0 ? containerFolderPath + "/" + tocV3Matches[0] : "", true);

                /*Find toc file in version 2*/
                String[] tocV2Matches = a_2.e0(opfFile, "<item.+" +
                        "(?:media-type=[\"']application\\/x-dtbncx\\+xml[\"']" +
                        ".+href=[\"']([^\"']+)[\"']|href=[\"']([^\"']+)[\"'].+" +
                        "media-type=[\"']application\\/x-dtbncx\\+xml[\"'])");
                File tocV2File = AccountPrefs.findChildFile(epubSpineFile,
                        tocV2Matches.length > 0 ? containerFolderPath + "/" + tocV2Matches[0] : tocV2name, true);

                /*If toc V2 or toc V3 not found*/
                if (tocV2File == null && tocV3File == null)
                    throw new FileNotFoundException("toc file version 2 or version 3 not found.");

                /*Add META-INF directory*/
                AccountPrefs.copyDirectory(AccountPrefs.findChildFile(epubSpineFile, "META-INF", false),
                        new File(tmpSource, "META-INF"));

                /*Add container .opf file*/
                AccountPrefs.copyDirectory(opfFile, resolveInside(tmpSource, containerFolderPath + "/" + opfFile.getName()));

                /*Add available v2 or v3 toc files*/
                if (tocV3File != null) {
                    // Each destination goes through resolveInside, which throws IOException if the
                    // joined path would leave tmpSource. The v3 and v2 toc files are copied
                    // independently, so the archive may carry both.
                    AccountPrefs.copyDirectory(tocV3File, resolveInside(tmpSource, containerFolderPath + "/" + tocV3File.getName()));
                }
                if (tocV2File != null) {
                    AccountPrefs.copyDirectory(tocV2File, resolveInside(tmpSource, containerFolderPath + "/" + tocV2File.getName()));
                }

                /*Add mimetype file*/
                File mimeFileSource = AccountPrefs.findChildFile(epubSpineFile, "mimetype", false);
                // mimetype is optional here; a missing one does not stop the archive from being
                // built.
                if (mimeFileSource != null) {
                    AccountPrefs.copyDirectory(mimeFileSource, new File(tmpSource, mimeFileSource.getName()));
                }

                /*Zip Files*/
                FileUtils.zip(tmpSource, tmpHeaderFile);

            } catch (Exception e) {
                // Rethrown as is; the finally still removes the staging tree whether zipping
                // succeeded or not, while tmpHeaderFile stays in place.
                throw e;
            } finally {
                AccountPrefs.deleteRecursively(tmpSource);
            }

            return tmpHeaderFile;
        } catch (Throwable t) {
            // rethrowUnchecked never returns; the throw keyword only satisfies Java's flow rules.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Requests a pinned home-screen shortcut that opens book through buildOpenBookIntent, using
     * shortcutIcon or the launcher icon when it is null. On API 26 and up the request goes through
     * ShortcutManager.requestPinShortcut. Below that, if pinning is supported, the legacy
     * INSTALL_SHORTCUT broadcast is sent instead. Either way, success is reported by the
     * pubreader.ACTION_SHORTCUT_CREATED broadcast, which the ActionReceiver registered here picks
     * up.
     */
    public static void addShortcut(@NonNull Context context, @NonNull Book book, @Nullable Bitmap shortcutIcon) {

        String id = book.id;
        String title = book.title;
        IconCompat icon;

        /*Basic Icon or not */
        if (shortcutIcon == null) {
            icon = IconCompat.createWithResource(context, R.drawable.ic_launcher);
        } else {
            icon = IconCompat.createWithBitmap(shortcutIcon);
        }

        Intent[] intents = { buildOpenBookIntent(context, book) };

        // Checked before the receiver is registered, so an empty title throws without leaving a
        // registration behind.
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("Shortcut must have a non-empty label");
        }

        // The confirmation comes from the app's own PendingIntent, so the receiver needs no export.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(new ActionReceiver(1), new IntentFilter("pubreader.ACTION_SHORTCUT_CREATED"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(new ActionReceiver(1), new IntentFilter("pubreader.ACTION_SHORTCUT_CREATED"));
        }

        int pendingFlags = 0;
        // FLAG_IMMUTABLE is applied from API 24 up; below that the flags stay 0. Request code 0
        // and the fixed action make repeated calls match the same PendingIntent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            pendingFlags = PendingIntent.FLAG_IMMUTABLE;
        }

        // The sender fires the confirmation broadcast once the launcher has accepted the pin
        // request.
        IntentSender intentSender = PendingIntent
                .getBroadcast(
                        context,
                        0,
                        new Intent("pubreader.ACTION_SHORTCUT_CREATED"),
                        pendingFlags
                )
                .getIntentSender();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            /*Shortcut object*/
            ShortcutCompat.noOp();
            // book.id becomes the shortcut id, which is the same value isShortcutPinned compares
            // pinned shortcuts against.
            ShortcutInfo.Builder shortcutInfoBuilder =
                    ShortcutCompat.createBuilder(context, id)
                            .setShortLabel(title)
                            .setIntents(intents);

            if (Build.VERSION.SDK_INT < 23) {
                throw new UnsupportedOperationException("This method is only supported on API level 23+");
            }
            ShortcutCompat.setIcon(shortcutInfoBuilder, icon.toIcon(context));

            if (!TextUtils.isEmpty(null)) {
                ShortcutCompat.clearLongLabel(shortcutInfoBuilder);
            }
            if (!TextUtils.isEmpty(null)) {
                ShortcutCompat.clearDisabledMessage(shortcutInfoBuilder);
            }
            ShortcutCompat.resetRank(shortcutInfoBuilder);

            // From API 29 long-lived status is set directly; earlier releases get the same false
            // flag as an extra under extraLongLived.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                shortcutInfoBuilder.setLongLived(false);
            } else {
                PersistableBundle persistableBundle = new PersistableBundle();
                persistableBundle.putBoolean("extraLongLived", false);
                ShortcutCompat.setExtras(shortcutInfoBuilder, persistableBundle);
            }

            if (Build.VERSION.SDK_INT >= 33) {
                // 0 means the shortcut is excluded from no surface.
                shortcutInfoBuilder.setExcludedFromSurfaces(0);
            }
            shortcutManager.requestPinShortcut(
                    shortcutInfoBuilder.build(),
                    intentSender
            );

        } else if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // Legacy path: the shortcut intent, label and icon travel as extras of the launcher
            // broadcast.
            Intent shortcutInstallIntentV25Before = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

            // Save the name and intent.
            shortcutInstallIntentV25Before.putExtra("android.intent.extra.shortcut.INTENT", intents[0]).putExtra
                    ("android.intent.extra.shortcut.NAME", title.toString());
            // Save the image icon: IconCompat resolves a resource icon and puts it in the intent.
            icon.addToShortcutIntent(shortcutInstallIntentV25Before, null, context);

            if (intentSender == null) {
                context.sendBroadcast(shortcutInstallIntentV25Before);
            } else {
                // Ordered broadcast with a final receiver: after every receiver has seen the
                // install intent, the final one fires intentSender, emitting the same confirmation
                // broadcast the API 26 path uses. A SendIntentException there is dropped.
                context.sendOrderedBroadcast(
                        shortcutInstallIntentV25Before,
                        null,
                        new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context receiverContext, Intent intent) {
                                try {
                                    intentSender.sendIntent(receiverContext, 0, null, null, null);
                                } catch (IntentSender.SendIntentException ignored) {
                                }
                            }
                        },
                        null, /* scheduler */
                        Activity.RESULT_OK,
                        null,
                        null);
            }
        }
    }

    /**
     * With pin support, the cover at book.coverUrl is loaded with default display options and
     * ImageTask receives the load callbacks; without it, an informational dialog with a single OK
     * button is shown instead.
     */
    public static void createWidget(Context context, Book book) {

        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {

            ImageLoader.getInstance().loadImage(book.coverUrl, (DisplayImageOptions) null, new
                    ImageTask(context, book));
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.widget_creation_title)
                    .setMessage(R.string.widget_creation_content)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    /* Whether the package document of the current book declares an element with id "frogindexjs". */
    public static boolean containsFrogIndex(Context context) throws FileNotFoundException {
        // The book is whatever AppContainer.downloadQueue.document currently holds; its directory
        // comes from a_2.O with the book's isbn and SD-card flag.
        Book currentBook = AppContainer.downloadQueue.document;
        File bookDir = a_2.O(context, currentBook.isbn, currentBook.isOnSdCard());
        File containerFile = AccountPrefs.findChildFile(bookDir, "META-INF/container.xml", false);
        if (containerFile == null) {
            throw new FileNotFoundException("file 'META-INF/container.xml' not found.");
        }
        // Same container lookup as extractHeaderFile; a missing container or package file throws
        // FileNotFoundException rather than returning false.
        String[] containerMatches = a_2.e0(containerFile,
                "(?:full-path=[\"']([^\"']+)[\"'].+" + "media-type=[\"']application\\/oebps-package\\+xml[\"']|media-type=" +
                        "[\"']application\\/oebps-package\\+xml[\"'].+full-path=[\"']([^\"']+)[\"'])");
        String opfPath = containerMatches.length > 0 ? containerMatches[0] : "";
        File opfFile = AccountPrefs.findChildFile(bookDir, opfPath, true);
        if (opfFile == null) {
            throw new FileNotFoundException("file '" + opfPath + "' not found.");
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            FileInputStream stream = new FileInputStream(opfFile);
            // Namespace processing is off, so attribute names keep any prefix and only a plain id
            // attribute matches; every start tag in the document is scanned, not only item
            // elements.
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            parser.setInput(stream, null);
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (parser.getAttributeName(i).equals("id") && parser.getAttributeValue(i).equals("frogindexjs")) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (XmlPullParserException | IOException e) {
            e.getMessage();
        }
        return false;
    }

    /* Looks up an item of the current book's package document and returns the value of targetAttr. */
    public static String findOpfItemValue(Context context, String attrName, String attrValue, String targetAttr)
            throws FileNotFoundException {
        Book currentBook = AppContainer.downloadQueue.document;
        File bookDir = a_2.O(context, currentBook.isbn, currentBook.isOnSdCard());
        File containerFile = AccountPrefs.findChildFile(bookDir, "META-INF/container.xml", false);
        if (containerFile == null) {
            throw new FileNotFoundException("file 'META-INF/container.xml' not found.");
        }
        String[] containerMatches = a_2.e0(containerFile,
                "(?:full-path=[\"']([^\"']+)[\"'].+" + "media-type=[\"']application\\/oebps-package\\+xml[\"']|media-type=" +
                        "[\"']application\\/oebps-package\\+xml[\"'].+full-path=[\"']([^\"']+)[\"'])");
        String opfPath = containerMatches.length > 0 ? containerMatches[0] : "";
        File opfFile = AccountPrefs.findChildFile(bookDir, opfPath, true);
        if (opfFile == null) {
            throw new FileNotFoundException("file '" + opfPath + "' not found.");
        }
        // attrName, attrValue and targetAttr are spliced into the pattern without escaping, so
        // they are read as regex text. The first alternative matches an item with
        // attrName=attrValue before targetAttr. The second matches targetAttr before a media-type
        // of application/pdf. Example: ("id", "cover", "href") yields the href of the item whose
        // id is cover.
        String[] itemMatches = a_2.e0(opfFile,
                "<item.+" + attrName + "=[\"']" + attrValue + "[\"'].+" + targetAttr + "=[\"']([^\"']+)[\"']|" + targetAttr
                        + "=[\"']([^\"']+)[\"'].+media-type=[\"']application\\/pdf[\"']");
        // No match gives an empty string rather than null.
        if (itemMatches != null && itemMatches.length > 0) {
            return itemMatches[0];
        }
        return "";
    }

    /**
     * Stores owner as a view tag under view_tree_saved_state_registry_owner; a null view throws
     * NullPointerException with message <this>.
     */
    public static void setSavedStateRegistryOwner(View view, WidgetHost owner) {
        Objects.requireNonNull(view, "<this>");
        view.setTag(R.id.view_tree_saved_state_registry_owner, owner);
    }

    /**
     * On API 23 and up the public setter is used. Below that, the private mOverlapAnchor field is
     * found by reflection once. overlapAnchorChecked is set even when the lookup failed, so later
     * calls skip both the lookup and the write. Access errors are ignored, leaving the popup
     * unchanged.
     */
    public static void setOverlapAnchor(PopupWindow window, boolean overlap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setOverlapAnchor(overlap);
        } else {
            final String fieldName = "mOverlapAnchor";

            if (!overlapAnchorChecked) {
                try {
                    overlapAnchorField = PopupWindow.class.getDeclaredField(fieldName);
                    overlapAnchorField.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    /* ignored */
                }
                overlapAnchorChecked = true;
            }
            Field f = overlapAnchorField;
            if (f != null) {
                try {
                    f.set(window, overlap);
                } catch (IllegalAccessException e) {
                    /* ignored */
                }
            }
        }
    }

    /**
     * Same scheme as setOverlapAnchor, for the setWindowLayoutType method: one reflective lookup
     * cached in windowLayoutTypeMethod, guarded by windowLayoutTypeChecked, with lookup and
     * invocation exceptions ignored.
     */
    public static void setWindowLayoutType(PopupWindow window, int layoutType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setWindowLayoutType(layoutType);
        } else {
            final String m = "setWindowLayoutType";
            if (!windowLayoutTypeChecked) {
                try {
                    final Class<PopupWindow> clazz = PopupWindow.class;

                    windowLayoutTypeMethod = clazz.getDeclaredMethod(m, int.class);
                    windowLayoutTypeMethod.setAccessible(true);
                } catch (Exception e) {
                }
                windowLayoutTypeChecked = true;
            }
            Method m2 = windowLayoutTypeMethod;
            if (m2 != null) {
                try {
                    m2.invoke(window, layoutType);
                } catch (Exception e) {
                }
            }
        }
    }

    public static Intent buildOpenBookIntent(
            Context context,
            Book book
    ) {
        Uri     uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);

        /*Deep link that opens this book in the app*/
        uri = Uri.parse(
                context.getString(R.string.flavor_application_scheme)
                        + "://openBookFromWidget/" +
                        book.id
        );
        uri.toString();

        intent.setData(uri);

        return intent;
    }

    /**
     * Decodes the first length bytes, then reads the Exif Orientation tag from the whole array and
     * rotates to match. Values 3 and 4 give 180 degrees, 6 and 7 give 90, and 5 and 8 give 270. A
     * missing, unparsable or other value leaves the bitmap as decoded. Only rotation is applied,
     * never a flip, and undecodable data throws IllegalStateException.
     */
    public static Bitmap decodeRotatedBitmap(int length, byte[] data) throws IOException {
        Bitmap temp = BitmapFactory.decodeByteArray(data, 0, length, null);
        if (temp == null) {
            throw new IllegalStateException("Could not decode image data");
        }

        int rotation = 0;
        ExifInterface exif;
        try (ByteArrayInputStream in = new ByteArrayInputStream(data)) {
            exif = new ExifInterface(in);
        }

        String orientationValue = exif.getAttribute("Orientation");
        int orientation = 1;
        if (orientationValue != null) {
            try {
                orientation = Integer.parseInt(orientationValue);
            } catch (NumberFormatException e) {
            }
        }

        switch (orientation) {
            case 3:
            case 4:
                rotation = 180;
                break;
            case 5:
            case 8:
                rotation = 270;
                break;
            case 6:
            case 7:
                rotation = 90;
                break;
            default:
                break;
        }

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // createBitmap returns a new rotated bitmap; a 400x300 image with orientation 6 comes
            // back 300x400.
            temp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, false);
        }

        return temp;
    }

    public abstract Context getContext();

    /**
     * A non-zero resource id is resolved through AppCompatResources against the context. An inline
     * color value (id 0), a missing value or a null result falls back to the TypedArray's own
     * getColorStateList.
     */
    public static ColorStateList getColorStateListAttr(
            @NonNull Context context,
            @NonNull TypedArray typedArray,
            int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    /**
     * Same preference order as getColorStateListAttr, applied to drawables.
     */
    public static Drawable getDrawableAttr(
            @NonNull Context context,
            @NonNull TypedArray typedArray,
            int index
    ) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable value = AppCompatResources.getDrawable(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        return typedArray.getDrawable(index);
    }

    /* Resolves an attribute against the activity animation style. */
    public static int getAnimationResource(Context context, int attr) {
        // Reads attr from the platform activity animation style, giving -1 when the style has no
        // such value; resourceId is read before recycle because the array cannot be used
        // afterwards.
        TypedArray typedArray = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{attr});
        int resourceId = typedArray.getResourceId(0, -1);
        typedArray.recycle();
        return resourceId;
    }

    /* Returns -9223372036854775807L when the packet carries no readable timestamp. */
    public static long readTimestamp(ParsableByteArray data, int timecodeElapseNum, int packetId) {
        data.setPosition(timecodeElapseNum);

        // Needs a 4-byte header word plus at least one more byte; fewer than 5 bytes left means no
        // timestamp. The returned marker is Long.MIN_VALUE + 1.
        if (data.bytesLeft() < 5) {
            return -9223372036854775807L;
        } else {
            // readInt is big-endian. A set bit 23 rejects the packet, and bits 8 to 20 (13 bits)
            // must equal packetId. Example: word 0x47010030 has bit 23 clear, gives field 0x100,
            // and has bit 5 set.
            int dataBlock = data.readInt();

            if ((dataBlock & 0x800000) != 0) {
                return -9223372036854775807L;
            } else {
                int packetIdField = (dataBlock & 0x1fff00) >> 8;
                if (packetIdField != packetId) {
                    return -9223372036854775807L;
                } else {

                    // Bit 5 of the word gates the rest. Next, the following byte must be at least
                    // 7, at least 7 bytes must remain, and bit 4 of the byte after must be set.
                    // Each readUnsignedByte advances the position only when evaluation reaches it.
                    if ((dataBlock & 0x20) != 0 && data.readUnsignedByte() >= 7 &&
                            data.bytesLeft() >= 7 && (data.readUnsignedByte() & 0x10) == 16) {
                        byte[] pcrBytes = new byte[6];
                        data.readBytes(pcrBytes, 0, 6);
                        // Builds a 33-bit value from the top 33 bits of the first five bytes:
                        // bytes 00 00 00 01 80 give (1 << 1) | (0x80 >> 7) = 3.
                        return (pcrBytes[0] & 0xffL) << 25
                                | (pcrBytes[1] & 0xffL) << 17
                                | (pcrBytes[2] & 0xffL) << 9
                                | (pcrBytes[3] & 0xffL) << 1
                                | (pcrBytes[4] & 0xffL) >> 7;
                    }

                    return -9223372036854775807L;
                }
            }
        }
    }

    public abstract void onError(Throwable errorText);

    public abstract void setFullscreen(boolean b);

    public abstract void setListener(AppComponent appComponent);

    public abstract void onStop();

    public abstract void setThemeResource(int defaultWebThemeResource);

    public abstract boolean isReady();

    public abstract void refresh();

    public abstract void setVisible(boolean mDown);

    public abstract void onPrepare();
    public abstract void onCreate();
    public abstract void onLoad();
    public abstract void setProgress(int progress);
    public abstract void setEnabled(boolean mNotifs);
    public abstract void setBackground(Drawable background);
    public abstract void onFinish();
    public abstract void setLayoutId(int layoutId);
    public abstract void setSelected(boolean b);
    public abstract void setContentView(View localView);
    public abstract void onDestroy();
    public abstract boolean handleKey(int keyCode, KeyEvent event);

    /**
     * The non-abstract instance hooks below return false or null, or do nothing, by default; a
     * subclass overrides them to change that.
     */
    public boolean isLoading() {
        return false;
    }

    public ActionModeBase createCallback(ConfigStore opts) {
        return null;
    }

    /**
     * getClass throws NullPointerException when buffer.data is null. The assertion requires
     * position 0 and an array at offset 0, so parseMetadata can index data.array() from 0 as the
     * payload start. Otherwise IllegalArgumentException is thrown before any parsing.
     */
    public Metadata readMetadata(MetadataInputBuffer buffer) {
        ByteBuffer temp = buffer.data;
        temp.getClass();
        Assertions.checkArgument(temp.position() == 0 && temp.hasArray() && temp.arrayOffset() == 0);
        return parseMetadata(buffer, temp);
    }

    public boolean onKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    /**
     * Called from readMetadata only after its buffer checks have passed.
     */
    public abstract Metadata parseMetadata(MetadataInputBuffer buffer, ByteBuffer data);

    public boolean isSupported() {
        return false;
    }

    public void onBackPressed() {
    }

    /**
     * No check that min <= max: clamp(5, 10, 20) is 10, clamp(25, 10, 20) is 20, and with min
     * above max an input below min still returns min.
     */
    public static int clamp(int input, int min, int max) {
        if (input < min) {
            return min;
        } else if (input > max) {
            return max;
        } else {
            return input;
        }
    }

    public abstract void setTitle2(CharSequence title);

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract int getCurrentIndex();
    public abstract int getCount();

    public abstract void onReset();

    public boolean shouldInterceptBack() {
        return false;
    }

    /**
     * Sets both cue-level text size fields to their unset markers (-Float.MAX_VALUE and
     * Integer.MIN_VALUE). It also removes every AbsoluteSizeSpan and RelativeSizeSpan from the
     * text while keeping all other spans. Text that is not Spanned, such as a plain String, is
     * left as is.
     */
    public static void resetTextSizeSpans(Cue.Builder cueBuilder) {
        cueBuilder.setTextSize(-3.4028235E38f, Integer.MIN_VALUE);
        CharSequence cueText = cueBuilder.getText();
        if (cueText instanceof Spanned) {
            // Spanned text that cannot be modified is copied into a SpannableString first so spans
            // can be removed; getText is then read again to pick up the copy.
            if (!(cueText instanceof Spannable)) {
                cueBuilder.setText(
                        SpannableString.valueOf(cueText));
            }
            CharSequence nonNullCueText = cueBuilder.getText();
            nonNullCueText.getClass();
            Spannable cueTextSpannable = (Spannable) nonNullCueText;
            int cueLength = cueTextSpannable.length();
            Object[] spans = cueTextSpannable.getSpans(0, cueLength, Object.class);
            for (Object span : spans) {
                if (span instanceof AbsoluteSizeSpan || span instanceof RelativeSizeSpan) {
                    cueTextSpannable.removeSpan(span);
                }
            }
        }
    }

    /**
     * Type erasure makes the cast to T unchecked, so any Throwable, checked or not, is thrown
     * without being declared; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t)
            throws T {
        throw (T) t;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symlinks. The target must lie
     * strictly below base. A child of OEBPS/../../x lands outside and throws IOException, and one
     * resolving to base itself also throws because of the separator check.
     */
    private static File resolveInside(File base, String child) throws IOException {
        File target = new File(base, child);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Entry is outside of the target directory: " + child);
        }
        return target;
    }

    /**
     * Removes every leading ../ segment, so ../../img/a.png becomes img/a.png. Null or empty input
     * is returned unchanged, and a ../ later in the string is kept.
     */
    public static String stripParentPrefix(String parent) {
        if (!TextUtils.isEmpty(parent)) {
            while (parent.startsWith("../")) {
                parent = parent.replaceFirst("\\.\\./", "");
            }
        }

        return parent;
    }

    /**
     * Scales a size value by its unit code: 0 multiplies by videoHeight, 1 by videoWidth, 2 keeps
     * it, and any other code yields -Float.MAX_VALUE. A value already equal to -Float.MAX_VALUE
     * passes through. Example: code 0, value 0.05 and height 720 give 36.
     */
    public static float applyDimensionUnit(int size, float value, int videoWidth, int videoHeight) {
        if (value == -3.4028235E38f) {
            return value;
        } else {
            switch (size) {
                case 0:
                    return value * videoHeight;
                case 1:
                    return value * videoWidth;
                case 2:
                    return value;
                default:
                    return -3.4028235E38f;
            }
        }
    }

    public static String toRelativePath(String url, String path, boolean keepAnchor) {
        int indexOfAnchor;

        if (TextUtils.isEmpty(url)) {
            return "";
        }

        String localUrlBase = "http://127.0.0.1:" + LocalServer.port;
        if (url.startsWith(localUrlBase)) {
            url = url.replaceFirst(localUrlBase, "");
        } else {
            url = url.replaceFirst(url.startsWith(ReaderSession.baseUrl) ?
                    ReaderSession.baseUrl : "file://", "");
        }

        // path must be non-empty or charAt(0) throws; the same holds for url once its prefix has
        // been removed.
        if (path.charAt(0) != '/') {
            path = "/" + path;
        }
        if (url.charAt(0) != '/') {
            url = "/" + url;
        }
        if (url.startsWith(path)) {
            url = url.replaceFirst(path, "");
        }

        if (url.charAt(0) == '/') {
            url = url.substring(1);
        }
        if (!keepAnchor) {
            // The query is cut first, then the fragment, so whichever of ? or # comes first ends
            // the result.
            indexOfAnchor = url.indexOf('?');
            if (indexOfAnchor >= 0) {
                url = url.substring(0, indexOfAnchor);
            }
            indexOfAnchor = url.indexOf('#');
            if (indexOfAnchor >= 0) {
                url = url.substring(0, indexOfAnchor);
            }
        }

        return url;
    }

    /**
     * Null entries are skipped and IOExceptions swallowed so each later closeable is still tried;
     * an unchecked exception from close would stop the loop.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable c : closeables) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns the distance from (x, y) to the farthest corner of the box from (0, 0) to (width,
     * height). Comparisons are strict, so a tie falls to a later corner with the same value.
     * Example: point (0, 0) in a 3 by 4 box gives 5, from the opposite corner.
     */
    public static float maxCornerDistance(float x, float y, float width, float height) {
        float result;
        float c1 = (float) Math.hypot((double) (0.0f - x), (double) (0.0f - y));
        float c2 = (float) Math.hypot((double) (width - x), (double) (0.0f - y));
        float c3 = (float) Math.hypot((double) (width - x), (double) (height - y));
        float c4 = (float) Math.hypot((double) (0.0f - x), (double) (height - y));

        if (c1 > c2 && c1 > c3 && c1 > c4) {
            result = c1;
        } else if (c2 > c3 && c2 > c4) {
            result = c2;
        } else if (c3 > c4) {
            result = c3;
        } else {
            result = c4;
        }

        return result;
    }

    /**
     * Hex SHA-1 of the text's bytes in the platform default charset, 40 lowercase characters.
     * Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair: 0x0a becomes
     * 10a, then 0a.
     */
    public static String sha1Hex(String text) throws NoSuchAlgorithmException {
        StringBuilder stringBuilder = new StringBuilder();

        byte[] textBytes = text.getBytes();
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.update(textBytes);
        byte[] sha1hash = md.digest();

        for (byte b : sha1hash) {
            String hexValue = Integer.toHexString((b & 0xFF) + 0x100);
            stringBuilder.append(hexValue.substring(1));
        }

        return stringBuilder.toString();
    }

    /**
     * Null-safe equality: two nulls are equal, and a is only asked to compare when it is non-null.
     */
    public static boolean objectsEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Returns size minus one, so an empty list gives -1; a null list throws NullPointerException
     * with message <this>.
     */
    public static int lastIndex(AbstractList abstractList) {
        Objects.requireNonNull(abstractList, "<this>");
        return abstractList.size() - 1;
    }
}
