/*
 * Carries only a source range; withRange returns a new token at the given position, leaving this
 * one unchanged.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * An opening bracket "[": starts an optional argument, or stands for itself. Its only data is the source range.
 */
public final class BracketOpenToken extends Token {
    public final SourceRange range;

    public BracketOpenToken(SourceRange range) {
        super();
        this.range = range;
    }

    @Override
    public final SourceRange getRange() {
        return this.range;
    }

    @Override
    public Token withRange(SourceRange sourceRange) {
        return new BracketOpenToken(sourceRange);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // A null or a token of any other class is unequal, even at the same range.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        return Intrinsics.areEqual(this.range, ((BracketOpenToken) obj).range);
    }

    @Override
    public int hashCode() {
        // A null range hashes to 0, matching equals, which treats two null ranges as equal through
        // Intrinsics.areEqual.
        return this.range == null ? 0 : this.range.hashCode();
    }

    @Override
    public String toString() {
        return "BracketOpenToken(range=" + this.range + ")";
    }
}
