/*
 * Pairs two mutable layout results, sup and sub, with value equality over both of them.
 */
package unnamed;

public final class IndexColumn {
    public LayoutResult2 supLayout;
    public LayoutResult2 subLayout;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof IndexColumn) {
            IndexColumn indexColumn = (IndexColumn) obj;
            if (EqualityKt.areEqual(this.supLayout, indexColumn.supLayout) && EqualityKt.areEqual(this.subLayout, indexColumn.subLayout)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        LayoutResult2 sup = this.supLayout;
        // A null layout contributes 0, and sup is weighted by 31. The fields are mutable, so the
        // hash changes whenever they are reassigned, which matters while the object sits in a
        // hash-based collection.
        int hashCode = (sup == null ? 0 : sup.hashCode()) * 31;
        LayoutResult2 sub = this.subLayout;
        return hashCode + (sub != null ? sub.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "IndexColumn(supLayout=" + this.supLayout + ", subLayout=" + this.subLayout + ")";
    }
}
