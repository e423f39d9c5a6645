/*
 * Wraps one float. Equality and hashing depend on that float alone, because every other term
 * compares or hashes the constant 0.0f.
 */
package unnamed;

public final class FloatValueHolder {
    public final float a;

    public FloatValueHolder(float f) {
        this.a = f;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null && (obj instanceof FloatValueHolder)) {
                FloatValueHolder floatValueHolder = (FloatValueHolder) obj;
                // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f,
                // unlike ==. The constant comparisons are true every time.
                return Float.compare(0.0f, 0.0f) == 0 && Float.compare(0.0f, 0.0f) == 0 && Float.compare(0.0f, 0.0f) == 0 && Float.compare(this.a, floatValueHolder.a) == 0 && Float.compare(0.0f, 0.0f) == 0;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Float.hashCode(0.0f) is 0, so the nested sum reduces to 31 * Float.hashCode(a).
        return Float.hashCode(0.0f) + (Float.hashCode(this.a) + (Float.hashCode(0.0f) + (Float.hashCode(0.0f) + Float.hashCode(0.0f) * 31) * 31) * 31) * 31;
    }
}
