/*
 * Maps play time in nanoseconds to a value by subtracting the delay, clamping the rest to the
 * duration, turning it into a fraction for easing and blending start and end by the eased
 * fraction. Velocity comes from two value samples one millisecond apart.
 */
package unnamed;

import androidx.compose.animation.core.Easing;
import androidx.compose.animation.core.FloatAnimationSpec;

/**
 * Eases from a start value to an end value after a delay.
 */
public final class DelayedEasingSpec implements FloatAnimationSpec {
    public final int durationMillis;
    public final Easing easing;
    public final long durationNanos;
    public final long delayNanos;

    public DelayedEasingSpec(int durationMillis, int delayMillis, Easing easing) {
        this.durationMillis = durationMillis;
        this.easing = easing;
        this.durationNanos = durationMillis * 1_000_000L;
        this.delayNanos = delayMillis * 1_000_000L;
    }

    @Override
    public final float getValueFromNanos(long playTime, float startValue, float endValue, float startVelocity) {
        // Example: duration 300 ms, delay 100 ms, play time 250 ms gives 150 ms elapsed and
        // fraction 0.5; during the delay easing gets 0, and from 400 ms on it gets 1.
        playTime = Math.max(playTime - this.delayNanos, 0L);
        long elapsed = playTime > this.durationNanos ? this.durationNanos : playTime;

        // A zero duration goes straight to fraction 1, which also avoids dividing by zero.
        float timePercentage = this.durationMillis == 0 ? 1 : (float) elapsed / this.durationNanos;

        float easingValue = this.easing.transform(timePercentage);
        return startValue * (1F - easingValue) + endValue * easingValue;
    }

    @Override
    public final float getVelocityFromNanos(long playTime, float startValue, float endValue, float initVal) {
        playTime = Math.max(playTime - this.delayNanos, 0L);
        long elapsed = playTime > this.durationNanos ? this.durationNanos : playTime;

        // During the delay, and at its last instant, the given velocity is returned unchanged.
        if (elapsed == 0L) {
            return initVal;
        }
        // Within the first millisecond the earlier sample falls back into the delay and is clamped
        // to the start.
        float startVal = this.getValueFromNanos(this.delayNanos + elapsed - 1_000_000L, startValue, endValue, initVal);
        float endVal = this.getValueFromNanos(this.delayNanos + elapsed, startValue, endValue, initVal);
        return (endVal - startVal) * 1000F; // change over 1 ms, scaled to per second
    }

    @Override
    public final long getDurationNanos(float startValue, float endValue, float initVal) {
        return delayNanos + durationNanos;
    }
}
