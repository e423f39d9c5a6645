package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

class AnimationSequence(
    private val manager: Animatable<Float, AnimationVector1D>,
    private val switchId: Int
) {
    suspend fun invoke(scope: CoroutineScope) {
        when (switchId) {
            0 -> {
                // The value rises to 1 in 200 ms, then falls back to 0 in 1400 ms; the second
                // animation starts only after the first completes.
                manager.animateTo(1f, jj3.y(200, 2, ss1.a))
                manager.animateTo(0f, jj3.y(1400, 2, ss1.c))
            }
            1 -> manager.animateTo(-220f, jj3.y(1600, 2, ss1.c))
            else -> manager.animateTo(0f)
        }
    }
}
