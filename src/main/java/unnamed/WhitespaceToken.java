package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * A run of white space; ignored where TeX ignores spaces, spacing in text. Its only data is the source range.
 */
public final class WhitespaceToken extends Token {
    public final SourceRange range;

    public WhitespaceToken(SourceRange range) {
        super();
        this.range = range;
    }

    @Override
    public final SourceRange getRange() {
        return this.range;
    }

    @Override
    public Token withRange(SourceRange sourceRange) {
        return new WhitespaceToken(sourceRange);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        return Intrinsics.areEqual(this.range, ((WhitespaceToken) obj).range);
    }

    @Override
    public int hashCode() {
        return this.range == null ? 0 : this.range.hashCode();
    }

    @Override
    public String toString() {
        return "WhitespaceToken(range=" + this.range + ")";
    }
}
