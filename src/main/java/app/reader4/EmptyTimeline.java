package app.reader4;

/**
 * A timeline with no windows and no periods. Counts are 0 and uid lookups return -1. Every indexed
 * accessor throws IndexOutOfBoundsException, since no index is valid.
 */
public final class EmptyTimeline extends ImageLoadTask {


    @Override
    public final int getPeriodCount() {
        return 0;
    }

    @Override
    public final int getIndexOfPeriod(Object uid) {
        return -1;
    }

    @Override
    public final TimelinePeriod getPeriod(
            int periodIndex, TimelinePeriod period, boolean setIds) {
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
    public final TimelineWindow getWindow(
            int windowIndex, TimelineWindow window, long defaultPositionMs) {
        throw new IndexOutOfBoundsException();
    }
}
