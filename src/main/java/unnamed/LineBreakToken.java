/*
 * A token that carries only its source range, with its equality, hash and text form all built from
 * that range.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * The row break "\\" that ends a table row or a line. Its only data is the source range.
 */
public final class LineBreakToken extends Token {
    public final SourceRange range;

    public LineBreakToken(SourceRange range) {
        super();
        this.range = range;
    }

    @Override
    public final SourceRange getRange() {
        return this.range;
    }

    @Override
    public Token withRange(SourceRange sourceRange) {
        return new LineBreakToken(sourceRange);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes rather than using instanceof, so an object of any other class is
        // never equal, and null is rejected before the cast.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        return Intrinsics.areEqual(this.range, ((LineBreakToken) obj).range);
    }

    @Override
    public int hashCode() {
        // A null range hashes to 0, which agrees with equals treating two null ranges as equal.
        return this.range == null ? 0 : this.range.hashCode();
    }

    @Override
    public String toString() {
        return "LineBreakToken(range=" + this.range + ")";
    }
}
