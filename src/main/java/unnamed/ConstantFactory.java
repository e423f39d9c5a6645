/*
 * Animation spec that jumps straight to its target: vectorize ignores the converter and returns a
 * VectorizedSnapSpec built from value, which that class takes as a delay in milliseconds. Two
 * instances are equal exactly when their values match, and the hash is the value itself.
 */
package unnamed;

import androidx.compose.animation.core.DurationBasedAnimationSpec;
import androidx.compose.animation.core.TwoWayConverter;
import androidx.compose.animation.core.VectorizedDurationBasedAnimationSpec;
import androidx.compose.animation.core.VectorizedSnapSpec;

public final class ConstantFactory implements DurationBasedAnimationSpec {

    public final int value;

    public ConstantFactory(int i) {
        this.value = i;
    }

    @Override
    public final VectorizedDurationBasedAnimationSpec vectorize(TwoWayConverter context) {
        return new VectorizedSnapSpec(this.value);
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof ConstantFactory) && ((ConstantFactory) obj).value == this.value;
    }

    @Override
    public final int hashCode() {
        return this.value;
    }
}
