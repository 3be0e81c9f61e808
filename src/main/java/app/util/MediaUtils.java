/*
 * Collects unrelated static helpers beside abstract hooks that subclasses such as AtomicUpdaters
 * fill in. The subtitle helpers walk a Subtitle's event times in order and push CuesWithTiming
 * chunks into a consumer, with emitChunksInRange handing each whole event to emitChunkAt. Each
 * track method first reads the allow_cookies preference through isCookiesAllowed, then adds one
 * event to the default analytics tracker and dispatches it at once. The remaining long helpers
 * cover checked and saturated arithmetic, rounded division, gcd and bit packing.
 */
package app.util;

import android.content.Context;
import android.graphics.Path;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.TransformationMethod;

import androidx.fragment.app.FragmentActivity;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Events;
import com.atinternet.tracker.Tracker;

import java.io.Closeable;
import java.math.RoundingMode;
import java.text.Normalizer;
import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import androidx.core.graphics.PathParser;
import androidx.media3.common.util.Consumer;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.SubtitleParser;

import com.google.common.base.Preconditions;

import app.annotation.ReaderPrefs;
import app.model.Book;
import fts.search.ElementRequest;
import tracking.PageEvent;

/**
 * Abstract base with a few text hooks, plus static helpers for time-indexed chunks, checked
 * math, path-data parsing and analytics events.
 */
public abstract class MediaUtils {
    public static ArrayList sharedList = new ArrayList();

    /**
     * In AtomicUpdaters these hooks are no-ops: isReady answers false and the wrap methods hand
     * back their argument.
     */
    public abstract boolean isReady();

    public abstract void setLocked(boolean b);

    public abstract void setSignalled(boolean value);

    public abstract TransformationMethod wrapTransformation(TransformationMethod method);

    public abstract InputFilter[] wrapFilters(InputFilter[] inputFilterArr);

    /**
     * Sends the cues active at event i as one chunk lasting until event i+1. For example, event
     * times 0, 2000 and 5000 with i=1 give a chunk starting at 2000 and lasting 3000. An event
     * with no cues is skipped, and a zero or negative gap emits nothing. The last index throws
     * IllegalStateException unless its cue list is empty, because no later event bounds its
     * duration.
     */
    public static void emitChunkAt(Subtitle timeIndex, int i, Consumer chunkSink) {
        long time = timeIndex.getEventTime(i);
        List entries = timeIndex.getCues(time);
        if (entries.isEmpty()) {
            return;
        }
        if (i != timeIndex.getEventTimeCount() - 1) {
            long duration = timeIndex.getEventTime(i + 1) - timeIndex.getEventTime(i);
            if (duration > 0) {
                chunkSink.accept(new CuesWithTiming(entries, time, duration));
                return;
            }
            return;
        }
        throw new IllegalStateException();
    }

    public static long saturatedMultiply(long a, long b) {
        // Leading zeros plus leading ones measures how many high bits a leaves spare; a total
        // above 65 across both operands guarantees the product fits.
        int leadingZeros = Long.numberOfLeadingZeros(a) + Long.numberOfLeadingZeros(~a);
        int leadingZeros2 = Long.numberOfLeadingZeros(b) + Long.numberOfLeadingZeros(~b);
        if (leadingZeros + leadingZeros2 > 65) {
            return a * b;
        }
        // Long.MAX_VALUE when the signs agree, Long.MIN_VALUE otherwise
        long limit = ((a ^ b) >>> 63) + Long.MAX_VALUE;
        // Below 64 spare bits the product surely overflows, and so does Long.MIN_VALUE times a
        // negative value. For example, (1L<<40) squared has 23+23=46 spare bits and returns
        // Long.MAX_VALUE.
        if ((leadingZeros + leadingZeros2 < 64) | (b == Long.MIN_VALUE & a < 0)) {
            return limit;
        }
        // Only the borderline 64 or 65 case reaches here; dividing the product back by a detects a
        // wrapped result.
        long product = a * b;
        if (a != 0 && product / a != b) {
            return limit;
        }
        return product;
    }

    /**
     * The mode goes to the default tracker even when null or empty, but it is saved to the
     * analytics preferences only when non-empty, so a blank value leaves the stored mode
     * unchanged.
     */
    public static void setAuthenticationMode(Context context, String str) {
        ATInternet.getInstance().getDefaultTracker().setProp("mode_authentification", str, true);
        if (!TextUtils.isEmpty(str)) {
            context.getSharedPreferences("pref_bbm_analytics", 0).edit().putString("authent_mode", str).apply();
        }
    }

    public static void emitChunksInRange(Subtitle timeIndex, SubtitleParser.OutputOptions seekRequest, Consumer chunkSink) {
        boolean startedInsideChunk;
        int startIndex;
        long startTime = seekRequest.startTimeUs;
        // With this sentinel start time, output begins at the first event and no partial chunk is
        // produced.
        if (startTime == -9223372036854775807L) {
            startIndex = 0;
        } else {
            // getNextEventTimeIndex gives the first event strictly after startTime, or -1, which
            // is treated as past the end. Stepping back one includes an exact match: times 0,
            // 1000, 3000 with start 1000 give next=2, then index 1.
            int next = timeIndex.getNextEventTimeIndex(startTime);
            int index = next == -1 ? timeIndex.getEventTimeCount() : next;
            startIndex = (index <= 0 || timeIndex.getEventTime(index + (-1)) != startTime) ? index : index - 1;
        }
        // If startTime falls inside a cue span before the start event, a partial chunk from
        // startTime up to that event is emitted first. For example, times 0 and 2000 with start
        // 500 give startIndex 1 and a chunk at 500 lasting 1500.
        if (startTime != -9223372036854775807L && startIndex < timeIndex.getEventTimeCount()) {
            List entries = timeIndex.getCues(startTime);
            long time = timeIndex.getEventTime(startIndex);
            long requestStart = seekRequest.startTimeUs;
            if (entries.isEmpty() || requestStart >= time) {
                startedInsideChunk = false;
            } else {
                chunkSink.accept(new CuesWithTiming(entries, requestStart, time - requestStart));
                startedInsideChunk = true;
            }
        } else {
            startedInsideChunk = false;
        }
        for (int i3 = startIndex; i3 < timeIndex.getEventTimeCount(); i3++) {
            emitChunkAt(timeIndex, i3, chunkSink);
        }
        // With outputAllCues, the events before the start are emitted after the later ones. If a
        // partial chunk was sent, the event containing startTime is cut so that it ends at
        // startTime, which makes the two pieces cover it once. In the example, startIndex drops to
        // 0, the loop emits nothing and the final chunk starts at 0 and lasts 500.
        if (seekRequest.outputAllCues) {
            if (startedInsideChunk) {
                startIndex--;
            }
            for (int i4 = 0; i4 < startIndex; i4++) {
                emitChunkAt(timeIndex, i4, chunkSink);
            }
            if (startedInsideChunk) {
                chunkSink.accept(new CuesWithTiming(timeIndex.getCues(startTime), timeIndex.getEventTime(startIndex), startTime - timeIndex.getEventTime(startIndex)));
            }
        }
    }

    /**
     * The right single quote becomes an underscore, NFD splits accented letters so the non-ASCII
     * marks are dropped, and every remaining character outside letters, digits and . _ ~ / -
     * becomes an underscore before lowercasing. For example, "Élève 2" gives "eleve_2".
     */
    public static String sanitizeName(String str) {
        if (str == null) {
            return "null";
        }
        return Normalizer.normalize(str.replaceAll("’", "_"), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").replaceAll("[^a-zA-Z0-9._~/-]", "_").toLowerCase();
    }

    /**
     * Strips brackets and spaces and turns commas into pipes, so "[a, b c]" gives "a|bc". Null,
     * empty input or an empty result such as "[]" gives the string "null".
     */
    public static String joinWithPipes(String str) {
        if (str != null && !str.isEmpty()) {
            String replace = str.replace("[", "").replace("]", "").replace(" ", "").replace(",", "|");
            if (!replace.isEmpty()) {
                return replace;
            }
        }
        return "null";
    }

    /**
     * Sends a click.action event built from str2 then str, only with cookie consent, and
     * dispatches immediately.
     */
    public static void trackClick(Context context, String str, String str2) {
        if (isCookiesAllowed(context)) {
            Tracker defaultTracker = ATInternet.getInstance().getDefaultTracker();
            defaultTracker.Events().add("click.action", new ElementRequest(str2, str));
            defaultTracker.dispatch();
        }
    }

    /**
     * An unset preference counts as consent, so tracking runs until allow_cookies is explicitly
     * stored as false.
     */
    public static boolean isCookiesAllowed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allow_cookies", true);
    }

    /**
     * Bundles match when their page and page-size extras agree, with a missing key read as -1. A
     * null bundle counts as one with both keys unset, so null equals a bundle lacking both extras
     * but not one that sets a page.
     */
    public static boolean bundlePagesEqual(Bundle bundle, Bundle bundle2) {
        if (bundle == bundle2) {
            return true;
        }
        if (bundle == null) {
            return (bundle2.getInt("android.media.browse.extra.PAGE", -1) == -1 && bundle2.getInt("android.media.browse.extra.PAGE_SIZE", -1) == -1) ? true : false;
        }
        if (bundle2 == null) {
            if (bundle.getInt("android.media.browse.extra.PAGE", -1) == -1 && bundle.getInt("android.media.browse.extra.PAGE_SIZE", -1) == -1) {
                return true;
            }
        } else if (bundle.getInt("android.media.browse.extra.PAGE", -1) == bundle2.getInt("android.media.browse.extra.PAGE", -1) && bundle.getInt("android.media.browse.extra.PAGE_SIZE", -1) == bundle2.getInt("android.media.browse.extra.PAGE_SIZE", -1)) {
            return true;
        }
        return false;
    }

    /**
     * Compares only shape: the same node count and, per node, the same command type and parameter
     * count. Parameter values are ignored, and either array being null gives false.
     */
    public static boolean sameSegments(PathParser.PathDataNode[] pathSegmentArr, PathParser.PathDataNode[] pathSegmentArr2) {
        if (pathSegmentArr == null || pathSegmentArr2 == null) {
            return false;
        }
        if (pathSegmentArr.length != pathSegmentArr2.length) {
            return false;
        }
        for (int i = 0; i < pathSegmentArr.length; i++) {
            if (pathSegmentArr[i].mType != pathSegmentArr2[i].mType || pathSegmentArr[i].mParams.length != pathSegmentArr2[i].mParams.length) {
                return false;
            }
        }
        return true;
    }

    /**
     * Overflow needs operands of the same sign and a sum whose sign differs from a. For example,
     * Long.MAX_VALUE + 1 wraps negative and throws.
     */
    public static long checkedAdd(long a, long b) {
        long sum = a + b;
        if (((a ^ b) < 0) | ((a ^ sum) >= 0)) {
            return sum;
        }
        throw new ArithmeticException("overflow: checkedAdd(" + a + ", " + b + ")");
    }

    /**
     * Any Exception from close is swallowed, so callers cannot tell whether closing succeeded;
     * Errors still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies the first min(i, length) values into a new array of length i and zero-pads the rest,
     * so [1,2,3] with i=5 gives [1,2,3,0,0]. A negative i throws IllegalArgumentException.
     */
    public static float[] copyFloats(float[] fArr, int i) {
        if (i >= 0) {
            float[] fArr2 = new float[i];
            if (fArr.length < 0) {
                throw new ArrayIndexOutOfBoundsException();
            }
            System.arraycopy(fArr, 0, fArr2, 0, Math.min(i, fArr.length));
            return fArr2;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Failures while building the Path are rethrown with the path string in the message.
     * Exceptions from createNodesFromPathData occur before the try and are not wrapped.
     */
    public static Path createPath(String str) {
        Path path = new Path();
        PathParser.PathDataNode[] parsePathData = PathParser.createNodesFromPathData(str);
        try {
            PathParser.PathDataNode.nodesToPath(parsePathData, path);
            return path;
        } catch (RuntimeException e) {
            throw new RuntimeException("Error in parsing ".concat(str), e);
        }
    }

    /**
     * Sends a click.action event with click set to ajouter_cours, only with cookie consent.
     */
    public static void trackAddCourse(FragmentActivity fragmentActivity) {
        if (isCookiesAllowed(fragmentActivity)) {
            Tracker defaultTracker = ATInternet.getInstance().getDefaultTracker();
            Events Events = defaultTracker.Events();
            AbstractMap elementRequest = new ElementRequest(3);
            elementRequest.put("click", "ajouter_cours");
            Events.add("click.action", elementRequest);
            defaultTracker.dispatch();
        }
    }

    public static long divideRounded(long a, long b, RoundingMode roundingMode) {
        // Acts as a null check, so a null mode throws NullPointerException before dividing; b of
        // zero throws ArithmeticException at the division.
        roundingMode.getClass();
        // Java division truncates toward zero, so quotient is already the DOWN result, and each
        // mode only decides whether to add signum, one step away from zero.
        long quotient = a / b;
        long remainder = a - (b * quotient);
        if (remainder == 0) {
            return quotient;
        }
        // +1 when a and b share a sign, -1 otherwise
        int signum = 1 | ((int) ((a ^ b) >> 63));
        int halfwayStep = 0;
        switch (roundingMode) {
            case UNNECESSARY:
                if (remainder == 0) {
                    return quotient;
                }
                throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
            case DOWN:
                return quotient;
            case FLOOR:
                if (signum >= 0) {
                    return quotient;
                }
                break;
            case UP:
                break;
            case CEILING:
                if (signum > 0) {
                    break;
                } else {
                    return quotient;
                }
            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN:
                long abs = Math.abs(remainder);
                // Compares the remainder with half the divisor without overflow: zero means
                // exactly halfway, and positive means past it. For example, 7/2 gives q=3 and r=1,
                // so abs2=0.
                long abs2 = abs - (Math.abs(b) - abs);
                if (abs2 == 0) {
                    // At exactly halfway, HALF_UP steps away from zero, HALF_EVEN steps only for
                    // an odd quotient and HALF_DOWN keeps it. So 7/2 under HALF_EVEN gives 4,
                    // while 5/2 gives 2.
                    if (roundingMode == RoundingMode.HALF_UP || (roundingMode == RoundingMode.HALF_EVEN && (1 & quotient) != 0)) {
                        halfwayStep = signum;
                    }
                    if (halfwayStep != 0) {
                        break;
                    } else {
                        return quotient;
                    }
                } else {
                    if (abs2 <= 0) {
                        signum = 0;
                    }
                    if (signum != 0) {
                        break;
                    } else {
                        return quotient;
                    }
                }
            default:
                throw new AssertionError();
        }
        return quotient + signum;
    }

    /**
     * Binary gcd for non-negative inputs: negative arguments throw IllegalArgumentException, and a
     * zero argument returns the other one, so gcd(0,0) is 0.
     */
    public static long gcd(long a, long b) {
        Preconditions.checkArgument(a >= 0, "%s (%s) must be >= 0", "a", a);
        Preconditions.checkArgument(b >= 0, "%s (%s) must be >= 0", "b", b);
        if (a == 0) {
            return b;
        }
        if (b == 0) {
            return a;
        }
        // Strips the factors of two from both values so they are odd; the common power of two is
        // restored at the end.
        int numberOfTrailingZeros = Long.numberOfTrailingZeros(a);
        long oddA = a >> numberOfTrailingZeros;
        int numberOfTrailingZeros2 = Long.numberOfTrailingZeros(b);
        long oddB = b >> numberOfTrailingZeros2;
        // Each pass keeps the smaller odd value in oddB and replaces oddA with the odd part of
        // their difference, without branching. For gcd(12,18), 3 and 9 become 3 and 3, and the
        // result is 3<<1 = 6.
        while (oddA != oddB) {
            long delta = oddA - oddB;
            // delta when negative, else zero
            long negativePart = delta >> 63 & delta;
            long absDelta = delta - negativePart - negativePart;
            oddB += negativePart;
            oddA = absDelta >> Long.numberOfTrailingZeros(absDelta);
        }
        return oddA << Math.min(numberOfTrailingZeros, numberOfTrailingZeros2);
    }

    /**
     * The mask stops i's sign from spreading into the high word, so packInts(-1, 1) is
     * 0x1FFFFFFFF.
     */
    public static long packInts(int i, int i2) {
        return ((long) i) & 4294967295L | (((long) i2) << 32);
    }

    /**
     * Forces all 32 high bits to one whatever the sign of i, so widenSigned(5) is -4294967291.
     */
    public static long widenSigned(int i) {
        return ((long) i) | -4294967296L;
    }

    /**
     * XOR-folds the high word into the low word, so longHash(1L<<32) is 1.
     */
    public static int longHash(long value) {
        return (int) (value ^ (value >>> 32));
    }

    /**
     * Sends a click.exit event with click set to bbe, only with cookie consent.
     */
    public static void trackBbeExit(Context context) {
        if (isCookiesAllowed(context)) {
            Tracker defaultTracker = ATInternet.getInstance().getDefaultTracker();
            Events Events = defaultTracker.Events();
            AbstractMap elementRequest = new ElementRequest(9);
            elementRequest.put("click", "bbe");
            Events.add("click.exit", elementRequest);
            defaultTracker.dispatch();
        }
    }

    /**
     * Sends a click.exit event with click set to labo_maths, only with cookie consent.
     */
    public static void trackLabExit(Context context) {
        if (isCookiesAllowed(context)) {
            Tracker defaultTracker = ATInternet.getInstance().getDefaultTracker();
            Events Events = defaultTracker.Events();
            AbstractMap elementRequest = new ElementRequest(12);
            elementRequest.put("click", "labo_maths");
            Events.add("click.exit", elementRequest);
            defaultTracker.dispatch();
        }
    }

    /**
     * Builds a page.display event from the book, reader preferences, three strings and two lists,
     * and dispatches it only with cookie consent.
     */
    public static void trackPageDisplay(FragmentActivity fragmentActivity, Book book, ReaderPrefs readerPrefs, String str, String str2, String str3, AbstractList abstractList, AbstractList abstractList2) {
        if (isCookiesAllowed(fragmentActivity)) {
            Tracker defaultTracker = ATInternet.getInstance().getDefaultTracker();
            defaultTracker.Events().add("page.display", new PageEvent(book, readerPrefs, str, str2, str3, abstractList, abstractList2));
            defaultTracker.dispatch();
        }
    }
}
