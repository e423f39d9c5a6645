/*
 * A math node that keeps an ordered list of child nodes together with the source range it was
 * parsed from. children copies the list into a fresh ArrayList, and withChildren builds a new node
 * by taking back as many leading entries as there are items, so a tree walk can map the children
 * and put them back. describe joins each child's words with single spaces through ItemDescriber
 * kind 0. equals, hashCode and toString cover both fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A braced group or any run of nodes kept together, e.g. an argument or the parts of a fraction.
 */
public final class GroupNode extends MathNode {
    public final List items;
    public final SourceRange range;

    public GroupNode(List items, SourceRange range) {
        super();
        this.items = items;
        this.range = range;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new GroupNode(this.items, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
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
            // Takes the first items.size() entries: with 3 items and a list of 5, entries 0 to 2
            // are kept. A shorter list makes subList throw. When items is null, the new node keeps
            // null.
            newItems = new ArrayList(children.subList(index, index + this.items.size()));
            index += this.items.size();
        }
        return new GroupNode(newItems, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // A limit of -1 means no truncation, so every item is described and the "..." text is
        // never used.
        return CollectionsKt.joinToString(this.items, " ", "", "", -1, "...", new ItemDescriber(describeChild, 0));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GroupNode)) {
            return false;
        }
        GroupNode other = (GroupNode) obj;
        return Intrinsics.areEqual(this.items, other.items)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.items == null ? 0 : this.items.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "GroupNode(items=" + this.items + ", range=" + this.range + ")";
    }
}
