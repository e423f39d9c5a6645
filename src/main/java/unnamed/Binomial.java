/*
 * Holds a binomial's two operands, its script mode and its source position, all fixed at
 * construction. Tree walks read the operands through children and rebuild through withChildren,
 * which must get them back in the same order. withSourceRange rebuilds with only the position
 * changed, and equals and hashCode cover all four fields, so source position counts toward
 * equality.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A binomial coefficient (\binom, \tbinom, \dbinom, \choose): top over bottom in parentheses.
 */
public final class Binomial extends MathNode {
    public final MathNode top;
    public final MathNode bottom;
    public final ScriptMode mode;
    public final SourceRange range;

    public Binomial(MathNode top, MathNode bottom, ScriptMode mode, SourceRange range) {
        super();
        this.top = top;
        this.bottom = bottom;
        this.mode = mode;
        this.range = range;
    }

    /** A set bit takes that argument's default: 4 the NORMAL mode, 8 no range. */
    public Binomial(MathNode top, MathNode bottom, ScriptMode mode, SourceRange range, int mask) {
        // Mask bits other than 4 and 8 are ignored; with mask 12 both defaults apply and the
        // passed mode and range are dropped.
        this(top, bottom, (mask & 4) != 0 ? ScriptMode.NORMAL : mode, (mask & 8) != 0 ? null : range);
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        // The copy shares the same top and bottom nodes; only the range differs.
        return new Binomial(this.top, this.bottom, this.mode, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        ArrayList result = new ArrayList();
        // A null operand is left out, so the list holds zero, one or two entries.
        if (this.top != null) {
            result.add(this.top);
        }
        if (this.bottom != null) {
            result.add(this.bottom);
        }
        return result;
    }

    @Override
    public final MathNode withChildren(ArrayList children) {
        // Children are consumed from index 0 in the order children() produced them; with top null
        // and bottom set, the single entry at index 0 becomes the new bottom. A list shorter than
        // the non-null operands makes get throw, and extra entries are ignored.
        int index = 0;
        MathNode newTop = null;
        if (this.top != null) {
            newTop = (MathNode) children.get(index++);
        }
        MathNode newBottom = null;
        if (this.bottom != null) {
            newBottom = (MathNode) children.get(index++);
        }
        return new Binomial(newTop, newBottom, this.mode, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // With the operands described as n and k this gives n choose k.
        return (String) describeChild.invoke(this.top) + " choose " + (String) describeChild.invoke(this.bottom);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Binomial)) {
            return false;
        }
        Binomial other = (Binomial) obj;
        return Intrinsics.areEqual(this.top, other.top)
                && Intrinsics.areEqual(this.bottom, other.bottom)
                && Intrinsics.areEqual(this.mode, other.mode)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        // Each step multiplies by 31 and adds one field's hash, null counting as 0, so a node with
        // all four fields null hashes to 0.
        hash = hash * 31 + (this.top == null ? 0 : this.top.hashCode());
        hash = hash * 31 + (this.bottom == null ? 0 : this.bottom.hashCode());
        hash = hash * 31 + (this.mode == null ? 0 : this.mode.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "Binomial(top=" + this.top + ", bottom=" + this.bottom + ", mode=" + this.mode + ", range=" + this.range + ")";
    }
}
