/*
 * A media3 Timeline that holds no windows and no periods: both counts are zero, a period lookup by
 * uid returns -1, and every index-based accessor throws IndexOutOfBoundsException because no index
 * is valid.
 */
package unnamed;

import androidx.media3.common.Timeline;
import androidx.media3.common.Timeline.Period;
import androidx.media3.common.Timeline.Window;

public final class EmptyTimeline extends Timeline {

    @Override
    public final int getIndexOfPeriod(Object obj) {
        // Returned for any uid, including null.
        return -1;
    }

    @Override
    public final Period getPeriod(int periodIndex, Period period, boolean setIds) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public final int getPeriodCount() {
        return 0;
    }

    @Override
    public final Object getUidOfPeriod(int periodIndex) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public final Window getWindow(int windowIndex, Window window, long defaultPositionMs) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public final int getWindowCount() {
        return 0;
    }
}
