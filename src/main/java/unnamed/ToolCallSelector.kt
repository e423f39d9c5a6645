package unnamed

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.isOutOfBounds
import androidx.compose.ui.util.fastAll
import androidx.compose.ui.util.fastAny
import androidx.compose.ui.util.fastFirstOrNull
import kotlin.jvm.internal.Ref

/**
 * Follows a press until every pointer is lifted, the change is consumed, or the pointer leaves the
 * bounds. result is set only on a Release event.
 */
internal class ToolCallSelector(
    private val result: Ref.BooleanRef,
    private val activeDown: Ref.ObjectRef<PointerInputChange>,
    private val activeUp: Ref.ObjectRef<PointerInputChange?>,
) {
    suspend fun AwaitPointerEventScope.select() {
        var finished = false
        while (!finished) {
            val event = awaitPointerEvent(PointerEventPass.Main)
            // every pointer has been lifted
            if (event.changes.fastAll { it.changedToUpIgnoreConsumed() }) {
                finished = true
            }
            // consumed elsewhere or moved out of the touch bounds
            if (event.changes.fastAny { it.isConsumed || it.isOutOfBounds(size, extendedTouchPadding) }) {
                finished = true
            }
            // This sets result only when the press was not consumed or moved out of bounds.
            if (event.type == PointerEventType.Release &&
                !event.changes.fastAny { it.isConsumed || it.isOutOfBounds(size, extendedTouchPadding) }) {
                result.element = true
                finished = true
            }
            // a later handler may consume the change on the final pass
            val finalEvent = awaitPointerEvent(PointerEventPass.Final)
            if (finalEvent.changes.fastAny { it.isConsumed }) {
                finished = true
            }
            if (event.changes.fastFirstOrNull { it.id == activeDown.element.id }?.pressed != true) {
                // the tracked pointer went up; follow another one that is still pressed
                val pressed = event.changes.fastFirstOrNull { it.pressed }
                if (pressed == null) {
                    // Skipping the activeUp update here leaves the last tracked change in place.
                    finished = true
                    continue
                }
                activeDown.element = pressed
                activeUp.element = pressed
            } else {
                // Becomes null when the tracked pointer is absent from this event.
                activeUp.element = event.changes.fastFirstOrNull { it.id == activeDown.element.id }
            }
        }
    }
}
