/*
 * Holds a size-change node of the math tree: its item list, the font size and its source range.
 * children flattens the items to one list, and withChildren rebuilds the node from a list in that
 * same order. Every field is final, so withSourceRange and copy each make a changed copy instead
 * of editing. equals and hashCode compare all three fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A font size change (\large, \tiny...): the switch has no items and takes the rest of its group.
 */
public final class Cluster extends MathNode {
    public final List items;
    public final FontSize size;
    public final SourceRange range;

    public Cluster(List items, FontSize size, SourceRange range) {
        super();
        this.items = items;
        this.size = size;
        this.range = range;
    }

    /** The size is always kept. A set bit keeps that field of source: 1 items, 4 range. */
    public static Cluster copy(Cluster source, List items, SourceRange range, int mask) {
        // With mask 5, both items and range come from source, so the call rebuilds source
        // unchanged; with mask 0, both come from the arguments.
        return new Cluster((mask & 1) != 0 ? source.items : items, source.size, (mask & 4) != 0 ? source.range : range);
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        // The new node shares this node's item list rather than copying it.
        return new Cluster(this.items, this.size, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        ArrayList result = new ArrayList();
        // Null items give an empty list, so callers need no null check.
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
            // children must hold at least as many nodes as items, or subList throws; the copy is
            // needed because subList is only a view of children. For 3 items, children[0..3)
            // become the new items.
            newItems = new ArrayList(children.subList(index, index + this.items.size()));
            index += this.items.size();
        }
        return new Cluster(newItems, this.size, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        return CollectionsKt.joinToString(this.items, " ", "", "", -1, "...", new ItemDescriber(describeChild, 0));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Cluster)) {
            return false;
        }
        Cluster other = (Cluster) obj;
        return Intrinsics.areEqual(this.items, other.items)
                && Intrinsics.areEqual(this.size, other.size)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.items == null ? 0 : this.items.hashCode());
        hash = hash * 31 + (this.size == null ? 0 : this.size.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "Cluster(items=" + this.items + ", size=" + this.size + ", range=" + this.range + ")";
    }
}
