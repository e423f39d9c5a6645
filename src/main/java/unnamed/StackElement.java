/*
 * Represents a math node with a required base, optional parts above and below, and an optional
 * source range. children lists the parts that are present, in order, and withChildren rebuilds the
 * node from a list in that same order, so generic tree rewrites can work on it. copy keeps chosen
 * fields by bit flags. describe turns the node into words by rendering each part through a
 * supplied function.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;

public final class StackElement extends MathNode {
    public final MathNode base;
    public final MathNode above;
    public final MathNode below;
    public final SourceRange sourceRange;

    public StackElement(MathNode base, MathNode above, MathNode below, SourceRange sourceRange) {
        this.base = base;
        this.above = above;
        this.below = below;
        this.sourceRange = sourceRange;
    }

    /**
     * Bits 1, 2, 4 and 8 keep base, above, below and sourceRange from stack instead of the
     * arguments. Only base is required: getClass throws NullPointerException when it is null,
     * while the other three may be null.
     */
    public static StackElement copy(StackElement stack, MathNode base, MathNode above, MathNode below,
                                              SourceRange sourceRange, int flags) {
        if ((flags & 1) != 0) base = stack.base;
        if ((flags & 2) != 0) above = stack.above;
        if ((flags & 4) != 0) below = stack.below;
        if ((flags & 8) != 0) sourceRange = stack.sourceRange;
        base.getClass();
        return new StackElement(base, above, below, sourceRange);
    }

    @Override
    public final String describe(Function1 j) {
        String baseText = (String) j.invoke(this.base);
        MathNode above = this.above;
        String aboveText = null;
        if (above != null) {
            aboveText = (String) j.invoke(above);
        }
        MathNode below = this.below;
        String belowText = null;
        if (below != null) {
            belowText = (String) j.invoke(below);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(baseText);
        if (aboveText != null) {
            builder.append(" with " + aboveText + " above");
        }
        if (belowText != null) {
            builder.append(" with " + belowText + " below");
        }
        return builder.toString();
    }

    @Override
    public final List children() {
        // Null parts are dropped, so the list has one to three entries and always starts with
        // base.
        return CollectionsKt.listOfNotNull(this.base, this.above, this.below);
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.sourceRange;
    }

    @Override
    public final MathNode withChildren(ArrayList newChildren) {
        // newChildren follows the children order: base at 0, then above if this node has one,
        // then below. For example, with no above, below is read from index 1.
        MathNode newBase = (MathNode) newChildren.get(0);
        MathNode newAbove = null;
        int i = 1;
        if (this.above != null) {
            // getOrNull yields null rather than throwing when the list is short, whereas index 0
            // must exist.
            newAbove = (MathNode) CollectionsKt.getOrNull(newChildren, 1);
            i = 2;
        }
        MathNode newBelow = null;
        // below is read only when this node had one, and any extra list entries are ignored.
        if (this.below != null) {
            newBelow = (MathNode) CollectionsKt.getOrNull(newChildren, i);
        }
        // Flag 8 keeps the current source range.
        return copy(this, newBase, newAbove, newBelow, null, 8);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StackElement)) return false;
        StackElement other = (StackElement) o;
        if (!Intrinsics.areEqual(this.base, other.base)) return false;
        if (!Intrinsics.areEqual(this.above, other.above)) return false;
        if (!Intrinsics.areEqual(this.below, other.below)) return false;
        return Intrinsics.areEqual(this.sourceRange, other.sourceRange);
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        // Flags 7 keep base, above and below, so only the range changes.
        return copy(this, null, null, null, sourceRange, 7);
    }

    @Override
    public final int hashCode() {
        // A null above, below or range adds 0. The fields match those in equals, so equal nodes
        // hash alike.
        int hash = this.base.hashCode() * 31;

        MathNode above = this.above;
        int aboveHash = 0;
        if (above == null) {
            aboveHash = 0;
        } else {
            aboveHash = above.hashCode();
        }
        hash = (hash + aboveHash) * 31;

        MathNode below = this.below;
        int belowHash = 0;
        if (below == null) {
            belowHash = 0;
        } else {
            belowHash = below.hashCode();
        }
        hash = (hash + belowHash) * 31;

        SourceRange range = this.sourceRange;
        int rangeHash = 0;
        if (range != null) {
            rangeHash = range.hashCode();
        }
        return hash + rangeHash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Stack(base=");
        sb.append(this.base);
        sb.append(", above=");
        sb.append(this.above);
        sb.append(", below=");
        sb.append(this.below);
        sb.append(", sourceRange=");
        sb.append(this.sourceRange);
        sb.append(")");
        return sb.toString();
    }
}
