/*
 * Follows one pointer gesture from the first down until every pointer is up or an event arrives
 * already consumed, deriving each event's zoom, rotation and pan from the centroid of the
 * pointers. Changes build up until their combined effect, measured in pixels, passes the touch
 * slop. From then on each event that changes anything is passed to map as centroid, pan, zoom and
 * rotation, and moved pointers are consumed.
 */
package unnamed

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.positionChange
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2

class TrackCameraAnimator(val map: (Offset, Offset, Float, Float) -> Unit) {
    /**
     * Must run in a pointer input scope; the first down is awaited and not reported.
     */
    suspend fun AwaitPointerEventScope.run() {
        val touchSlop = viewConfiguration.touchSlop
        var rotation = 0f
        var zoom = 1f
        var pan = Offset.Zero
        var pastTouchSlop = false
        var lockedToPanZoom = false
        awaitFirstDown()

        do {
            val pass: PointerEvent = awaitPointerEvent(PointerEventPass.Main)
            val changes: List<PointerInputChange> = pass.changes
            // A change already consumed elsewhere ends the loop after this event without reporting
            // it.
            val canceled = changes.any { it.isConsumed }
            if (!canceled) {
                val currentSize = pass.calculateCentroidSize(true)
                val previousSize = pass.calculateCentroidSize(false)
                // Ratio of current to previous mean distance from the centroid, e.g. 120 over 100
                // gives 1.2; a zero size, as with one pointer, means no zoom.
                val zoomChange = if (currentSize == 0f || previousSize == 0f) {
                    1f
                } else {
                    currentSize / previousSize
                }

                val pressedCount = changes.count { it.previousPressed && it.pressed }
                // Weighted average of each pointer's angle change around the centroid
                var rotationChange = if (pressedCount < 2) {
                    0f
                } else {
                    val currentCentroid = pass.calculateCentroid(true)
                    val previousCentroid = pass.calculateCentroid(false)
                    var weightSum = 0f
                    var weightedRotation = 0f
                    for (change in changes) {
                        if (change.pressed && change.previousPressed) {
                            val currentPosition = change.position
                            val previousPointerOffset = change.previousPosition - previousCentroid
                            val currentPointerOffset = currentPosition - currentCentroid
                            val previousAngleDegrees = if (previousPointerOffset.x == 0f && previousPointerOffset.y == 0f) 0f else -atan2(previousPointerOffset.x, previousPointerOffset.y) * 180f / PI.toFloat()
                            var degreesChange = (if (currentPointerOffset.x == 0f && currentPointerOffset.y == 0f) 0f else -atan2(currentPointerOffset.x, currentPointerOffset.y) * 180f / PI.toFloat()) - previousAngleDegrees
                            // The weight is the pointer's mean distance from the centroid, so
                            // pointers farther out count more.
                            val centroidSize = (currentPointerOffset + previousPointerOffset).getDistance() / 2f
                            // Wraps into -180 to 180, so moving from 170 to -170 degrees counts as
                            // +20 instead of -340.
                            if (degreesChange > 180f) {
                                degreesChange -= 360f
                            } else if (degreesChange < -180f) {
                                degreesChange += 360f
                            }
                            weightedRotation = degreesChange * centroidSize + weightedRotation
                            weightSum += centroidSize
                        }
                    }
                    // All tracked pointers sitting on the centroid give zero weight and no
                    // rotation.
                    if (weightSum == 0f) 0f else weightedRotation / weightSum
                }

                val currentCentroid = pass.calculateCentroid(true)
                // 9205357640488583168L marks an unspecified centroid
                val centroidChange =
                    if (currentCentroid == Offset.Unspecified) {
                        Offset.Zero
                    } else {
                        currentCentroid - pass.calculateCentroid(false)
                    }

                if (!pastTouchSlop) {
                    zoom *= zoomChange
                    rotation += rotationChange
                    pan = pan + centroidChange
                    val previousCentroidSize = pass.calculateCentroidSize(false)
                    // Zoom and rotation are turned into pixel distances at the previous centroid
                    // size, e.g. size 100 with zoom 1.1 gives 10 and 5 degrees gives about 8.7,
                    // then compared with touchSlop.
                    val scaledZoom = abs(1f - zoom) * previousCentroidSize
                    val scaledRotation = abs(3.1415927f * rotation * previousCentroidSize / 180f)
                    val scaledPanDistance = pan.getDistance()
                    if (scaledZoom > touchSlop || scaledRotation > touchSlop || scaledPanDistance > touchSlop) {
                        pastTouchSlop = true
                        lockedToPanZoom = false
                    }
                }

                if (pastTouchSlop) {
                    val gestureCentroid = pass.calculateCentroid(false)
                    if (lockedToPanZoom) {
                        rotationChange = 0f
                    }
                    // map receives the previous centroid and is skipped when nothing changed.
                    if (rotationChange != 0f || zoomChange != 1f || centroidChange != Offset.Zero) {
                        map.invoke(
                            gestureCentroid,
                            centroidChange,
                            zoomChange,
                            rotationChange
                        )
                    }
                    // Only pointers that moved are consumed, so later handlers see those moves as
                    // taken.
                    for (change in changes) {
                        if (change.positionChange() != Offset.Zero) {
                            change.consume()
                        }
                    }
                }
            }
        } while (!canceled && changes.any { it.pressed })
    }
}
