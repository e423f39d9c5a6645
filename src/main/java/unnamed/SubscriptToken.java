/*
 * A token whose only data is a source range, so two tokens are equal exactly when their ranges are
 * equal, two null ranges included.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * The subscript marker "_". Its only data is the source range.
 */
public final class SubscriptToken extends Token {
    public final SourceRange range;

    public SubscriptToken(SourceRange range) {
        super();
        this.range = range;
    }

    @Override
    public final SourceRange getRange() {
        return this.range;
    }

    @Override
    public Token withRange(SourceRange sourceRange) {
        // Builds a new token because range is final; the receiver keeps its old range.
        return new SubscriptToken(sourceRange);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes; because the class is final, this gives the same result as an
        // instanceof test.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        return Intrinsics.areEqual(this.range, ((SubscriptToken) obj).range);
    }

    @Override
    public int hashCode() {
        // A null range hashes to 0, which agrees with equals treating two null ranges as equal.
        return this.range == null ? 0 : this.range.hashCode();
    }

    @Override
    public String toString() {
        return "SubscriptToken(range=" + this.range + ")";
    }
}
