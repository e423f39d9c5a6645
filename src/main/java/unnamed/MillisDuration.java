/*
 * Animation spec whose duration in nanoseconds is delay plus duration in milliseconds, ignoring
 * the vectors; for example, delay 100 and duration 300 give 400,000,000 ns.
 */
package unnamed;

import androidx.compose.animation.core.AnimationVector;
import androidx.compose.animation.core.VectorizedAnimationSpec;

public interface MillisDuration extends VectorizedAnimationSpec {
    int getDelayMillis();

    int getDurationMillis();

    @Override
    default long getDurationNanos(AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity) {
        int delayMillis = getDelayMillis();
        return (getDurationMillis() + delayMillis) * 1000000L;
    }
}
