package unnamed

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Rounds [rawZoom] away from zero, scrolls [SnapScaleConfig.scrollableState] by it and, when
 * [canvasContainsContent] is set, brings [zoom] into view. The area is widened by one unit
 * when it is empty and the scroll was not fully consumed.
 */
private suspend fun snapScale(
    rawZoom: Float,
    bounds: SnapScaleConfig,
    canvasContainsContent: Boolean,
    phasePtrDown: Long,
    zoom: ZoomPanState,
) {
    // NaN and infinities pass through unchanged. Finite values round away from zero, so 2.3
    // becomes 3 and -2.3 becomes -3.
    val targetScale =
        when {
            rawZoom.isNaN() || rawZoom.isInfinite() -> rawZoom
            rawZoom > 0f -> ceil(rawZoom)
            else -> floor(rawZoom)
        }
    val clampedScale = MediaTypeParser.scrollBy(bounds.scrollableState, targetScale)
    if (canvasContainsContent) {
        // Extra zoom applies only when scale is not above origin and the scroll fell short by at
        // least one unit, e.g. target 3 but 1 consumed.
        val needsExtraZoom = phasePtrDown.zoomEnabled && !(zoom.scale - zoom.origin > 0f) && !(abs(targetScale - clampedScale) < 1f)
        val effectiveBounds = if (needsExtraZoom) zoom.copy(scale = zoom.scale + 1f) else zoom
        bounds.requesterNode.requester.bringIntoView(effectiveBounds)
    }
}
