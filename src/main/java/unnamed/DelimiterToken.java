/*
 * A lexer token for a run of bars, holding only the bar count and where it sits in the source;
 * withRange copies it to a new position.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * A run of count vertical bars: | opens or closes an absolute value, || a norm.
 */
public final class DelimiterToken extends Token {
    public final int count;
    public final SourceRange range;

    public DelimiterToken(int count, SourceRange range) {
        super();
        this.count = count;
        this.range = range;
    }

    @Override
    public final SourceRange getRange() {
        return this.range;
    }

    @Override
    public final Token withRange(SourceRange sourceRange) {
        return new DelimiterToken(this.count, sourceRange);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DelimiterToken)) {
            return false;
        }
        DelimiterToken other = (DelimiterToken) obj;
        // Count and range must both match here, while DelimiterStop compares count alone, so a
        // closing bar at another position still stops parsing.
        return this.count == other.count && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        // For count 2 and a null range this gives 2 * 31 + 0 = 62.
        return this.count * 31 + (this.range == null ? 0 : this.range.hashCode());
    }

    @Override
    public final String toString() {
        return "DelimiterToken(count=" + this.count + ", range=" + this.range + ")";
    }
}
