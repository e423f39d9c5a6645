package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * An alignment environment (align, gather, aligned, alignat...): rows of cells aligned at the & marks.
 */
public final class AlignmentEnvironment extends MathNode {
    public final List rows;
    public final HorizontalAlign align;
    public final String name;
    public final SourceRange range;
    public final List rowGaps;

    public AlignmentEnvironment(List rows, HorizontalAlign align, String name, SourceRange range, List rowGaps) {
        super();
        this.rows = rows;
        this.align = align;
        this.name = name;
        this.range = range;
        this.rowGaps = rowGaps;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new AlignmentEnvironment(this.rows, this.align, this.name, sourceRange, this.rowGaps);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        ArrayList result = new ArrayList();
        if (this.rows != null) {
            for (Object row : this.rows) {
                result.addAll((List) row);
            }
        }
        return result;
    }

    @Override
    public final MathNode withChildren(ArrayList children) {
        int index = 0;
        List newRows = null;
        if (this.rows != null) {
            newRows = new ArrayList();
            for (Object row : this.rows) {
                int size = ((List) row).size();
                newRows.add(new ArrayList(children.subList(index, index + size)));
                index += size;
            }
        }
        return new AlignmentEnvironment(newRows, this.align, this.name, this.range, this.rowGaps);
    }

    @Override
    public final String describe(Function1 describeChild) {
        return CollectionsKt.joinToString(this.rows, ", ", "", "", -1, "...", new ItemDescriber(describeChild, 1));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AlignmentEnvironment)) {
            return false;
        }
        AlignmentEnvironment other = (AlignmentEnvironment) obj;
        return Intrinsics.areEqual(this.rows, other.rows)
                && Intrinsics.areEqual(this.align, other.align)
                && Intrinsics.areEqual(this.name, other.name)
                && Intrinsics.areEqual(this.range, other.range)
                && Intrinsics.areEqual(this.rowGaps, other.rowGaps);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.rows == null ? 0 : this.rows.hashCode());
        hash = hash * 31 + (this.align == null ? 0 : this.align.hashCode());
        hash = hash * 31 + (this.name == null ? 0 : this.name.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        hash = hash * 31 + (this.rowGaps == null ? 0 : this.rowGaps.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "AlignmentEnvironment(rows=" + this.rows + ", align=" + this.align + ", name=" + this.name + ", range=" + this.range + ", rowGaps=" + this.rowGaps + ")";
    }
}
