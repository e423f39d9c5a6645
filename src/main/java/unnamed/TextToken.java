package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * A run of ordinary characters (letters, digits, symbols). A literal token is taken whole: it is
 * never split into single characters, neither when reading an argument nor when matching a macro
 * delimiter.
 */
public final class TextToken extends Token {
    public final String text;
    public final SourceRange range;
    public final boolean literal;

    public TextToken(String text, SourceRange range, boolean literal) {
        super();
        text.getClass();
        this.text = text;
        this.range = range;
        this.literal = literal;
    }

    /**
     * A set bit takes that argument's default: 2 no range, 4 not literal. A literal flag left out
     * while its bit is clear is true.
     */
    public TextToken(String text, SourceRange range, int mask) {
        this(text, (mask & 2) != 0 ? null : range, (mask & 4) == 0);
    }

    @Override
    public final SourceRange getRange() {
        return this.range;
    }

    @Override
    public final Token withRange(SourceRange sourceRange) {
        return new TextToken(this.text, sourceRange, this.literal);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextToken)) {
            return false;
        }
        TextToken other = (TextToken) obj;
        return this.text.equals(other.text) && Intrinsics.areEqual(this.range, other.range) && this.literal == other.literal;
    }

    @Override
    public final int hashCode() {
        int hash = this.text.hashCode() * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash * 31 + (this.literal ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "Text(text=" + this.text + ", range=" + this.range + ", literal=" + this.literal + ")";
    }
}
