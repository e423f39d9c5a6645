/*
 * A leaf MathNode for a sized delimiter: it keeps the glyph string, the scale factor and the
 * source range, and has no children.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A delimiter on its own at a size relative to the text (\big( is 1.2, \middle| 1.8).
 */
public final class DelimiterNode extends MathNode {
    public final String delimiter;
    public final float size;
    public final SourceRange range;

    public DelimiterNode(String delimiter, float size, SourceRange range) {
        super();
        this.delimiter = delimiter;
        this.size = size;
        this.range = range;
    }

    /** Built without a range; the mask marks the defaults taken. */
    public DelimiterNode(String delimiter, float size, int mask) {
        this(delimiter, size, (SourceRange) null);
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new DelimiterNode(this.delimiter, this.size, sourceRange);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Size is left out, so two nodes that differ only in size describe alike.
        return this.delimiter;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DelimiterNode)) {
            return false;
        }
        DelimiterNode other = (DelimiterNode) obj;
        // Float.compare, unlike ==, counts NaN equal to NaN and 0.0 unequal to -0.0, which keeps
        // equals in step with the hash below.
        return Intrinsics.areEqual(this.delimiter, other.delimiter)
                && Float.compare(this.size, other.size) == 0
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.delimiter == null ? 0 : this.delimiter.hashCode());
        // floatToIntBits agrees with Float.compare: a size such as 1.2 hashes by its bit pattern,
        // and 0.0 and -0.0 give different values just as equals tells them apart.
        hash = hash * 31 + Float.floatToIntBits(this.size);
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "DelimiterNode(delimiter=" + this.delimiter + ", size=" + this.size + ", range=" + this.range + ")";
    }
}
