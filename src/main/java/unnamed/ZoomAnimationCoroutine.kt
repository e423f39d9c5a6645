/*
 * Suspend helpers that move a zoom to a new default level. The first two skip the move when the
 * zoom is already at the target, otherwise they animate or jump. The animation is chosen from the
 * current level and config bounds. The third unpacks two floats from a packed offset and hands
 * them, with a packed size, to animateZoom.
 */
package unnamed

internal suspend fun zoomAnimationVariant0(
    zoom: Zoom,
    newDefaultZoom: ZoomLevel,
    recalculateZoomValues: Boolean,
    config: ZoomConfig,
    size: SizeSource,
) {
    // Nothing happens when the current level already equals the target.
    if (zoom.state.value != newDefaultZoom) {
        if (recalculateZoomValues) {
            // Branches are tried in order, so a current level of 0 gives a zero-length Fixed
            // animation even if config.min is also 0; a level matching none of the branches passes
            // null as the duration.
            val defaultAnimation = when (zoom.state.value) {
                ZoomLevel(0f) -> ZoomAnimation.Fixed(duration = 0L)

                config.min -> ZoomAnimation.Linear()

                ZoomLevel(0f) -> ZoomAnimation.Smooth()

                else -> null
            }

            zoom.animate(
                zoomTo = newDefaultZoom,
                duration = defaultAnimation,
                size = size
            )
        } else {
            // Without recalculation the zoom jumps straight to the target with no animation.
            zoom.set(newDefaultZoom)
        }
    }
}

internal suspend fun zoomAnimationVariant1(
    zoom: Zoom,
    newDefaultZoom: ZoomLevel,
    recalculateZoomValues: Boolean,
    config: PageSettings,
    size: SizeSource,
) {
    if (zoom.state.value != newDefaultZoom) {
        if (recalculateZoomValues) {
            // This is the same selection as above, except that a level equal to config.max also
            // gets a Decelerate animation.
            val defaultAnimation = when (zoom.state.value) {
                ZoomLevel(0f) -> ZoomAnimation.Fixed(duration = 0L)

                config.min -> ZoomAnimation.Linear()

                ZoomLevel(0f) -> ZoomAnimation.Smooth()

                config.max -> ZoomAnimation.Decelerate()

                else -> null
            }

            zoom.animate(
                zoomTo = newDefaultZoom,
                duration = defaultAnimation,
                size = size
            )
        } else {
            zoom.set(newDefaultZoom)
        }
    }
}

internal suspend fun zoomAnimationVariant2(
    holder: RoomMessageDao,
    offset: Room<PackedOffset>,
    request: Room<PackedSize>,
    offsetShift: Float,
    animate: Boolean,
) {
    // x is packed in the high 32 bits, y in the low 32 bits
    val previousSize = offset.value.packedValue
    // intBitsToFloat reinterprets the bits rather than converting the number, so a high word of
    // 0x3F800000 yields 1.0f.
    val width = java.lang.Float.intBitsToFloat((previousSize shr 32).toInt())
    // The mask keeps only the low 32 bits before they are reinterpreted as a float.
    val height = java.lang.Float.intBitsToFloat((previousSize and 0xFFFFFFFFL).toInt())
    // The packed size is passed on as the duration argument without being unpacked.
    val duration = request.value.packedValue

    animateZoom(
        holder,
        width,
        height,
        offsetShift,
        animate,
        duration,
        ZoomEasing(0)
    )
}
