/*
 * Holds one fixed snapshot of a playback position: which period and window, the media item and
 * manifest, the playback and content positions, and the ad group and ad index. Instances are
 * compared by value, so two snapshots with the same nine fields are equal and hash alike. The
 * static block only calls Util.intToStringMaxRadix for 0 through 6 and keeps none of the results.
 */
package app.reader4;

import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Util;

import app.util2.AppUtils;

import java.util.Arrays;

public final class PositionInfo {

    public final Object periodUid;
    public final int windowIndex;
    public final MediaItem mediaItem;
    public final Object manifestUid;
    public final int periodIndex;
    /**
     * Kept apart from contentPositionMs, so equals treats the two as separate values.
     */
    public final long positionMs;
    public final long contentPositionMs;
    public final int adGroupIndex;
    public final int adIndexInAdGroup;

    static {
        // Each return value is dropped; the block keeps no state.
        Util.intToStringMaxRadix(0);
        Util.intToStringMaxRadix(1);
        Util.intToStringMaxRadix(2);
        Util.intToStringMaxRadix(3);
        Util.intToStringMaxRadix(4);
        Util.intToStringMaxRadix(5);
        Util.intToStringMaxRadix(6);
    }

    public PositionInfo(
            Object periodUid,
            int windowIndex,
            MediaItem mediaItem,
            Object manifestUid,
            int periodIndex,
            long positionMs,
            long contentPositionMs,
            int adGroupIndex,
            int adIndexInAdGroup) {
        this.periodUid = periodUid;
        this.windowIndex = windowIndex;
        this.mediaItem = mediaItem;
        this.manifestUid = manifestUid;
        this.periodIndex = periodIndex;
        this.positionMs = positionMs;
        this.contentPositionMs = contentPositionMs;
        this.adGroupIndex = adGroupIndex;
        this.adIndexInAdGroup = adIndexInAdGroup;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An exact class check; since the class is final, this matches instanceof apart from null.
        if (o == null || PositionInfo.class != o.getClass()) {
            return false;
        }
        final PositionInfo other = (PositionInfo) o;
        // The six primitive fields are compared first with ==, and the three object fields are
        // then checked through AppUtils.objectsEqual.
        return windowIndex == other.windowIndex
                && 	periodIndex == other.periodIndex
                && positionMs == other.positionMs
                && contentPositionMs == other.contentPositionMs
                && adGroupIndex == other.adGroupIndex
                && adIndexInAdGroup == other.adIndexInAdGroup
                && AppUtils.objectsEqual(mediaItem, other.mediaItem)
                && AppUtils.objectsEqual(periodUid, other.periodUid)
                && AppUtils.objectsEqual(manifestUid, other.manifestUid);
    }

    @Override
    public final int hashCode() {
        // Boxes the same nine fields that equals compares into an array, in declaration order, and
        // lets Arrays.hashCode combine them; null elements count as 0.
        final Object[] values = new Object[9];
        values[0] = periodUid;
        values[1] = windowIndex;
        values[2] = mediaItem;
        values[3] = manifestUid;
        values[4] = periodIndex;
        values[5] = positionMs;
        values[6] = contentPositionMs;
        values[7] = adGroupIndex;
        values[8] = adIndexInAdGroup;
        return Arrays.hashCode(values);
    }
}
