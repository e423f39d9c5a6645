/*
 * Holds a base node followed by an ordered list of script nodes, plus a source range. Tree code
 * sees them as one flat child list: the base first, then every script. withChildren reads that
 * list back in the same order, so the two methods must agree on this layout. describe renders the
 * base, then the scripts, all separated by spaces, and equals and hashCode cover base, scripts and
 * range.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A tensor (\tensor{T}{^a_b}, \indices): a base with a run of raised and lowered indices in order.
 */
public final class TensorNode extends MathNode {
    public final MathNode base;
    /**
     * Kept in the order written, so equality also depends on the order of the scripts.
     */
    public final List scripts;
    public final SourceRange range;

    public TensorNode(MathNode base, List scripts, SourceRange range) {
        super();
        this.base = base;
        this.scripts = scripts;
        this.range = range;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new TensorNode(this.base, this.scripts, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        ArrayList result = new ArrayList();
        if (this.base != null) {
            result.add(this.base);
        }
        if (this.scripts != null) {
            // All scripts follow the base; a base with 3 scripts yields 4 children.
            result.addAll(this.scripts);
        }
        return result;
    }

    @Override
    public final MathNode withChildren(ArrayList children) {
        int index = 0;
        MathNode newBase = null;
        if (this.base != null) {
            // Reads the base from index 0 only when this node has one; otherwise the scripts start
            // at index 0.
            newBase = (MathNode) children.get(index++);
        }
        List newScripts = null;
        if (this.scripts != null) {
            // With a base and 3 scripts, the base is children[0] and the scripts are
            // children[1,4); fewer nodes than children returned makes subList throw.
            newScripts = new ArrayList(children.subList(index, index + this.scripts.size()));
            index += this.scripts.size();
        }
        return new TensorNode(newBase, newScripts, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // The base's description, one space, then the scripts joined by spaces without limit; base
        // "T" and scripts "^a", "_b" would give "T ^a _b" if ItemDescriber returns describeChild's
        // text.
        return (String) describeChild.invoke(this.base) + " " + CollectionsKt.joinToString(this.scripts, " ", "", "", -1, "...", new ItemDescriber(describeChild, 0));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TensorNode)) {
            return false;
        }
        TensorNode other = (TensorNode) obj;
        return Intrinsics.areEqual(this.base, other.base)
                && Intrinsics.areEqual(this.scripts, other.scripts)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        // Fold of hash * 31 plus each field's hash, with null as 0, over the same three fields
        // equals uses.
        hash = hash * 31 + (this.base == null ? 0 : this.base.hashCode());
        hash = hash * 31 + (this.scripts == null ? 0 : this.scripts.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "TensorNode(base=" + this.base + ", scripts=" + this.scripts + ", range=" + this.range + ")";
    }
}
