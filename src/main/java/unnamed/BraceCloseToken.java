package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * A closing brace "}" (or a group closed by an expansion): ends a group. Its only data is the source range.
 */
public class BraceCloseToken extends Token {
    public final SourceRange range;

    public BraceCloseToken(SourceRange range) {
        super();
        this.range = range;
    }

    @Override
    public final SourceRange getRange() {
        return this.range;
    }

    @Override
    public Token withRange(SourceRange sourceRange) {
        return new BraceCloseToken(sourceRange);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        return Intrinsics.areEqual(this.range, ((BraceCloseToken) obj).range);
    }

    @Override
    public int hashCode() {
        return this.range == null ? 0 : this.range.hashCode();
    }

    @Override
    public String toString() {
        return "BraceCloseToken(range=" + this.range + ")";
    }
}
