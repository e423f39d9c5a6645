/*
 * A token that carries only its source range, so equality and hashing depend on the range alone.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * The superscript marker "^". Its only data is the source range.
 */
public final class SuperscriptToken extends Token {
    public final SourceRange range;

    public SuperscriptToken(SourceRange range) {
        super();
        this.range = range;
    }

    @Override
    public final SourceRange getRange() {
        return this.range;
    }

    @Override
    public Token withRange(SourceRange sourceRange) {
        // Returns a new token with the given range; this token is not changed.
        return new SuperscriptToken(sourceRange);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses an exact class match and rejects null; the class is final, so no subclass instance
        // can pass this test.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        return Intrinsics.areEqual(this.range, ((SuperscriptToken) obj).range);
    }

    @Override
    public int hashCode() {
        // A null range gives 0, so two tokens with null ranges are equal and share a hash.
        return this.range == null ? 0 : this.range.hashCode();
    }

    @Override
    public String toString() {
        return "SuperscriptToken(range=" + this.range + ")";
    }
}
