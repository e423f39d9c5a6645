/*
 * Carries only a source range, so two of these tokens are equal exactly when their ranges are
 * equal, and withRange is the way to move one to another position.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * A closing bracket "]": ends an optional argument, or stands for itself. Its only data is the source range.
 */
public final class BracketCloseToken extends Token {
    public final SourceRange range;

    public BracketCloseToken(SourceRange range) {
        super();
        this.range = range;
    }

    @Override
    public final SourceRange getRange() {
        return this.range;
    }

    @Override
    public Token withRange(SourceRange sourceRange) {
        return new BracketCloseToken(sourceRange);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class must match, so a token of another kind with the same range is unequal.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        return Intrinsics.areEqual(this.range, ((BracketCloseToken) obj).range);
    }

    @Override
    public int hashCode() {
        return this.range == null ? 0 : this.range.hashCode();
    }

    @Override
    public String toString() {
        return "BracketCloseToken(range=" + this.range + ")";
    }
}
