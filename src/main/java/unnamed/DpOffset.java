/*
 * Value type for a pair of dp offsets packed into one long, with x in the high 32 bits and y in
 * the low 32 bits, each held as raw float bits. Equality and hashing use only the packed long.
 */
package unnamed;

public final class DpOffset {
    public final long packedValue;

    public DpOffset(long packedValue) {
        this.packedValue = packedValue;
    }

    public static String format(long packedValue) {
        // A packed pair of NaN halves marks an unspecified offset.
        if (packedValue != 9205357640488583168L) {
            // Unpacks each half with intBitsToFloat, so halves holding 1.5f and 2.0f print as
            // (1.5.dp, 2.0.dp).
            return "(" + Float.intBitsToFloat((int) (packedValue >> 32)) + ".dp, " + Float.intBitsToFloat((int) (packedValue & 4294967295L)) + ".dp)";
        }
        return "DpOffset.Unspecified";
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof DpOffset) {
            long packedValue = ((DpOffset) other).packedValue;
            if (this.packedValue == packedValue) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.packedValue);
    }

    @Override
    public final String toString() {
        return format(this.packedValue);
    }
}
