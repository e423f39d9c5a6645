/*
 * Drives a single float Animatable through one of three fixed motions chosen by switchId; each
 * animateTo suspends until it finishes, so steps run in order and cancelling the caller stops the
 * sequence.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

class AnimationSequence(
    private val manager: Animatable<Float, AnimationVector1D>,
    private val switchId: Int
) {
    suspend fun invoke(scope: CoroutineScope) {
        when (switchId) {
            0 -> {
                // A 200 ms rise to 1 then a 1400 ms fall to 0, 1600 ms in all.
                manager.animateTo(1f, tween(200, easing = FastOutSlowInEasing))
                manager.animateTo(0f, tween(1400, easing = FastOutLinearInEasing))
            }
            1 -> manager.animateTo(-220f, tween(1600, easing = FastOutLinearInEasing))
            else -> manager.animateTo(0f)
        }
    }
}
