/*
 * An immutable math-tree node holding a source range, a name, a list of row nodes and a list of
 * row gaps. Only the rows count as children: children() flattens them into a fresh list, and
 * withChildren slices the same number back out. The name and rowGaps pass through every copy
 * unchanged. withSourceRange and withChildren each return a new node rather than changing this
 * one, and equality and hashing cover all four fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A multi-line display (multline): one group per line, with the gaps after each row break.
 */
public final class CasesNode extends MathNode {
    public final SourceRange range;
    public final String name;
    /**
     * May be null; then children() yields an empty list and withChildren keeps it null.
     */
    public final List rows;
    public final List rowGaps;

    public CasesNode(SourceRange range, String name, List rows, List rowGaps) {
        super();
        this.range = range;
        this.name = name;
        this.rows = rows;
        this.rowGaps = rowGaps;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new CasesNode(sourceRange, this.name, this.rows, this.rowGaps);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        ArrayList result = new ArrayList();
        if (this.rows != null) {
            result.addAll(this.rows);
        }
        return result;
    }

    @Override
    public final MathNode withChildren(ArrayList children) {
        int index = 0;
        List newRows = null;
        if (this.rows != null) {
            // Takes the first rows.size() entries and copies them out of the subList view: with 3
            // rows and 3 children, newRows is children[0..3), and a shorter children list makes
            // subList throw IndexOutOfBoundsException.
            newRows = new ArrayList(children.subList(index, index + this.rows.size()));
            index += this.rows.size();
        }
        return new CasesNode(this.range, this.name, newRows, this.rowGaps);
    }

    @Override
    public final String describe(Function1 describeChild) {
        return CollectionsKt.joinToString(this.rows, " ", "", "", -1, "...", new ItemDescriber(describeChild, 0));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CasesNode)) {
            return false;
        }
        CasesNode other = (CasesNode) obj;
        return Intrinsics.areEqual(this.range, other.range)
                && Intrinsics.areEqual(this.name, other.name)
                && Intrinsics.areEqual(this.rows, other.rows)
                && Intrinsics.areEqual(this.rowGaps, other.rowGaps);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        // Fields are folded in declaration order with multiplier 31 and null counting as 0, so a
        // node with every field null hashes to 0.
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        hash = hash * 31 + (this.name == null ? 0 : this.name.hashCode());
        hash = hash * 31 + (this.rows == null ? 0 : this.rows.hashCode());
        hash = hash * 31 + (this.rowGaps == null ? 0 : this.rowGaps.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "CasesNode(range=" + this.range + ", name=" + this.name + ", rows=" + this.rows + ", rowGaps=" + this.rowGaps + ")";
    }
}
