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

import app.annotation.ReaderPrefs;
import app.model.Book;
import callback.ChunkSink;
import fts.search.ElementRequest;
import helper.FragmentTransactionHelper;
import loading.LoadState;
import math.Preconditions;
import timing.Chunk;
import timing.SeekRequest;
import timing.TimeIndex;
import tracking.PageEvent;
import vector.PathSegment;

/**
 * Abstract base for atomic field access, plus static helpers for time-indexed chunks, checked
 * math, path-data parsing and analytics events.
 */
public abstract class MediaUtils {
    public static ArrayList sharedList;

    public abstract boolean isReady();

    public abstract void setLocked(boolean b);

    public abstract boolean casState(Task task, Outcome expect, Outcome update);

    public abstract boolean casObject(Task task, Object expect, Object update);

    public abstract boolean casNext(Task task, Waiter expect, Waiter update);

    public abstract void setNext(Waiter waiter, Waiter next);

    public abstract void setThread(Waiter waiter, Thread thread);

    public abstract void setSignalled(boolean value);

    public abstract TransformationMethod wrapTransformation(TransformationMethod method);

    public abstract InputFilter[] wrapFilters(InputFilter[] inputFilterArr);

    /**
     * Sends the chunk that starts at index i and lasts until index i+1. Nothing is sent when there
     * are no entries at that time, or when the next time is not strictly later. Calling this for
     * the last index throws, because that index has no end time.
     */
    public static void emitChunkAt(TimeIndex timeIndex, int i, ChunkSink chunkSink) {
        long time = timeIndex.timeAt(i);
        List entries = timeIndex.entriesAt(time);
        if (entries.isEmpty()) {
            return;
        }
        if (i != timeIndex.size() - 1) {
            long duration = timeIndex.timeAt(i + 1) - timeIndex.timeAt(i);
            if (duration > 0) {
                chunkSink.accept(new Chunk(entries, time, duration));
                return;
            }
            return;
        }
        throw new IllegalStateException();
    }

    /**
     * Multiplies two longs and clamps the result to Long.MAX_VALUE or Long.MIN_VALUE on overflow.
     * The leading-zero count of a value plus that of its complement measures how many bits it
     * really uses.
     */
    public static long saturatedMultiply(long a, long b) {
        int leadingZeros = Long.numberOfLeadingZeros(a) + Long.numberOfLeadingZeros(~a);
        int leadingZeros2 = Long.numberOfLeadingZeros(b) + Long.numberOfLeadingZeros(~b);
        // More than 65 spare bits in total means the product always fits, so plain multiplication
        // is exact.
        if (leadingZeros + leadingZeros2 > 65) {
            return a * b;
        }
        // Long.MAX_VALUE when the signs agree, Long.MIN_VALUE otherwise
        long limit = ((a ^ b) >>> 63) + Long.MAX_VALUE;
        // Fewer than 64 spare bits always overflows. MIN_VALUE times a negative number also
        // overflows, and the division check below cannot catch that case.
        if ((leadingZeros + leadingZeros2 < 64) | (b == Long.MIN_VALUE & a < 0)) {
            return limit;
        }
        long product = a * b;
        // Exactly 64 or 65 spare bits is the borderline case, so the product is checked by
        // dividing it back.
        if (a != 0 && product / a != b) {
            return limit;
        }
        return product;
    }

    public static void setAuthenticationMode(Context context, String str) {
        ATInternet.getInstance().getDefaultTracker().setProp("mode_authentification", str, true);
        if (!TextUtils.isEmpty(str)) {
            context.getSharedPreferences("pref_bbm_analytics", 0).edit().putString("authent_mode", str).apply();
        }
    }

    /**
     * Says whether more items should be loaded. This is true when not already loading, a direction
     * is still loadable, and position i is below 75% of i2. For example, 74 of 100 gives true and
     * 3 of 4 (75%) gives false. i2 must be non-zero once the earlier checks pass.
     */
    public static boolean needsRefill(LoadState loadState, int i, int i2) {
        return (loadState == null || loadState.loading || (!loadState.canLoadNext() && !loadState.canLoadPrevious()) || ((i * 100) / i2) >= 75) ? false : true;
    }

    /**
     * Sends every chunk from the request's start time to the end. When includeEarlier is set, it
     * then wraps around and sends the earlier chunks. A start that falls inside a chunk is split:
     * first the part from the start up to the next time, and at the end the part before the start.
     */
    public static void emitChunksInRange(TimeIndex timeIndex, SeekRequest seekRequest, ChunkSink chunkSink) {
        boolean startedInsideChunk;
        int startIndex;
        long startTime = seekRequest.startTime;
        // This sentinel start time means "from the beginning": index 0, with no split chunk.
        if (startTime == -9223372036854775807L) {
            startIndex = 0;
        } else {
            int next = timeIndex.nextIndex(startTime);
            int index = next == -1 ? timeIndex.size() : next;
            // An index whose time equals the start exactly is included. Otherwise the first later
            // index is used, or size() when none is later.
            startIndex = (index <= 0 || timeIndex.timeAt(index + (-1)) != startTime) ? index : index - 1;
        }
        if (startTime != -9223372036854775807L && startIndex < timeIndex.size()) {
            List entries = timeIndex.entriesAt(startTime);
            long time = timeIndex.timeAt(startIndex);
            long requestStart = seekRequest.startTime;
            if (entries.isEmpty() || requestStart >= time) {
                startedInsideChunk = false;
            } else {
                chunkSink.accept(new Chunk(entries, requestStart, time - requestStart));
                startedInsideChunk = true;
            }
        } else {
            startedInsideChunk = false;
        }
        for (int i3 = startIndex; i3 < timeIndex.size(); i3++) {
            emitChunkAt(timeIndex, i3, chunkSink);
        }
        if (seekRequest.includeEarlier) {
            if (startedInsideChunk) {
                // Step back so the chunk that holds the start is not sent whole. Its leading part
                // is sent below.
                startIndex--;
            }
            for (int i4 = 0; i4 < startIndex; i4++) {
                emitChunkAt(timeIndex, i4, chunkSink);
            }
            if (startedInsideChunk) {
                chunkSink.accept(new Chunk(timeIndex.entriesAt(startTime), timeIndex.timeAt(startIndex), startTime - timeIndex.timeAt(startIndex)));
            }
        }
    }

    /**
     * Turns a name into lowercase ASCII made only of letters, digits and ._~/-. NFD splits
     * accented letters so their marks are removed: "Café’s" becomes "cafe_s". Null gives the
     * string "null".
     */
    public static String sanitizeName(String str) {
        if (str == null) {
            return "null";
        }
        return Normalizer.normalize(str.replaceAll("’", "_"), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").replaceAll("[^a-zA-Z0-9._~/-]", "_").toLowerCase();
    }

    /**
     * Turns a list-style string into a pipe-separated one: "[a, b]" becomes "a|b". Null, empty, or
     * input that ends up empty gives "null".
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
     * Every tracking method sends nothing unless the user allows cookies. Consent defaults to
     * allowed.
     */
    public static void trackClick(Context context, String str, String str2) {
        if (isCookiesAllowed(context)) {
            Tracker defaultTracker = ATInternet.getInstance().getDefaultTracker();
            defaultTracker.Events().add("click.action", new ElementRequest(str2, str));
            defaultTracker.dispatch();
        }
    }

    public static boolean isCookiesAllowed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allow_cookies", true);
    }

    /**
     * Compares the paging extras only. A missing key reads as -1, so a null bundle equals a bundle
     * with no paging set.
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
     * Checks that the shapes are compatible (same command types and parameter counts), not that
     * the values are equal. Null on either side gives false.
     */
    public static boolean sameSegments(PathSegment[] pathSegmentArr, PathSegment[] pathSegmentArr2) {
        if (pathSegmentArr == null || pathSegmentArr2 == null) {
            return false;
        }
        if (pathSegmentArr.length != pathSegmentArr2.length) {
            return false;
        }
        for (int i = 0; i < pathSegmentArr.length; i++) {
            if (pathSegmentArr[i].type != pathSegmentArr2[i].type || pathSegmentArr[i].params.length != pathSegmentArr2[i].params.length) {
                return false;
            }
        }
        return true;
    }

    /**
     * Overflow is only possible when a and b share a sign and the sum's sign differs from it.
     * Example: MAX_VALUE + 1 throws.
     */
    public static long checkedAdd(long a, long b) {
        long sum = a + b;
        if (((a ^ b) < 0) | ((a ^ sum) >= 0)) {
            return sum;
        }
        throw new ArithmeticException("overflow: checkedAdd(" + a + ", " + b + ")");
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns a copy of length i, truncated or padded with zeros. A negative i throws
     * IllegalArgumentException.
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
     * Splits SVG-style path data into one segment per command letter. Example: "M1,2L3-4z" gives
     * M[1,2], L[3,-4], z[]. Numbers are split at spaces and commas, at a minus not after an
     * exponent, and at a second dot: "1.5.5" gives 1.5 and .5.
     */
    public static PathSegment[] parsePathData(String str) {
        ArrayList arrayList = new ArrayList();
        int end = 1;
        int start = 0;
        for (; end < str.length(); end++) {
            // advance to the next command letter; exponent markers are not commands
            for (; end < str.length(); end++) {
                char charAt = str.charAt(end);
                // A character is a letter when it lies inside A..Z or a..z. Each range test is a
                // product that is at most zero.
                if (((charAt - 90) * (charAt - 65) <= 0 || (charAt - 122) * (charAt - 97) <= 0) && charAt != 'e'
                        && charAt != 'E') {
                    break;
                }
            }
            String substring = str.substring(start, end).trim();
            if (!substring.isEmpty()) {
                float[] values;
                if (substring.charAt(0) != 'z' && substring.charAt(0) != 'Z') {
                    try {
                        float[] fArr = new float[substring.length()];
                        int length = substring.length();
                        int pos = 1;
                        int count = 0;
                        while (pos < length) {
                            int index = pos;
                            boolean afterExponent = false;
                            boolean seenDot = false;
                            boolean endOfNumber = false;
                            boolean nextStartsHere = false;
                            for (; index < substring.length(); index++) {
                                char charAt = substring.charAt(index);
                                if (charAt != ' ') {
                                    if (charAt != 'E' && charAt != 'e') {
                                        switch (charAt) {
                                            case ',':
                                                afterExponent = false;
                                                endOfNumber = true;
                                                break;
                                            case '-':
                                                // a minus not following an exponent starts the next number
                                                if (index != pos && !afterExponent) {
                                                    afterExponent = false;
                                                    endOfNumber = true;
                                                    nextStartsHere = true;
                                                    break;
                                                }
                                                afterExponent = false;
                                                break;
                                            case '.':
                                                // a second dot starts the next number
                                                if (!seenDot) {
                                                    afterExponent = false;
                                                    seenDot = true;
                                                    break;
                                                }
                                                afterExponent = false;
                                                endOfNumber = true;
                                                nextStartsHere = true;
                                                break;
                                            default:
                                                afterExponent = false;
                                                break;
                                        }
                                    } else {
                                        afterExponent = true;
                                    }
                                } else {
                                    afterExponent = false;
                                    endOfNumber = true;
                                }
                                if (endOfNumber) {
                                    break;
                                }
                            }
                            if (pos < index) {
                                // Empty pieces, such as two separators in a row, are skipped, not
                                // parsed.
                                fArr[count] = Float.parseFloat(substring.substring(pos, index));
                                count++;
                            }
                            if (nextStartsHere) {
                                // A minus or second dot that ends a number also begins the next
                                // one, so it is not consumed.
                                pos = index;
                            } else {
                                pos = index + 1;
                            }
                        }
                        values = copyFloats(fArr, count);
                    } catch (NumberFormatException e) {
                        throw new RuntimeException(FragmentTransactionHelper.concat("error in parsing \"", substring, "\""), e);
                    }
                } else {
                    values = new float[0];
                }
                arrayList.add(new PathSegment(substring.charAt(0), values));
            }
            start = end;
        }
        // Keeps a lone command letter left at the end of the string, which the loop does not add.
        if (end - start == 1 && start < str.length()) {
            arrayList.add(new PathSegment(str.charAt(start), new float[0]));
        }
        return (PathSegment[]) arrayList.toArray(new PathSegment[0]);
    }

    /**
     * Builds an android Path from path data. Errors from applying the segments are rethrown with
     * the whole input string in the message.
     */
    public static Path createPath(String str) {
        Path path = new Path();
        PathSegment[] parsePathData = parsePathData(str);
        try {
            PathSegment.appendToPath(parsePathData, path);
            return path;
        } catch (RuntimeException e) {
            throw new RuntimeException("Error in parsing ".concat(str), e);
        }
    }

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

    public static PathSegment[] copyPathSegments(PathSegment[] pathSegmentArr) {
        PathSegment[] pathSegmentArr2 = new PathSegment[pathSegmentArr.length];
        for (int i = 0; i < pathSegmentArr.length; i++) {
            pathSegmentArr2[i] = new PathSegment(pathSegmentArr[i]);
        }
        return pathSegmentArr2;
    }

    /**
     * Divides a by b with the given rounding. A b of zero throws ArithmeticException from the
     * division. Example: 7/2 HALF_EVEN gives 4, because 3 is odd, and 5/2 HALF_EVEN gives 2.
     */
    public static long divideRounded(long a, long b, RoundingMode roundingMode) {
        roundingMode.getClass();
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
                // abs2 has the sign of 2|r| - |b|: zero means exactly halfway, and positive means
                // past halfway.
                long abs2 = abs - (Math.abs(b) - abs);
                if (abs2 == 0) {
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
     * Binary (Stein) gcd for non-negative inputs. Example: gcd(12, 18) = 6. gcd(0, b) is b.
     */
    public static long gcd(long a, long b) {
        Preconditions.checkNonNegative("a", a);
        Preconditions.checkNonNegative("b", b);
        if (a == 0) {
            return b;
        }
        if (b == 0) {
            return a;
        }
        int numberOfTrailingZeros = Long.numberOfTrailingZeros(a);
        long oddA = a >> numberOfTrailingZeros;
        int numberOfTrailingZeros2 = Long.numberOfTrailingZeros(b);
        long oddB = b >> numberOfTrailingZeros2;
        while (oddA != oddB) {
            long delta = oddA - oddB;
            // delta when negative, else zero
            long negativePart = delta >> 63 & delta;
            // absDelta is |oddA - oddB|, and oddB becomes the smaller of the two. Both stay odd.
            long absDelta = delta - negativePart - negativePart;
            oddB += negativePart;
            oddA = absDelta >> Long.numberOfTrailingZeros(absDelta);
        }
        // Puts back the power of two the inputs share.
        return oddA << Math.min(numberOfTrailingZeros, numberOfTrailingZeros2);
    }

    /**
     * Packs i into the low 32 bits, taken as unsigned, and i2 into the high 32 bits. Example:
     * packInts(-1, 1) = 0x1FFFFFFFF.
     */
    public static long packInts(int i, int i2) {
        return ((long) i) & 4294967295L | (((long) i2) << 32);
    }

    /**
     * Sets the upper 32 bits to ones whatever the sign of i.
     */
    public static long widenSigned(int i) {
        return ((long) i) | -4294967296L;
    }

    /**
     * Folds the high half into the low half, the same mix as Long.hashCode.
     */
    public static int longHash(long value) {
        return (int) (value ^ (value >>> 32));
    }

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

    public static void trackPageDisplay(FragmentActivity fragmentActivity, Book book, ReaderPrefs readerPrefs, String str, String str2, String str3, AbstractList abstractList, AbstractList abstractList2) {
        if (isCookiesAllowed(fragmentActivity)) {
            Tracker defaultTracker = ATInternet.getInstance().getDefaultTracker();
            defaultTracker.Events().add("page.display", new PageEvent(book, readerPrefs, str, str2, str3, abstractList, abstractList2));
            defaultTracker.dispatch();
        }
    }
}
