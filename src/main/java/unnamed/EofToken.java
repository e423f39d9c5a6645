/*
 * Token marking the end of input. It carries only a source range, and withRange returns a new
 * token rather than changing this one.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class EofToken extends Token {
    public final SourceRange range;

    public EofToken(SourceRange sourceRange) {
        super();
        // Rejects a null range with a NullPointerException.
        sourceRange.getClass();
        this.range = sourceRange;
    }

    @Override
    public final SourceRange getRange() {
        return this.range;
    }

    @Override
    public final Token withRange(SourceRange sourceRange) {
        return new EofToken(sourceRange);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EofToken)) {
            return false;
        }
        EofToken other = (EofToken) obj;
        // Two end tokens are equal exactly when their ranges are equal.
        return Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        return this.range.hashCode();
    }

    @Override
    public final String toString() {
        return "EOF(range=" + this.range + ")";
    }
}
