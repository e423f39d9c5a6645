/*
 * Describes a duration-based Compose animation. vectorize turns a, b and c into a
 * VectorizedTweenSpec, where a is used as the duration in milliseconds, b as the delay and c as
 * the easing. Equality and hashing are by value over those three fields.
 */
package unnamed;

import androidx.compose.animation.core.DurationBasedAnimationSpec;
import androidx.compose.animation.core.Easing;
import androidx.compose.animation.core.EasingKt;
import androidx.compose.animation.core.TwoWayConverter;
import androidx.compose.animation.core.VectorizedDurationBasedAnimationSpec;
import androidx.compose.animation.core.VectorizedTweenSpec;

import kotlin.jvm.internal.Intrinsics;

public final class hh6 implements DurationBasedAnimationSpec {
    public final int a;
    public final int b;
    public final Easing c;

    // Bit 4 of defaults selects the default ss1.a instead of c
    public hh6(int a, Easing c, int defaults) {
        // This constructor always sets b to 0. Any defaults value with the 4 bit set, such as 4 or
        // 6, replaces c with FastOutSlowInEasing; with defaults 0 the given c is kept.
        this(a, 0, (defaults & 4) != 0 ? EasingKt.getFastOutSlowInEasing() : c);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof hh6) {
            hh6 other = (hh6) obj;
            // c is compared with Intrinsics.areEqual, so two null easings count as equal here.
            if (other.a == this.a && other.b == this.b && Intrinsics.areEqual(other.c, this.c)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hash = this.a * 31;
        // c.hashCode is called directly, so hashing needs a non-null c. Example: a = 300 and b = 0
        // give (c.hashCode() + 9300) * 31.
        return (this.c.hashCode() + hash) * 31 + this.b;
    }

    public hh6(int a, int b, Easing c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final VectorizedDurationBasedAnimationSpec vectorize(TwoWayConverter input) {
        // Builds a new VectorizedTweenSpec from the stored values on every call.
        return new VectorizedTweenSpec(this.a, this.b, this.c);
    }
}
