/*
 * A link node keeps a url and the items shown for it. Its children are exactly the items, so tree
 * walks visit the shown content. WithChildren rebuilds the node from a list laid out the same way,
 * carrying the range and url over unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A link (\href{url}{text}, or the url command with no items): the items are shown, the url opened.
 */
public final class LinkNode extends MathNode {
    public final SourceRange range;
    public final String url;
    public final List items;

    public LinkNode(SourceRange range, String url, List items) {
        super();
        this.range = range;
        this.url = url;
        this.items = items;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new LinkNode(sourceRange, this.url, this.items);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        // A fresh list is built on each call, so callers can change it without touching the node's
        // items.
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
            // The first items.size() entries of children replace the items, so with 2 items and
            // children [a, b] the new items are [a, b]. Children must hold at least that many
            // entries, or subList throws.
            newItems = new ArrayList(children.subList(index, index + this.items.size()));
            index += this.items.size();
        }
        return new LinkNode(this.range, this.url, newItems);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // With no items, the url itself is the description; otherwise each item is described
        // through describeChild and the results are joined with single spaces, with no cap on how
        // many are included.
        return this.items.isEmpty() ? this.url : CollectionsKt.joinToString(this.items, " ", "", "", -1, "...", new ItemDescriber(describeChild, 0));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LinkNode)) {
            return false;
        }
        LinkNode other = (LinkNode) obj;
        return Intrinsics.areEqual(this.range, other.range)
                && Intrinsics.areEqual(this.url, other.url)
                && Intrinsics.areEqual(this.items, other.items);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        hash = hash * 31 + (this.url == null ? 0 : this.url.hashCode());
        hash = hash * 31 + (this.items == null ? 0 : this.items.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "LinkNode(range=" + this.range + ", url=" + this.url + ", items=" + this.items + ")";
    }
}
