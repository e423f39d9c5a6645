/*
 * Holds a box's kind, its optional child items, three size strings kept as written, and a source
 * range. Tree walks read and replace only the items through children and withChildren; kind, sizes
 * and range pass through unchanged. describe joins the items' texts, and equality covers all six
 * fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A sized box: \raisebox (items raised by raise) or \rule (a filled box of width and height, raised by raise).
 */
public final class BoxSpecNode extends MathNode {
    public final BoxKind kind;
    public final List items;
    /**
     * width, height and raise are compared as text, so 1em and 1.0em count as different.
     */
    public final String width;
    public final String height;
    public final String raise;
    public final SourceRange range;

    public BoxSpecNode(BoxKind kind, List items, String width, String height, String raise, SourceRange range) {
        super();
        this.kind = kind;
        this.items = items;
        this.width = width;
        this.height = height;
        this.raise = raise;
        this.range = range;
    }

    /** Built without a range; a set bit 2 takes no items. */
    public BoxSpecNode(BoxKind kind, List items, String width, String height, String raise, int mask) {
        // Bits other than 2 are ignored, and the range is always null here.
        this(kind, (mask & 2) != 0 ? null : items, width, height, raise, (SourceRange) null);
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new BoxSpecNode(this.kind, this.items, this.width, this.height, this.raise, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        // With null items, as for a box built with mask bit 2, the list is empty.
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
            // Takes the first items.size() children into a copy detached from the passed list;
            // with two items, entries 0 and 1 are used and the rest ignored. Fewer children than
            // items makes subList throw; null items stays null.
            newItems = new ArrayList(children.subList(index, index + this.items.size()));
            index += this.items.size();
        }
        return new BoxSpecNode(this.kind, newItems, this.width, this.height, this.raise, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Null items gives an empty string; otherwise each item is turned into text by an
        // ItemDescriber built around describeChild and the texts are joined with single spaces,
        // with no prefix, suffix or limit, so items describing as a and b give a b.
        return this.items == null ? "" : CollectionsKt.joinToString(this.items, " ", "", "", -1, "...", new ItemDescriber(describeChild, 0));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BoxSpecNode)) {
            return false;
        }
        BoxSpecNode other = (BoxSpecNode) obj;
        return Intrinsics.areEqual(this.kind, other.kind)
                && Intrinsics.areEqual(this.items, other.items)
                && Intrinsics.areEqual(this.width, other.width)
                && Intrinsics.areEqual(this.height, other.height)
                && Intrinsics.areEqual(this.raise, other.raise)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        // Folded as hash times 31 plus each field's hash in declaration order, null fields adding
        // 0.
        hash = hash * 31 + (this.kind == null ? 0 : this.kind.hashCode());
        hash = hash * 31 + (this.items == null ? 0 : this.items.hashCode());
        hash = hash * 31 + (this.width == null ? 0 : this.width.hashCode());
        hash = hash * 31 + (this.height == null ? 0 : this.height.hashCode());
        hash = hash * 31 + (this.raise == null ? 0 : this.raise.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "BoxSpecNode(kind=" + this.kind + ", items=" + this.items + ", width=" + this.width + ", height=" + this.height + ", raise=" + this.raise + ", range=" + this.range + ")";
    }
}
