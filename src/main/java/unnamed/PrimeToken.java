/*
 * A prime token whose only data is its source range, so equality, hashing and toString all depend
 * on that range alone. Two primes at the same range are equal.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * A prime "'": becomes a superscript prime on the atom before it. Its only data is the source range.
 */
public final class PrimeToken extends Token {
    public final SourceRange range;

    public PrimeToken(SourceRange range) {
        super();
        this.range = range;
    }

    @Override
    public final SourceRange getRange() {
        return this.range;
    }

    @Override
    public Token withRange(SourceRange sourceRange) {
        // Builds a new token with the new range and leaves this one unchanged.
        return new PrimeToken(sourceRange);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The classes must match exactly, so a token of any other type is never equal.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        return Intrinsics.areEqual(this.range, ((PrimeToken) obj).range);
    }

    @Override
    public int hashCode() {
        return this.range == null ? 0 : this.range.hashCode();
    }

    @Override
    public String toString() {
        return "PrimeToken(range=" + this.range + ")";
    }
}
