/*
 * Holds a base with a subscript and a superscript on its left, any of the three possibly null.
 * children() and withChildren() pass only the non-null slots, in sub, sup, base order, so a tree
 * rewrite returns each new child to the slot it came from. Equality, hashing and toString cover
 * all four fields, including the range, while describe() looks only at the base.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A base with scripts on its left (\prescript{sub}{sup}{base}); either script may be missing.
 */
public final class PrescriptNode extends MathNode {
    public final MathNode sub;
    public final MathNode sup;
    public final MathNode base;
    public final SourceRange range;

    public PrescriptNode(MathNode sub, MathNode sup, MathNode base, SourceRange range) {
        super();
        this.sub = sub;
        this.sup = sup;
        this.base = base;
        this.range = range;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        // Keeps the three child nodes and replaces only the range.
        return new PrescriptNode(this.sub, this.sup, this.base, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        // Null slots are skipped: with sub null and sup and base set, the list is [sup, base].
        ArrayList result = new ArrayList();
        if (this.sub != null) {
            result.add(this.sub);
        }
        if (this.sup != null) {
            result.add(this.sup);
        }
        if (this.base != null) {
            result.add(this.base);
        }
        return result;
    }

    @Override
    public final MathNode withChildren(ArrayList children) {
        // The index moves only past slots this node fills, so the list must have the length and
        // order that children() gave. With sub null it reads sup from index 0 and base from index
        // 1; a shorter list makes get() throw, and extra entries are ignored.
        int index = 0;
        MathNode newSub = null;
        if (this.sub != null) {
            newSub = (MathNode) children.get(index++);
        }
        MathNode newSup = null;
        if (this.sup != null) {
            newSup = (MathNode) children.get(index++);
        }
        MathNode newBase = null;
        if (this.base != null) {
            newBase = (MathNode) children.get(index++);
        }
        // The source range is carried over unchanged.
        return new PrescriptNode(newSub, newSup, newBase, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Only the base is described; the scripts add nothing to the text.
        return (String) describeChild.invoke(this.base);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PrescriptNode)) {
            return false;
        }
        PrescriptNode other = (PrescriptNode) obj;
        // Intrinsics.areEqual treats two nulls as equal, so missing scripts match.
        return Intrinsics.areEqual(this.sub, other.sub)
                && Intrinsics.areEqual(this.sup, other.sup)
                && Intrinsics.areEqual(this.base, other.base)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        // Each field is folded in with a factor of 31, and null counts as 0, which matches equals.
        hash = hash * 31 + (this.sub == null ? 0 : this.sub.hashCode());
        hash = hash * 31 + (this.sup == null ? 0 : this.sup.hashCode());
        hash = hash * 31 + (this.base == null ? 0 : this.base.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "PrescriptNode(sub=" + this.sub + ", sup=" + this.sup + ", base=" + this.base + ", range=" + this.range + ")";
    }
}
