/*
 * Puts either a LazyListState (mode 0) or a PagerState (any other mode) behind one set of position
 * queries, while scrolling is forwarded to the wrapped ScrollScope. calcOffset gives the pixel
 * distance from the current position to a given index. getMinValue gives the last visible index,
 * getSize the first visible index, getWidth the first visible scroll offset, and setValue snaps to
 * an index. The target must have the type its mode expects, or the casts fail.
 */
package unnamed;

import androidx.compose.foundation.gestures.ScrollScope;
import androidx.compose.foundation.gestures.ScrollableState;
import androidx.compose.foundation.lazy.LazyListItemInfo;
import androidx.compose.foundation.lazy.LazyListLayoutInfo;
import androidx.compose.foundation.lazy.LazyListLayoutInfoKt;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.foundation.pager.PageInfo;
import androidx.compose.foundation.pager.PagerScrollPositionKt;
import androidx.compose.foundation.pager.PagerState;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class ScaleAxisAdapter implements ScrollScope {
    public final int mode;
    public final ScrollableState target;
    public final ScrollScope delegate;

    /**
     * The scope argument comes first but is stored as delegate; mode stays fixed for the object's
     * life.
     */
    public ScaleAxisAdapter(ScrollScope scaleAxis, ScrollableState scaleTarget, int i) {
        this.mode = i;
        this.target = scaleTarget;
        this.delegate = scaleAxis;
    }

    public final int calcOffset(int i) {
        switch (this.mode) {
            case 0:
                LazyListState listScaleTarget = (LazyListState) this.target;
                LazyListLayoutInfo model = listScaleTarget.getLayoutInfo();
                // With no visible items there is no position or average size to work from, so the
                // result is 0.
                if (model.getVisibleItemsInfo().isEmpty()) {
                    return 0;
                }
                int size = listScaleTarget.getFirstVisibleItemIndex();
                // The index counts as laid out when it lies between the first visible index and
                // getMinValue, which in mode 0 is the last visible index.
                if (i <= getMinValue() && size <= i) {
                    // the index is laid out: use its entry's position
                    List entries = model.getVisibleItemsInfo();
                    int count = entries.size();
                    Object obj = null;
                    for (int j = 0; j < count; j++) {
                        Object next = entries.get(j);
                        if (((LazyListItemInfo) next).getIndex() == i) {
                            obj = next;
                            break;
                        }
                    }
                    // If no visible entry carries that index, 0 is returned.
                    return obj != null ? ((LazyListItemInfo) obj).getOffset() : 0;
                }
                // Otherwise the offset is estimated from the average visible item size. Example:
                // first visible index 10 with scroll offset 30, average size 100 and target 14
                // give (14 - 10) * 100 - 30 = 370; a target before the first visible item yields a
                // negative value.
                int computeStep = LazyListLayoutInfoKt.visibleItemsAverageSize(model);
                return ((i - listScaleTarget.getFirstVisibleItemIndex()) * computeStep) - listScaleTarget.getFirstVisibleItemScrollOffset();
            default:
                PagerState circularScaleTarget = (PagerState) this.target;
                int delta = i - circularScaleTarget.getCurrentPage();
                // The page distance times the page size with spacing, minus the part of the
                // current page already scrolled. Example: current page 2, offset fraction 0.25,
                // page size 400 and target 5 give 3 * 400 - 0.25 * 400 = 1100.
                int right = MathKt.roundToInt(circularScaleTarget.getPageSizeWithSpacing$foundation() * delta - circularScaleTarget.getCurrentPageOffsetFraction() * circularScaleTarget.getPageSizeWithSpacing$foundation() + 0.0f);
                // current offset plus delta is clamped to the pager's min and max scroll offsets,
                // then the current offset is subtracted again. For example, current 800, delta
                // 1100 and max 1500 give 1500 - 800 = 700.
                return (int) (RangesKt.coerceIn(PagerScrollPositionKt.currentAbsoluteScrollOffset(circularScaleTarget) + right, circularScaleTarget.getMinScrollOffset$foundation(), circularScaleTarget.getMaxScrollOffset$foundation()) - PagerScrollPositionKt.currentAbsoluteScrollOffset(circularScaleTarget));
        }
    }

    @Override
    public final float scrollBy(float f) {
        // Both modes forward the delta unchanged to the delegate and return its result.
        switch (this.mode) {
            case 0:
                return this.delegate.scrollBy(f);
            default:
                return this.delegate.scrollBy(f);
        }
    }

    public final int getMinValue() {
        switch (this.mode) {
            case 0:
                // With no visible items, list mode reports 0.
                LazyListItemInfo listScaleEntry = CollectionsKt.lastOrNull(((LazyListState) this.target).getLayoutInfo().getVisibleItemsInfo());
                return listScaleEntry != null ? listScaleEntry.getIndex() : 0;
            default:
                // In pager mode, last throws NoSuchElementException if no page is visible.
                return CollectionsKt.last(((PagerState) this.target).getLayoutInfo().getVisiblePagesInfo()).getIndex();
        }
    }

    public final int getSize() {
        switch (this.mode) {
            case 0:
                return ((LazyListState) this.target).getFirstVisibleItemIndex();
            default:
                return ((PagerState) this.target).getFirstVisiblePage$foundation();
        }
    }

    public final int getWidth() {
        switch (this.mode) {
            case 0:
                // Both modes report the scroll offset of the first visible item or page, in
                // pixels.
                return ((LazyListState) this.target).getFirstVisibleItemScrollOffset();
            default:
                return ((PagerState) this.target).getFirstVisiblePageOffset$foundation();
        }
    }

    public final void setValue(int i) {
        switch (this.mode) {
            // The list snaps to the index with a scroll offset of 0.
            case 0:
                ((LazyListState) this.target).snapToItemIndexInternal$foundation(i, 0, true);
                return;
            default:
                PagerState circularScaleTarget = (PagerState) this.target;
                float scale = circularScaleTarget.getPageSizeWithSpacing$foundation();
                // The offset fraction is 0 divided by the page size, so 0 either way; the check
                // only avoids dividing by a zero page size.
                circularScaleTarget.snapToItem$foundation(i, scale != 0.0f ? 0.0f / scale : 0.0f, true);
                return;
        }
    }
}
