/*
 * A MathNode holding the two delimiter strings, the list of items between them and the source
 * range, with the usual node operations: range copy, child access, description and value equality.
 * children and withChildren let a tree pass rewrite the items while left, right and range carry
 * over unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Items between a left and a right delimiter that grow with them (\left( ... \right)); an empty string is an invisible delimiter.
 */
public final class DelimitedNode extends MathNode {
    public final SourceRange range;
    public final String left;
    public final String right;
    public final List items;

    public DelimitedNode(SourceRange range, String left, String right, List items) {
        super();
        this.range = range;
        this.left = left;
        this.right = right;
        this.items = items;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new DelimitedNode(sourceRange, this.left, this.right, this.items);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        ArrayList result = new ArrayList();
        // A null items list yields no children rather than failing.
        if (this.items != null) {
            result.addAll(this.items);
        }
        return result;
    }

    @Override
    public final MathNode withChildren(ArrayList children) {
        int index = 0;
        List newItems = null;
        if (this.items != null) {
            // Takes exactly items.size() nodes from the front of children, so children must hold
            // at least that many, and any beyond are ignored; copying the sublist keeps the new
            // node from holding a view into the caller's list.
            newItems = new ArrayList(children.subList(index, index + this.items.size()));
            index += this.items.size();
        }
        return new DelimitedNode(this.range, this.left, this.right, newItems);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Gives "( a b )" for left "(", right ")" and two items described as a and b; limit -1
        // turns off truncation so "..." never appears, and an empty delimiter still leaves its
        // separating space.
        return this.left + " " + CollectionsKt.joinToString(this.items, " ", "", "", -1, "...", new ItemDescriber(describeChild, 0)) + " " + this.right;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DelimitedNode)) {
            return false;
        }
        DelimitedNode other = (DelimitedNode) obj;
        // The range takes part, so the same delimiters and items at another source position are
        // unequal.
        return Intrinsics.areEqual(this.range, other.range)
                && Intrinsics.areEqual(this.left, other.left)
                && Intrinsics.areEqual(this.right, other.right)
                && Intrinsics.areEqual(this.items, other.items);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        hash = hash * 31 + (this.left == null ? 0 : this.left.hashCode());
        hash = hash * 31 + (this.right == null ? 0 : this.right.hashCode());
        hash = hash * 31 + (this.items == null ? 0 : this.items.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "DelimitedNode(range=" + this.range + ", left=" + this.left + ", right=" + this.right + ", items=" + this.items + ")";
    }
}
