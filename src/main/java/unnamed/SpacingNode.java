/*
 * A math-tree leaf for a fixed-width space: it holds a SpaceWidth and its source range and is
 * equal by value. withSourceRange re-ranges it into a new node.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A fixed math space such as \, (thin) or \quad.
 */
public final class SpacingNode extends MathNode {
    public final SpaceWidth width;
    public final SourceRange range;

    public SpacingNode(SpaceWidth width, SourceRange range) {
        super();
        this.width = width;
        this.range = range;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        // Only the range changes; the width is carried over.
        return new SpacingNode(this.width, sourceRange);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Every width, NEGATIVE_THIN and QQUAD alike, reads as one space.
        return " ";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SpacingNode)) {
            return false;
        }
        SpacingNode other = (SpacingNode) obj;
        // Two spaces of the same width at different places differ, since the range is compared
        // too.
        return Intrinsics.areEqual(this.width, other.width)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        // A null width or range counts as 0 in the hash.
        hash = hash * 31 + (this.width == null ? 0 : this.width.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "SpacingNode(width=" + this.width + ", range=" + this.range + ")";
    }
}
