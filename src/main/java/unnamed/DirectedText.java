/*
 * Math tree node that holds child nodes, a reading direction and an optional source range.
 * describe renders the children as a labelled string. The fields are final, so withChildren and
 * withSourceRange produce new nodes through copy. equals and hashCode compare items, direction and
 * source range.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import kotlin.NoWhenBranchMatchedException;

public final class DirectedText extends MathNode {
    public final SourceRange sourceRange;
    public final Direction direction;
    public final List items;

    @Override
    public final SourceRange getSourceRange() {
        return this.sourceRange;
    }

    @Override
    public final MathNode withChildren(ArrayList items) {
        // Mask 6 leaves bit 1 clear, so the new items are used. It sets bit 4, so the current
        // source range is kept.
        return copy(this, items, null, 6);
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        // Mask 3 sets bit 1, which keeps the items. Bit 4 is clear, so the given range, null
        // included, replaces the old one.
        return copy(this, null, sourceRange, 3);
    }

    public DirectedText(List<? extends MathNode> list, Direction direction, SourceRange sourceRange) {
        this.items = list;
        this.direction = direction;
        this.sourceRange = sourceRange;
    }

    @Override
    public final List children() {
        return this.items;
    }

    @Override
    public final String describe(Function1 textFormat) {
        // Items are joined with single spaces, with no prefix, no suffix and no limit (-1). Each
        // item is rendered by an ItemDescriber wrapping textFormat.
        String joined = CollectionsKt.joinToString(this.items, " ", "", "", -1, "...", new ItemDescriber(textFormat, 13));
        // Ordinal 0 reads as right-to-left and ordinal 1 as left-to-right. For example, items
        // described as a and b with ordinal 1 give "left-to-right: a b".
        int ordinal = this.direction.ordinal();
        String label;
        if (ordinal == 0) {
            label = "right-to-left";
        } else if (ordinal == 1) {
            label = "left-to-right";
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return label + ": " + joined;
    }

    // Bit 1 keeps the current items, bit 4 keeps the current source range; the direction is always kept.
    public static DirectedText copy(DirectedText directedText, ArrayList list, SourceRange sourceRange, int i) {
        List items = list;
        if ((i & 1) != 0) {
            items = directedText.items;
        }
        Direction direction = directedText.direction;
        SourceRange range = (i & 4) != 0 ? directedText.sourceRange : sourceRange;
        return new DirectedText(items, direction, range);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DirectedText)) {
            return false;
        }
        DirectedText directedText = (DirectedText) obj;
        if (!Intrinsics.areEqual(this.items, directedText.items) || this.direction != directedText.direction || !Intrinsics.areEqual(this.sourceRange, directedText.sourceRange)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int iHashCode = this.items.hashCode() * 31;
        int iHashCode2 = (this.direction.hashCode() + iHashCode) * 31;
        SourceRange sourceRange = this.sourceRange;
        // A null source range contributes 0 to the hash.
        return iHashCode2 + (sourceRange == null ? 0 : sourceRange.hashCode());
    }

    @Override
    public final String toString() {
        return new StringBuilder("TextDirection(content=").append(this.items).append(", direction=").append(this.direction)
                .append(", sourceRange=").append(this.sourceRange).append(")").toString();
    }
}
