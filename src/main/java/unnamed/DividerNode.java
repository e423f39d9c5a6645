/*
 * A leaf MathNode recording the first and last column numbers of a partial rule plus its source
 * range; it has no children.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A rule under some columns of a table (\cline{first-last}).
 */
public final class DividerNode extends MathNode {
    public final int first;
    public final int last;
    public final SourceRange range;

    public DividerNode(int first, int last, SourceRange range) {
        super();
        this.first = first;
        this.last = last;
        this.range = range;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new DividerNode(this.first, this.last, sourceRange);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Empty, so a rule contributes no text when its table is described.
        return "";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DividerNode)) {
            return false;
        }
        DividerNode other = (DividerNode) obj;
        // Column bounds compare by value, the range by Intrinsics.areEqual, which treats two null
        // ranges as equal.
        return this.first == other.first
                && this.last == other.last
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        // Folds first, last and range in order: first 1, last 3 and a null range give
        // ((0*31+1)*31+3)*31+0 = 1054.
        hash = hash * 31 + this.first;
        hash = hash * 31 + this.last;
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "DividerNode(first=" + this.first + ", last=" + this.last + ", range=" + this.range + ")";
    }
}
