/*
 * A media3 Timeline that holds no periods and no windows: both counts are 0, looking up a period
 * by uid always gives -1, and every indexed lookup throws IndexOutOfBoundsException, because no
 * index is ever valid.
 */
package app.reader4;

import androidx.media3.common.Timeline;

public final class EmptyTimeline extends Timeline {


    @Override
    public final int getPeriodCount() {
        return 0;
    }

    @Override
    public final int getIndexOfPeriod(Object uid) {
        return -1;
    }

    @Override
    public final Timeline.Period getPeriod(
            int periodIndex, Timeline.Period period, boolean setIds) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public final int getWindowCount() {
        return 0;
    }

    @Override
    public final Object getUidOfPeriod(int periodIndex) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public final Timeline.Window getWindow(
            int windowIndex, Timeline.Window window, long defaultPositionMs) {
        throw new IndexOutOfBoundsException();
    }
}
