package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * An extensible arrow (\xrightarrow[below]{above}) with optional text above and below.
 */
public final class ArrowNode extends MathNode {
    public final ArrowKind kind;
    public final MathNode above;
    public final MathNode below;
    public final SourceRange range;

    public ArrowNode(ArrowKind kind, MathNode above, MathNode below, SourceRange range) {
        super();
        this.kind = kind;
        this.above = above;
        this.below = below;
        this.range = range;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new ArrowNode(this.kind, this.above, this.below, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        ArrayList result = new ArrayList();
        if (this.above != null) {
            result.add(this.above);
        }
        if (this.below != null) {
            result.add(this.below);
        }
        return result;
    }

    @Override
    public final MathNode withChildren(ArrayList children) {
        int index = 0;
        MathNode newAbove = null;
        if (this.above != null) {
            newAbove = (MathNode) children.get(index++);
        }
        MathNode newBelow = null;
        if (this.below != null) {
            newBelow = (MathNode) children.get(index++);
        }
        return new ArrowNode(this.kind, newAbove, newBelow, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        return "arrow" + (this.above == null ? "" : " " + (String) describeChild.invoke(this.above));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ArrowNode)) {
            return false;
        }
        ArrowNode other = (ArrowNode) obj;
        return Intrinsics.areEqual(this.kind, other.kind)
                && Intrinsics.areEqual(this.above, other.above)
                && Intrinsics.areEqual(this.below, other.below)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.kind == null ? 0 : this.kind.hashCode());
        hash = hash * 31 + (this.above == null ? 0 : this.above.hashCode());
        hash = hash * 31 + (this.below == null ? 0 : this.below.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "ArrowNode(kind=" + this.kind + ", above=" + this.above + ", below=" + this.below + ", range=" + this.range + ")";
    }
}
