/*
 * A math-tree leaf for an explicit space: it keeps the length as text together with its source
 * range and compares by both. withSourceRange copies it into a new node with a different range.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A space of an explicit TeX length, e.g. \hspace{1em} or \kern-2mu; the width may be negative.
 */
public final class SpaceNode extends MathNode {
    public final SourceRange range;
    /**
     * The length as given, e.g. "-2mu"; nothing here parses or checks it.
     */
    public final String width;

    public SpaceNode(SourceRange range, String width) {
        super();
        this.range = range;
        this.width = width;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        // Fields are final, so a new range means a new node, and this one is left unchanged.
        return new SpaceNode(sourceRange, this.width);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Reads as a single space whatever the width, negative widths included; describeChild is
        // not used.
        return " ";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SpaceNode)) {
            return false;
        }
        SpaceNode other = (SpaceNode) obj;
        return Intrinsics.areEqual(this.range, other.range)
                && Intrinsics.areEqual(this.width, other.width);
    }

    @Override
    public final int hashCode() {
        // A 31-based mix of range and width, with a null field counting as 0, so equal nodes hash
        // equally.
        int hash = 0;
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        hash = hash * 31 + (this.width == null ? 0 : this.width.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "SpaceNode(range=" + this.range + ", width=" + this.width + ")";
    }
}
