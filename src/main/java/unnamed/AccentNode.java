package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * An accent over or under the base (\hat, \vec, \overline, \cancel, under-braces...).
 */
public final class AccentNode extends MathNode {
    public final MathNode base;
    public final AccentKind accent;
    public final SourceRange range;

    public AccentNode(MathNode base, AccentKind accent, SourceRange range) {
        super();
        this.base = base;
        this.accent = accent;
        this.range = range;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new AccentNode(this.base, this.accent, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        ArrayList result = new ArrayList();
        if (this.base != null) {
            result.add(this.base);
        }
        return result;
    }

    @Override
    public final MathNode withChildren(ArrayList children) {
        int index = 0;
        MathNode newBase = null;
        if (this.base != null) {
            newBase = (MathNode) children.get(index++);
        }
        return new AccentNode(newBase, this.accent, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        return (String) describeChild.invoke(this.base) + " " + this.accent.name().toLowerCase(java.util.Locale.ROOT);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccentNode)) {
            return false;
        }
        AccentNode other = (AccentNode) obj;
        return Intrinsics.areEqual(this.base, other.base)
                && Intrinsics.areEqual(this.accent, other.accent)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.base == null ? 0 : this.base.hashCode());
        hash = hash * 31 + (this.accent == null ? 0 : this.accent.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "AccentNode(base=" + this.base + ", accent=" + this.accent + ", range=" + this.range + ")";
    }
}
