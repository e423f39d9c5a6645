/*
 * Keeps the label of a reference with its source range; the node has no children, and its copies,
 * equality, hash and text all follow its two fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A \ref{name} to a labelled equation.
 */
public final class RefNode extends MathNode {
    public final SourceRange range;
    public final String label;

    public RefNode(SourceRange range, String label) {
        super();
        this.range = range;
        this.label = label;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    /**
     * A new node is returned with the same label, so the original keeps its range.
     */
    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new RefNode(sourceRange, this.label);
    }

    /**
     * The description is the raw label, e.g. "eq:sum" for \ref{eq:sum}; describeChild is not
     * called.
     */
    @Override
    public final String describe(Function1 describeChild) {
        return this.label;
    }

    /**
     * Both range and label are compared, so two references to one label from different places in
     * the source are unequal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RefNode)) {
            return false;
        }
        RefNode other = (RefNode) obj;
        return Intrinsics.areEqual(this.range, other.range)
                && Intrinsics.areEqual(this.label, other.label);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        hash = hash * 31 + (this.label == null ? 0 : this.label.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "RefNode(range=" + this.range + ", label=" + this.label + ")";
    }
}
