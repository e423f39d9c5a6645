/*
 * An immutable, childless node for a line break that records only its source range. Describe gives
 * empty text, and equality and hashing rest on the range alone, so two breaks at the same place
 * are equal.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A line break (\\ or \cr outside a table).
 */
public final class LineBreak extends MathNode {
    public final SourceRange range;

    public LineBreak(SourceRange range) {
        super();
        this.range = range;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        // Returns a new node rather than changing this one, since the range field is final.
        return new LineBreak(sourceRange);
    }

    @Override
    public final String describe(Function1 describeChild) {
        return "";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LineBreak)) {
            return false;
        }
        LineBreak other = (LineBreak) obj;
        return Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "LineBreak(range=" + this.range + ")";
    }
}
