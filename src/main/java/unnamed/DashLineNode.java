/*
 * An immutable table-rule node holding only its source range and dashed flag: withSourceRange
 * builds a new node instead of changing this one, and equals and hashCode compare just those two
 * fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A horizontal rule across a table (\hline, or \hdashline when dashed).
 */
public final class DashLineNode extends MathNode {
    public final SourceRange range;
    public final boolean dashed;

    public DashLineNode(SourceRange range, boolean dashed) {
        super();
        this.range = range;
        this.dashed = dashed;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new DashLineNode(sourceRange, this.dashed);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // The rule has no text of its own, so it describes as an empty string and never calls
        // describeChild.
        return "";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DashLineNode)) {
            return false;
        }
        DashLineNode other = (DashLineNode) obj;
        return Intrinsics.areEqual(this.range, other.range)
                && this.dashed == other.dashed;
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        hash = hash * 31 + (this.dashed ? 1231 : 1237);
        return hash;
    }

    @Override
    public final String toString() {
        return "DashLineNode(range=" + this.range + ", dashed=" + this.dashed + ")";
    }
}
