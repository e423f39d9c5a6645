/*
 * Immutable math-tree node holding an atom kind, a list of child items and a source range. Tree
 * passes read the items through children() and rebuild the node through withChildren, which must
 * get back a list at least as long as the items and in the same order. withSourceRange and
 * withChildren each return a new node, keeping the fields they don't replace.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Items set as one atom of the given class (\mathbin, \mathrel...), which decides the spacing around them.
 */
public final class AtomNode extends MathNode {
    public final AtomKind kind;
    public final List items;
    public final SourceRange range;

    public AtomNode(AtomKind kind, List items, SourceRange range) {
        super();
        this.kind = kind;
        this.items = items;
        this.range = range;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new AtomNode(this.kind, this.items, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        // Returns a fresh list, so changes to it never touch items; null items give an empty list.
        ArrayList result = new ArrayList();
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
            // Takes exactly items.size() entries from the front: with three items, children must
            // hold at least three, or subList throws. With null items, the node keeps null and
            // ignores children.
            newItems = new ArrayList(children.subList(index, index + this.items.size()));
            index += this.items.size();
        }
        return new AtomNode(this.kind, newItems, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Describes each item through describeChild and joins them with single spaces, with no
        // prefix, suffix or length limit.
        return CollectionsKt.joinToString(this.items, " ", "", "", -1, "...", new ItemDescriber(describeChild, 0));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AtomNode)) {
            return false;
        }
        AtomNode other = (AtomNode) obj;
        return Intrinsics.areEqual(this.kind, other.kind)
                && Intrinsics.areEqual(this.items, other.items)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        // Folds kind, items and range in the same order equals compares them, each null counting
        // as 0, so equal nodes hash alike.
        int hash = 0;
        hash = hash * 31 + (this.kind == null ? 0 : this.kind.hashCode());
        hash = hash * 31 + (this.items == null ? 0 : this.items.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "AtomNode(kind=" + this.kind + ", items=" + this.items + ", range=" + this.range + ")";
    }
}
