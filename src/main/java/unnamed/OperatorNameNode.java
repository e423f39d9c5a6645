/*
 * Holds an operator name as plain text with its source range, as an immutable tree node;
 * withSourceRange returns a copy at the new range.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * An \operatorname{name} without limits, set upright.
 */
public final class OperatorNameNode extends MathNode {
    public final SourceRange range;
    public final String name;

    public OperatorNameNode(SourceRange range, String name) {
        super();
        this.range = range;
        this.name = name;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new OperatorNameNode(sourceRange, this.name);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // No child nodes take part: the description is just the name string.
        return this.name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OperatorNameNode)) {
            return false;
        }
        OperatorNameNode other = (OperatorNameNode) obj;
        // The range takes part, so the same name at two places in the source gives unequal nodes.
        return Intrinsics.areEqual(this.range, other.range)
                && Intrinsics.areEqual(this.name, other.name);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        // The same 31-based fold over the fields equals compares, range first; if both are null
        // the hash is 0.
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        hash = hash * 31 + (this.name == null ? 0 : this.name.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "OperatorNameNode(range=" + this.range + ", name=" + this.name + ")";
    }
}
