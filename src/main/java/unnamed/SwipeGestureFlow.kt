package unnamed

// Runs a swipe gesture: waits for a press, lets it outlast a short wait,
// then follows it and reports progress until it ends as a fling, a
// release past the threshold, or neither.
class SwipeGestureFlow(
    private val canProceed: () -> Boolean,
    private val onTap: () -> Unit,
    private val onCorrectReceived: (Float) -> Unit,
    private val onFling: () -> Unit,
    private val onReset: () -> Unit,
    private val onPartialReset: () -> Unit,
    private val dismissDistance: Float,
    private val minimumFlingVelocity: Float,
) {

    suspend operator fun invoke(scope: GestureScope) {
        val first = Sampler.awaitFirstTouch(scope, 2) as TouchSample
        if (!canProceed()) return

        val startFlag = BooleanFlag(0)
        val endFlag = BooleanFlag(0)

        // Give the press up to 400 ms; either flag set in that time ends
        // the gesture before the swipe starts.
        scope.runWithTimeout(400L) {
            while (!startFlag.value && !endFlag.value) {
                Sampler.awaitFirstTouch(scope, 1)
            }
        }

        if (endFlag.value || startFlag.value) return

        onTap()

        var dismissTriggered = false
        var flingTriggered = false
        // The finally block also runs if the coroutine is cancelled while waiting for an event.
        try {
            while (true) {
                val sample = scope.awaitEvent(EventPass.Main)
                // If the first pointer drops out of an event, the loop ends and the finally block
                // still reports an outcome.
                val matched = sample.changes.find { it.id == first.id } ?: break
                val progress = swipeProgress(first, dismissDistance, matched.position)
                onCorrectReceived(progress)

                when {
                    !matched.pressed -> {
                        matched.consume()
                        // A release counts as a dismiss only at progress 0.45 or more.
                        dismissTriggered = progress >= 0.45f
                        break
                    }
                    !matched.hasMoved() -> {
                        matched.consume()
                    }
                    progress <= 0f -> {
                        // Progress fell back to zero: the swipe is cancelled.
                        matched.consume()
                        break
                    }
                    // This compares the low 32-bit floats, a different coordinate from the one
                    // progress uses.
                    Float.fromBits((matched.position and 0xFFFFFFFFL).toInt()) - Float.fromBits((first.position and 0xFFFFFFFFL).toInt()) < -minimumFlingVelocity &&
                        progress >= 0.7f -> {
                        // Moved far enough upward while well along: a fling.
                        flingTriggered = true
                        matched.consume()
                        break
                    }
                    else -> matched.consume()
                }
            }
        } finally {
            // However the swipe ends, progress is reset and one outcome reported.
            onCorrectReceived(1.0F)

            when {
                flingTriggered -> onFling()
                dismissTriggered -> onReset()
                else -> onPartialReset()
            }
        }
    }

    companion object {
        /**
         * Reads the high 32 bits of each packed position as a float. Progress starts at 1 and
         * falls as that value decreases. With distance 200, a move of -50 gives 1 - 50/200 = 0.75.
         * distance must be non-zero.
         */
        @JvmStatic
        fun swipeProgress(start: TouchSample, distance: Float, position: Long): Float =
            FloatMath.clamp(1f + (Float.fromBits((position shr 32).toInt()) - Float.fromBits((start.position shr 32).toInt())) / distance, 0f, 1f)
    }
}
