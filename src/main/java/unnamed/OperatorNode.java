/*
 * Holds a large or named operator with optional lower and upper limits, how those limits are
 * placed (limits) and whether they may move beside it (movable), as an immutable tree node. sub
 * and sup are its only children. children lists the ones present, sub before sup, and withChildren
 * reads a list of that shape back. Each rewrite, of range or of children, builds a new node and
 * keeps name, limits and movable.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A large operator or named operator with optional limits (\sum, \int, \operatorname*{argmax}). A movable one puts its limits beside it in inline math.
 */
public final class OperatorNode extends MathNode {
    public final String name;
    public final MathNode sub;
    public final MathNode sup;
    public final LimitsMode limits;
    public final boolean movable;
    public final SourceRange range;

    public OperatorNode(String name, MathNode sub, MathNode sup, LimitsMode limits, boolean movable, SourceRange range) {
        super();
        this.name = name;
        this.sub = sub;
        this.sup = sup;
        this.limits = limits;
        this.movable = movable;
        this.range = range;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new OperatorNode(this.name, this.sub, this.sup, this.limits, this.movable, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        // Absent limits are left out, so the list holds zero, one or two nodes.
        ArrayList result = new ArrayList();
        if (this.sub != null) {
            result.add(this.sub);
        }
        if (this.sup != null) {
            result.add(this.sup);
        }
        return result;
    }

    @Override
    public final MathNode withChildren(ArrayList children) {
        // Which child goes where follows this node's null pattern, not the list: with sub null and
        // sup present, the single child at position 0 becomes the new sup.
        int index = 0;
        MathNode newSub = null;
        if (this.sub != null) {
            newSub = (MathNode) children.get(index++);
        }
        MathNode newSup = null;
        if (this.sup != null) {
            newSup = (MathNode) children.get(index++);
        }
        return new OperatorNode(this.name, newSub, newSup, this.limits, this.movable, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Built from the name, then " from " and the sub's description, then " to " and the sup's.
        // For example, name "sum" with limits described as "i" and "n" gives "sum from i to n";
        // with only sup it gives "sum to n".
        StringBuilder text = new StringBuilder(this.name);
        if (this.sub != null) {
            text.append(" from ").append((String) describeChild.invoke(this.sub));
        }
        if (this.sup != null) {
            text.append(" to ").append((String) describeChild.invoke(this.sup));
        }
        return text.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OperatorNode)) {
            return false;
        }
        OperatorNode other = (OperatorNode) obj;
        return Intrinsics.areEqual(this.name, other.name)
                && Intrinsics.areEqual(this.sub, other.sub)
                && Intrinsics.areEqual(this.sup, other.sup)
                && Intrinsics.areEqual(this.limits, other.limits)
                && this.movable == other.movable
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.name == null ? 0 : this.name.hashCode());
        hash = hash * 31 + (this.sub == null ? 0 : this.sub.hashCode());
        hash = hash * 31 + (this.sup == null ? 0 : this.sup.hashCode());
        hash = hash * 31 + (this.limits == null ? 0 : this.limits.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        hash = hash * 31 + (this.movable ? 1231 : 1237);
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "OperatorNode(name=" + this.name + ", sub=" + this.sub + ", sup=" + this.sup + ", limits=" + this.limits + ", movable=" + this.movable + ", range=" + this.range + ")";
    }
}
