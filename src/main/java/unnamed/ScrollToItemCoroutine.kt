/*
 * Jumps the owner's list to position, then uses a spring animation to move a point inside that
 * item to one third of the way down the viewport. The point lies at fraction itemId/count of the
 * item's height.
 */
package unnamed

import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.animateScrollBy

class ScrollToItemCoroutine(
    private val owner: ChatListScrollState,
    private val position: Int,
    private val count: Int,
    private val itemId: Int
) {
    suspend fun invoke(): Any? {
        val listState = owner.listState
        listState.scrollToItem(position)
        val layoutInfo = listState.layoutInfo
        val current =
            layoutInfo.visibleItemsInfo.firstOrNull { it.index == position } ?: return Unit
        val viewportHeight = layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset
        // For example, itemId 1 with count 4 gives 0.25; a zero count uses the item's top edge.
        val currentOffset =
            if (count > 0) itemId.toFloat() / count else 0.0f
        // Place the chosen point of the item at one third of the viewport.
        val desiredOffset = viewportHeight / 3 - (current.size * currentOffset).toInt()
        // With a viewport of 900, an item height of 400 and a fraction of 0.25, the target is 300
        // - 100 = 200. An item offset of 50 then gives a delta of -150, which scrolls back.
        val delta = current.offset - desiredOffset
        if (delta == 0) {
            return Unit
        }
        listState.animateScrollBy(delta.toFloat(), spring())
        return Unit
    }
}
