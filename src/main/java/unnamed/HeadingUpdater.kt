/*
 * Turns pointer input into a dial rotation on SessionState. Switch 0 adds offset to the stored
 * pointer position as a drag delta and rotates the dial to the resulting angle; any other switch
 * hands offset to HeadingMath as the pointer position for an animated update.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class HeadingUpdater(
    private val switchId: Int,
    private val state: SessionState,
    private val offset: k44
) {
    suspend fun invoke(scope: CoroutineScope) {
        when (switchId) {
            0 -> {
                val centerState = state.center
                // offset.a packs two floats: the high 32 bits hold x and the low 32 bits hold y.
                state.pointerX += java.lang.Float.intBitsToFloat((offset.a shr 32).toInt())
                state.pointerY += java.lang.Float.intBitsToFloat((offset.a and 0xffffffffL).toInt())
                val dy = state.pointerY - (0xffffffffL and centerState.value.a).toInt()
                val dx = state.pointerX - (centerState.value.a shr 32).toInt()
                // Angle of the pointer around the center, measured from straight up and kept in [0, 2π).
                var raw = Math.atan2(dy.toDouble(), dx.toDouble()).toFloat() - (Math.PI.toFloat() / 2f)
                if (raw < 0) raw += 2f * Math.PI.toFloat()
                val animationSpec = state.animationSpec
                // The animating flag is cleared before the rotation is queued through the mutex at
                // UserInput priority.
                state.dial.animating.value = false
                state.dial.mutex.b(hy3.UserInput, RotateToAngle(state.dial, raw, false, animationSpec, null))
                HeadingMath.updateFromPointer(state.dial, state.pointerX, state.pointerY, SessionState.mapRotation(state), centerState.value.a)
            }
            else -> {
                HeadingMath.animateFromPointer(
                    state.dial,
                    java.lang.Float.intBitsToFloat((offset.a shr 32).toInt()),
                    java.lang.Float.intBitsToFloat((0xffffffffL and offset.a).toInt()),
                    SessionState.mapRotation(state),
                    state.disableSmoothing,
                    state.center.value.a,
                    state.animationSpec
                )
            }
        }
    }
}
