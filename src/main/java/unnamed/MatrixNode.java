/*
 * Holds a parsed matrix or array as rows of cell nodes, together with its delimiters, script size
 * flag, row-break gaps, column spec, stretch and column gap. The two shorter constructors pass
 * their values to the full one and fill in the rest: plain delimiters, no source range, and
 * default gaps and spec. children flattens the rows into one list, and withChildren cuts such a
 * list back into rows by the current row sizes, so the two must see the same row shapes. equals,
 * hashCode and toString cover all eight fields, the source range among them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A matrix or array: rows of cells, the delimiters around it, script size for smallmatrix, the gaps after each row break, the column spec, the \arraystretch and the \arraycolsep.
 */
public final class MatrixNode extends MathNode {
    /**
     * A list whose elements are lists of cell nodes, one per row; children and withChildren both
     * allow it to be null.
     */
    public final List rows;
    public final Delimiter delimiter;
    public final boolean small;
    public final SourceRange range;
    public final List rowGaps;
    public final String columnSpec;
    public final float stretch;
    public final String columnGap;

    public MatrixNode(List rows, Delimiter delimiter, boolean small, SourceRange range, List rowGaps, String columnSpec, float stretch, String columnGap) {
        super();
        this.rows = rows;
        this.delimiter = delimiter;
        this.small = small;
        this.range = range;
        this.rowGaps = rowGaps;
        this.columnSpec = columnSpec;
        this.stretch = stretch;
        this.columnGap = columnGap;
    }

    /** An array with a column spec and no delimiters; bit 16 of mask makes it script size (subarray). */
    public MatrixNode(List rows, String columnSpec, List rowGaps, float stretch, String columnGap, int mask) {
        // Only bit 16 of mask is read: a mask of 16 gives small = true and a mask of 0 gives
        // false. The node starts with no source range.
        this(rows, Delimiter.PLAIN, (mask & 16) != 0, (SourceRange) null, rowGaps, columnSpec, stretch, columnGap);
    }

    /** Plain rows without delimiters or gaps (\substack). */
    public MatrixNode(List rows, SourceRange range) {
        // The stretch is 1.0, the row gaps are an empty list, and there is no column spec or
        // column gap.
        this(rows, Delimiter.PLAIN, false, range, java.util.Collections.emptyList(), null, 1.0F, null);
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        // Every other field, the row lists included, is passed on as the same reference.
        return new MatrixNode(this.rows, this.delimiter, this.small, sourceRange, this.rowGaps, this.columnSpec, this.stretch, this.columnGap);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        // Flattens the rows in row-major order: rows [[a, b], [c]] give [a, b, c].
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
        // When rows is null, the copy also has null rows and the given children are ignored.
        if (this.rows != null) {
            newRows = new ArrayList();
            for (Object row : this.rows) {
                int size = ((List) row).size();
                // Each row takes as many nodes as it had before. Row sizes 2 and 1 with children
                // [x, y, z] give [[x, y], [z]]; a shorter list makes subList throw, and nodes past
                // the total are left out.
                newRows.add(new ArrayList(children.subList(index, index + size)));
                index += size;
            }
        }
        return new MatrixNode(newRows, this.delimiter, this.small, this.range, this.rowGaps, this.columnSpec, this.stretch, this.columnGap);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Prefixes "matrix " to the rows joined with ", ". A limit of -1 means no row is cut off,
        // and each row is described by an ItemDescriber built from describeChild and 1.
        return "matrix " + CollectionsKt.joinToString(this.rows, ", ", "", "", -1, "...", new ItemDescriber(describeChild, 1));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MatrixNode)) {
            return false;
        }
        MatrixNode other = (MatrixNode) obj;
        // stretch is compared with Float.compare, so two NaN values count as equal while 0.0 and
        // -0.0 do not.
        return Intrinsics.areEqual(this.rows, other.rows)
                && Intrinsics.areEqual(this.delimiter, other.delimiter)
                && this.small == other.small
                && Intrinsics.areEqual(this.range, other.range)
                && Intrinsics.areEqual(this.rowGaps, other.rowGaps)
                && Intrinsics.areEqual(this.columnSpec, other.columnSpec)
                && Float.compare(this.stretch, other.stretch) == 0
                && Intrinsics.areEqual(this.columnGap, other.columnGap);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.rows == null ? 0 : this.rows.hashCode());
        hash = hash * 31 + (this.delimiter == null ? 0 : this.delimiter.hashCode());
        hash = hash * 31 + (this.small ? 1231 : 1237);
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        hash = hash * 31 + (this.rowGaps == null ? 0 : this.rowGaps.hashCode());
        hash = hash * 31 + (this.columnSpec == null ? 0 : this.columnSpec.hashCode());
        // floatToIntBits keeps the hash in line with the Float.compare test in equals, so equal
        // nodes always hash the same.
        hash = hash * 31 + Float.floatToIntBits(this.stretch);
        hash = hash * 31 + (this.columnGap == null ? 0 : this.columnGap.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "MatrixNode(rows=" + this.rows + ", delimiter=" + this.delimiter + ", small=" + this.small + ", range=" + this.range + ", rowGaps=" + this.rowGaps + ", columnSpec=" + this.columnSpec + ", stretch=" + this.stretch + ", columnGap=" + this.columnGap + ")";
    }
}
