package unnamed;

/**
 * Only a varies; every other compared or hashed term is a constant zero.
 */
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
                // The zero-to-zero comparisons always agree, so equality rests on a alone.
                return FloatCompare.equal(0.0f, 0.0f) && FloatCompare.equal(0.0f, 0.0f) && FloatCompare.equal(0.0f, 0.0f) && FloatCompare.equal(this.a, floatValueHolder.a) && FloatCompare.equal(0.0f, 0.0f);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(0.0f) + RecomposeHelper.mixHash(this.a, RecomposeHelper.mixHash(0.0f, RecomposeHelper.mixHash(0.0f, Float.hashCode(0.0f) * 31, 31), 31), 31);
    }
}
