/*
 * Holds a list of item nodes, a list of notations, a map of attributes and a source range. Only
 * the items are exposed to tree code as children, so a rewrite through withChildren replaces the
 * items and passes notations, attributes and range through unchanged. describe joins only the
 * items' descriptions. equals and hashCode cover all four fields, so notations and attributes
 * count as well.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * An enclosure (\enclose, \bbox, \circled): the items drawn inside the notations (box, circle, strikes...) with attributes such as colours and padding.
 */
public final class TableNode extends MathNode {
    public final List items;
    public final List notations;
    /**
     * Compared with Map equality, so two maps with the same entries match whatever their insertion
     * order.
     */
    public final java.util.Map attributes;
    public final SourceRange range;

    public TableNode(List items, List notations, java.util.Map attributes, SourceRange range) {
        super();
        this.items = items;
        this.notations = notations;
        this.attributes = attributes;
        this.range = range;
    }

    /** A set bit takes that argument's default: 4 no attributes, 8 no range. */
    public TableNode(List items, List notations, java.util.Map attributes, int mask) {
        // Bit 4 swaps the attributes argument for an empty map, and the range passed on is null
        // whatever the mask; mask 4 with a map m gives empty attributes, and mask 0 keeps m.
        this(items, notations, (mask & 4) != 0 ? java.util.Collections.emptyMap() : attributes, (SourceRange) null);
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new TableNode(this.items, this.notations, this.attributes, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        ArrayList result = new ArrayList();
        if (this.items != null) {
            // Only items become children; notations are never handed to tree code.
            result.addAll(this.items);
        }
        return result;
    }

    @Override
    public final MathNode withChildren(ArrayList children) {
        int index = 0;
        List newItems = null;
        if (this.items != null) {
            // Takes items.size() nodes from the start of children; the caller must supply at least
            // that many or subList throws.
            newItems = new ArrayList(children.subList(index, index + this.items.size()));
            index += this.items.size();
        }
        // notations and attributes are passed on as the same references, so the old and new nodes
        // share them.
        return new TableNode(newItems, this.notations, this.attributes, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Joins the items' descriptions with single spaces and no limit; notations and attributes
        // leave no trace in the text.
        return CollectionsKt.joinToString(this.items, " ", "", "", -1, "...", new ItemDescriber(describeChild, 0));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TableNode)) {
            return false;
        }
        TableNode other = (TableNode) obj;
        return Intrinsics.areEqual(this.items, other.items)
                && Intrinsics.areEqual(this.notations, other.notations)
                && Intrinsics.areEqual(this.attributes, other.attributes)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        // Four fields are folded as hash * 31 plus each hash, with null as 0, in the same order
        // equals compares them.
        hash = hash * 31 + (this.items == null ? 0 : this.items.hashCode());
        hash = hash * 31 + (this.notations == null ? 0 : this.notations.hashCode());
        hash = hash * 31 + (this.attributes == null ? 0 : this.attributes.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "TableNode(items=" + this.items + ", notations=" + this.notations + ", attributes=" + this.attributes + ", range=" + this.range + ")";
    }
}
