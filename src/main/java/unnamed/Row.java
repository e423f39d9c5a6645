package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A math style change (\displaystyle, \scriptstyle, \cramped...): its items are set in the style. The switch form has no items and takes the rest of its group.
 */
public final class Row extends MathNode {
    public final List items;
    public final MathStyle style;
    public final SourceRange range;

    public Row(List items, MathStyle style, SourceRange range) {
        super();
        this.items = items;
        this.style = style;
        this.range = range;
    }

    /** The style is always kept. A set bit keeps that field of source: 1 items, 4 range. */
    public static Row copy(Row source, List items, SourceRange range, int mask) {
        return new Row((mask & 1) != 0 ? source.items : items, source.style, (mask & 4) != 0 ? source.range : range);
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new Row(this.items, this.style, sourceRange);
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
            newItems = new ArrayList(children.subList(index, index + this.items.size()));
            index += this.items.size();
        }
        return new Row(newItems, this.style, this.range);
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
        if (!(obj instanceof Row)) {
            return false;
        }
        Row other = (Row) obj;
        return Intrinsics.areEqual(this.items, other.items)
                && Intrinsics.areEqual(this.style, other.style)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.items == null ? 0 : this.items.hashCode());
        hash = hash * 31 + (this.style == null ? 0 : this.style.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "Row(items=" + this.items + ", style=" + this.style + ", range=" + this.range + ")";
    }
}
