package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * An opening brace "{" (or \bgroup, or a group opened by an expansion): starts a group. Its only data is the source range.
 */
public class BraceOpenToken extends Token {
    public final SourceRange range;

    public BraceOpenToken(SourceRange range) {
        super();
        this.range = range;
    }

    @Override
    public final SourceRange getRange() {
        return this.range;
    }

    @Override
    public Token withRange(SourceRange sourceRange) {
        return new BraceOpenToken(sourceRange);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        return Intrinsics.areEqual(this.range, ((BraceOpenToken) obj).range);
    }

    @Override
    public int hashCode() {
        return this.range == null ? 0 : this.range.hashCode();
    }

    @Override
    public String toString() {
        return "BraceOpenToken(range=" + this.range + ")";
    }
}
