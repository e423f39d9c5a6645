/*
 * Represents a framed box in the math tree: its items, whether they are text content, and the
 * source range. withSourceRange and withChildren copy textMode over unchanged, so a rebuilt box
 * keeps its kind. describe renders the box as a "boxed ..." phrase.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A framed box (\fbox with text content, \boxed with math).
 */
public final class SizedNode extends MathNode {
    public final List items;
    public final boolean textMode;
    public final SourceRange range;

    public SizedNode(List items, boolean textMode, SourceRange range) {
        super();
        this.items = items;
        this.textMode = textMode;
        this.range = range;
    }

    /** Built without a range; a clear bit 2 marks text content (\fbox). */
    public SizedNode(int mask, List items) {
        // Tests only the value-2 bit: mask 0 or 1 gives textMode true, and mask 2 or 3 gives
        // false.
        this(items, (mask & 2) == 0, (SourceRange) null);
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new SizedNode(this.items, this.textMode, sourceRange);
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
            // The first items.size() entries become the new items, copied into a fresh list. Fewer
            // entries throw IndexOutOfBoundsException, and null items stays null.
            newItems = new ArrayList(children.subList(index, index + this.items.size()));
            index += this.items.size();
        }
        return new SizedNode(newItems, this.textMode, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // textMode does not change the text; the items are joined with spaces through an
        // ItemDescriber over describeChild.
        return "boxed " + CollectionsKt.joinToString(this.items, " ", "", "", -1, "...", new ItemDescriber(describeChild, 0));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SizedNode)) {
            return false;
        }
        SizedNode other = (SizedNode) obj;
        // textMode is part of equality, so a text box and a math box with the same items and range
        // differ.
        return Intrinsics.areEqual(this.items, other.items)
                && this.textMode == other.textMode
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.items == null ? 0 : this.items.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        hash = hash * 31 + (this.textMode ? 1231 : 1237);
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "SizedNode(items=" + this.items + ", textMode=" + this.textMode + ", range=" + this.range + ")";
    }
}
