package unnamed;

/**
 * A floating-point range of values in which the start and end points are included in the range.
 * The range contains its end value unless the range is empty.
 */
public final class FloatRange {

    public final float start;

    public final float end;

    public FloatRange(float start, float end) {
        super();
        this.start = start;
        this.end = end;
    }

    /**
     * Both arguments must be Numbers. They are compared as floats.
     */
    public static boolean lessThanOrEqual(Comparable a, Comparable b) {
        return ((Number) a).floatValue() <= ((Number) b).floatValue();
    }

    public final Comparable getEndInclusive() {
        return end;
    }

    public final Comparable getStart() {
        return start;
    }

    public final boolean isEmpty() {
        // The range is empty when start > end, and also when either bound is NaN, because the
        // comparison then fails.
        return !(start <= end);
    }

    @Override
    public final boolean equals(Object other) {
        // Any two empty ranges are equal whatever their bounds. This is why hashCode returns -1
        // for every empty range.
        return other instanceof FloatRange
                && (isEmpty() && ((FloatRange) other).isEmpty()
                || start == ((FloatRange) other).start && end == ((FloatRange) other).end);
    }

    @Override
    public final int hashCode() {
        return isEmpty() ? -1 : (31 * Float.hashCode(start) + Float.hashCode(end));
    }

    @Override
    public final String toString() {
        return start + ".." + end;
    }

}
