/*
 * Holds a root with its radicand and an optional index, as an immutable tree node. children lists
 * the radicand, then the index, skipping nulls. withChildren reads a list of that shape back into
 * a new node, and withSourceRange likewise copies with a new range. describe speaks a square root
 * when index is null and an n-th root otherwise.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A root (\sqrt[index]{radicand}); index is null for a square root.
 */
public final class OptionalNode extends MathNode {
    public final MathNode radicand;
    public final MathNode index;
    public final SourceRange range;

    public OptionalNode(MathNode radicand, MathNode index, SourceRange range) {
        super();
        this.radicand = radicand;
        this.index = index;
        this.range = range;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new OptionalNode(this.radicand, this.index, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        ArrayList result = new ArrayList();
        if (this.radicand != null) {
            result.add(this.radicand);
        }
        if (this.index != null) {
            result.add(this.index);
        }
        return result;
    }

    @Override
    public final MathNode withChildren(ArrayList children) {
        // The local index counts list positions and is not the index field. The fields present on
        // this node decide which positions are read: with radicand and index both set, positions 0
        // and 1 are read.
        int index = 0;
        MathNode newRadicand = null;
        if (this.radicand != null) {
            newRadicand = (MathNode) children.get(index++);
        }
        MathNode newIndex = null;
        if (this.index != null) {
            newIndex = (MathNode) children.get(index++);
        }
        return new OptionalNode(newRadicand, newIndex, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // For a radicand described as "x" and an index described as "3" this gives "root 3 of x";
        // with no index it gives "square root of x".
        return this.index == null ? "square root of " + (String) describeChild.invoke(this.radicand) : "root " + (String) describeChild.invoke(this.index) + " of " + (String) describeChild.invoke(this.radicand);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OptionalNode)) {
            return false;
        }
        OptionalNode other = (OptionalNode) obj;
        // All three fields count, the range included, so equal roots at different places in the
        // source differ.
        return Intrinsics.areEqual(this.radicand, other.radicand)
                && Intrinsics.areEqual(this.index, other.index)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.radicand == null ? 0 : this.radicand.hashCode());
        hash = hash * 31 + (this.index == null ? 0 : this.index.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "OptionalNode(radicand=" + this.radicand + ", index=" + this.index + ", range=" + this.range + ")";
    }
}
