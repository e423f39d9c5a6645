package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A colour change (\textcolor{red}{x}, or the switch \color{red} that takes the rest of its group): its items are set in the colour.
 */
public final class Block extends MathNode {
    public final String color;
    public final List items;
    public final SourceRange range;

    public Block(String color, List items, SourceRange range) {
        super();
        this.color = color;
        this.items = items;
        this.range = range;
    }

    /** A set bit takes that argument's default: 4 or 8 no range. */
    public Block(int mask, String color, List items) {
        this(color, items, (SourceRange) null);
    }

    /** The colour is always kept. A set bit keeps that field of source: 1 items, 4 range. */
    public static Block copy(Block source, List items, SourceRange range, int mask) {
        return new Block(source.color, (mask & 1) != 0 ? source.items : items, (mask & 4) != 0 ? source.range : range);
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new Block(this.color, this.items, sourceRange);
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
        return new Block(this.color, newItems, this.range);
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
        if (!(obj instanceof Block)) {
            return false;
        }
        Block other = (Block) obj;
        return Intrinsics.areEqual(this.color, other.color)
                && Intrinsics.areEqual(this.items, other.items)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.color == null ? 0 : this.color.hashCode());
        hash = hash * 31 + (this.items == null ? 0 : this.items.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "Block(color=" + this.color + ", items=" + this.items + ", range=" + this.range + ")";
    }
}
