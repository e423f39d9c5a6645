/*
 * Holds a coloured box of the math tree: its items, a background colour string, an optional frame
 * colour string and its source range. children and withChildren carry only the items, in a fixed
 * order, so the colours and the range survive a rewrite of the children. Every field is final, so
 * each change makes a new node. equals and hashCode take all four fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A box with a background colour (\colorbox), and a frame colour for \fcolorbox.
 */
public final class ColorBoxNode extends MathNode {
    public final List items;
    public final String background;
    public final String frame;
    public final SourceRange range;

    public ColorBoxNode(List items, String background, String frame, SourceRange range) {
        super();
        this.items = items;
        this.background = background;
        this.frame = frame;
        this.range = range;
    }

    /** A set bit takes that argument's default: 4 no frame, 8 no range. */
    public ColorBoxNode(List items, String background, String frame, int mask) {
        // The range is null whatever the mask, and background is always kept; mask 4 with frame
        // "red" gives a null frame, while mask 0 keeps "red".
        this(items, background, (mask & 4) != 0 ? null : frame, (SourceRange) null);
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new ColorBoxNode(this.items, this.background, this.frame, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        ArrayList result = new ArrayList();
        // Null items yield an empty list.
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
            // Reads items.size() nodes from the start of children, which must hold that many; the
            // copy detaches the new list from the given one.
            newItems = new ArrayList(children.subList(index, index + this.items.size()));
            index += this.items.size();
        }
        return new ColorBoxNode(newItems, this.background, this.frame, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Only the items are described, joined by spaces with no limit (-1), so the colours do not
        // appear in the description.
        return CollectionsKt.joinToString(this.items, " ", "", "", -1, "...", new ItemDescriber(describeChild, 0));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ColorBoxNode)) {
            return false;
        }
        ColorBoxNode other = (ColorBoxNode) obj;
        return Intrinsics.areEqual(this.items, other.items)
                && Intrinsics.areEqual(this.background, other.background)
                && Intrinsics.areEqual(this.frame, other.frame)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        // Each null field adds 0 before the next multiply by 31, so equal nodes always hash alike.
        hash = hash * 31 + (this.items == null ? 0 : this.items.hashCode());
        hash = hash * 31 + (this.background == null ? 0 : this.background.hashCode());
        hash = hash * 31 + (this.frame == null ? 0 : this.frame.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "ColorBoxNode(items=" + this.items + ", background=" + this.background + ", frame=" + this.frame + ", range=" + this.range + ")";
    }
}
