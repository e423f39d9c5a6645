package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A cases-like environment: each row is a pair of (value, condition) groups, with the gaps after each row break.
 */
public final class ArrayNode extends MathNode {
    public final List rows;
    public final CasesStyle style;
    public final SourceRange range;
    public final List rowGaps;

    public ArrayNode(List rows, CasesStyle style, SourceRange range, List rowGaps) {
        super();
        this.rows = rows;
        this.style = style;
        this.range = range;
        this.rowGaps = rowGaps;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new ArrayNode(this.rows, this.style, sourceRange, this.rowGaps);
    }

    @Override
    public final String describe(Function1 describeChild) {
        return "cases " + CollectionsKt.joinToString(this.rows, ", ", "", "", -1, "...", new ItemDescriber(describeChild, 2));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ArrayNode)) {
            return false;
        }
        ArrayNode other = (ArrayNode) obj;
        return Intrinsics.areEqual(this.rows, other.rows)
                && Intrinsics.areEqual(this.style, other.style)
                && Intrinsics.areEqual(this.range, other.range)
                && Intrinsics.areEqual(this.rowGaps, other.rowGaps);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.rows == null ? 0 : this.rows.hashCode());
        hash = hash * 31 + (this.style == null ? 0 : this.style.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        hash = hash * 31 + (this.rowGaps == null ? 0 : this.rowGaps.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "ArrayNode(rows=" + this.rows + ", style=" + this.style + ", range=" + this.range + ", rowGaps=" + this.rowGaps + ")";
    }
}
