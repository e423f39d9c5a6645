/*
 * Holds a table as a list of rows, each a list of cell nodes, together with a column spec string,
 * a source range, per-row gaps, a float stretch factor and a column gap string. Tree code sees all
 * the cells as one flat list through children. withChildren cuts that flat list back into rows
 * using the current row lengths, so a rewrite must keep the cell count. Only the cells are
 * rewritten; the other fields pass through withChildren and withSourceRange unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A text table (tabular): rows of cells, the column spec, the gaps after each row break, the \arraystretch and the \arraycolsep.
 */
public final class TabularNode extends MathNode {
    public final List rows;
    public final String columnSpec;
    public final SourceRange range;
    /**
     * Copied by reference into each rebuilt node and included in equality, but never exposed as
     * children.
     */
    public final List rowGaps;
    public final float stretch;
    public final String columnGap;

    public TabularNode(List rows, String columnSpec, SourceRange range, List rowGaps, float stretch, String columnGap) {
        super();
        this.rows = rows;
        this.columnSpec = columnSpec;
        this.range = range;
        this.rowGaps = rowGaps;
        this.stretch = stretch;
        this.columnGap = columnGap;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new TabularNode(this.rows, this.columnSpec, sourceRange, this.rowGaps, this.stretch, this.columnGap);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        ArrayList result = new ArrayList();
        if (this.rows != null) {
            // Each row is cast to List and its cells are appended in row order, so rows of 2 and 3
            // cells give a flat list of 5.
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
                // Cuts the flat list by the old row lengths: for rows of 2 and 3 cells, the new
                // rows are children[0,2) and children[2,5); a shorter list makes subList throw.
                int size = ((List) row).size();
                newRows.add(new ArrayList(children.subList(index, index + size)));
                index += size;
            }
        }
        return new TabularNode(newRows, this.columnSpec, this.range, this.rowGaps, this.stretch, this.columnGap);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Prefixes "table " and joins the rows with ", ", each row rendered by the ItemDescriber
        // built around describeChild.
        return "table " + CollectionsKt.joinToString(this.rows, ", ", "", "", -1, "...", new ItemDescriber(describeChild, 1));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TabularNode)) {
            return false;
        }
        TabularNode other = (TabularNode) obj;
        return Intrinsics.areEqual(this.rows, other.rows)
                && Intrinsics.areEqual(this.columnSpec, other.columnSpec)
                && Intrinsics.areEqual(this.range, other.range)
                && Intrinsics.areEqual(this.rowGaps, other.rowGaps)
                && Float.compare(this.stretch, other.stretch) == 0
                && Intrinsics.areEqual(this.columnGap, other.columnGap);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.rows == null ? 0 : this.rows.hashCode());
        hash = hash * 31 + (this.columnSpec == null ? 0 : this.columnSpec.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        hash = hash * 31 + (this.rowGaps == null ? 0 : this.rowGaps.hashCode());
        // floatToIntBits gives the same bits for equal floats under Float.compare, so equal nodes
        // hash alike.
        hash = hash * 31 + Float.floatToIntBits(this.stretch);
        hash = hash * 31 + (this.columnGap == null ? 0 : this.columnGap.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "TabularNode(rows=" + this.rows + ", columnSpec=" + this.columnSpec + ", range=" + this.range + ", rowGaps=" + this.rowGaps + ", stretch=" + this.stretch + ", columnGap=" + this.columnGap + ")";
    }
}
