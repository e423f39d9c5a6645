/*
 * Holds a page number and exposes, as observable state, a window of indices around it aligned to
 * blocks of 30.
 */
package unnamed;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotMutationPolicy;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class PagedListState implements State {
    public final MutableState pageState;
    public int page;

    public PagedListState(int page) {
        // E.g. page 75 gives block start 60 and window 0 until 190, while page 250 gives 240 and
        // 140 until 370.
        int i = (page / 30) * 30;
        IntRange range = RangesKt.until(Math.max(i - 100, 0), i + 130);
        SnapshotMutationPolicy policy = SnapshotStateKt.structuralEqualityPolicy();
        this.pageState = SnapshotStateKt.mutableStateOf(range, policy);
        this.page = page;
    }

    public final void setPage(int page) {
        // An equal page skips the write, and structural equality suppresses updates when a new
        // page maps to the same window.
        if (page != this.page) {
            this.page = page;
            int i = (page / 30) * 30;
            IntRange range = RangesKt.until(Math.max(i - 100, 0), i + 130);
            this.pageState.setValue(range);
        }
    }

    @Override
    public final Object getValue() {
        return (IntRange) this.pageState.getValue();
    }
}
