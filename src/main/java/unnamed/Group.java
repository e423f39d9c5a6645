package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A font change (\mathbf{x}, or the switch \bf): its items are set in the font variant. A switch is read with no content and then takes the rest of its group.
 */
public final class Group extends MathNode {
    public final List items;
    public final MathFontVariant variant;
    public final SourceRange range;
    public final boolean hasNoContent;

    public Group(List items, MathFontVariant variant, SourceRange range, boolean hasNoContent) {
        super();
        this.items = items;
        this.variant = variant;
        this.range = range;
        this.hasNoContent = hasNoContent;
    }

    public Group(List items, MathFontVariant variant, SourceRange range) {
        this(items, variant, range, false);
    }

    /**
     * The font variant is always kept. A set bit keeps that field of source instead of the
     * argument: 1 items, 4 range, 8 the no-content flag; a copy given new items has content.
     */
    public static Group copy(Group source, List items, SourceRange range, int mask) {
        return new Group(
                (mask & 1) != 0 ? source.items : items,
                source.variant,
                (mask & 4) != 0 ? source.range : range,
                (mask & 8) != 0 && source.hasNoContent);
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new Group(this.items, this.variant, sourceRange, this.hasNoContent);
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
        return new Group(newItems, this.variant, this.range, this.hasNoContent);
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
        if (!(obj instanceof Group)) {
            return false;
        }
        Group other = (Group) obj;
        return Intrinsics.areEqual(this.items, other.items)
                && Intrinsics.areEqual(this.variant, other.variant)
                && Intrinsics.areEqual(this.range, other.range)
                && this.hasNoContent == other.hasNoContent;
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.items == null ? 0 : this.items.hashCode());
        hash = hash * 31 + (this.variant == null ? 0 : this.variant.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        hash = hash * 31 + (this.hasNoContent ? 1231 : 1237);
        return hash;
    }

    @Override
    public final String toString() {
        return "Group(items=" + this.items + ", variant=" + this.variant + ", range=" + this.range + ", hasNoContent=" + this.hasNoContent + ")";
    }
}
