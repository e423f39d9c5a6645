/*
 * An immutable fraction in the math tree: a numerator and denominator node, a DisplayMode style
 * and an optional source range. Every change, whether a new range or new children, builds a fresh
 * FractionNode and leaves this one as it was. children and withChildren must agree on order:
 * numerator, then denominator, with any null side skipped. equals and hashCode both use all four
 * fields, so two fractions that differ only in their source range are not equal.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A fraction; style tells \frac (NORMAL), \dfrac, \tfrac, \cfrac and fractions without a rule.
 */
public final class FractionNode extends MathNode {
    public final MathNode numerator;
    public final MathNode denominator;
    public final DisplayMode style;
    public final SourceRange range;

    public FractionNode(MathNode numerator, MathNode denominator, DisplayMode style, SourceRange range) {
        super();
        this.numerator = numerator;
        this.denominator = denominator;
        this.style = style;
        this.range = range;
    }

    /** A set bit takes that argument's default: 4 the NORMAL style, 8 no range. */
    public FractionNode(MathNode numerator, MathNode denominator, DisplayMode style, int mask) {
        // The range is always null here, whatever the mask. Only bit 4 is tested: with it set, the
        // style becomes NORMAL whatever is passed. For example, mask 12 gives NORMAL and no range,
        // while mask 8 keeps the given style and still has no range.
        this(numerator, denominator, (mask & 4) != 0 ? DisplayMode.NORMAL : style, (SourceRange) null);
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new FractionNode(this.numerator, this.denominator, this.style, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        ArrayList result = new ArrayList();
        if (this.numerator != null) {
            result.add(this.numerator);
        }
        if (this.denominator != null) {
            result.add(this.denominator);
        }
        return result;
    }

    @Override
    public final MathNode withChildren(ArrayList children) {
        // index only moves past sides that are present, so a fraction with a null numerator reads
        // its new denominator from children.get(0). The list needs one entry per non-null side:
        // extra entries are ignored, and too few throw IndexOutOfBoundsException.
        int index = 0;
        MathNode newNumerator = null;
        if (this.numerator != null) {
            newNumerator = (MathNode) children.get(index++);
        }
        MathNode newDenominator = null;
        if (this.denominator != null) {
            newDenominator = (MathNode) children.get(index++);
        }
        // The style and source range carry over unchanged; only the children are replaced.
        return new FractionNode(newNumerator, newDenominator, this.style, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        return (String) describeChild.invoke(this.numerator) + " over " + (String) describeChild.invoke(this.denominator);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FractionNode)) {
            return false;
        }
        FractionNode other = (FractionNode) obj;
        return Intrinsics.areEqual(this.numerator, other.numerator)
                && Intrinsics.areEqual(this.denominator, other.denominator)
                && Intrinsics.areEqual(this.style, other.style)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        // The usual 31-multiplier fold over the same fields, in the same order as equals, with
        // null counted as 0. This keeps equal fractions hashing alike.
        int hash = 0;
        hash = hash * 31 + (this.numerator == null ? 0 : this.numerator.hashCode());
        hash = hash * 31 + (this.denominator == null ? 0 : this.denominator.hashCode());
        hash = hash * 31 + (this.style == null ? 0 : this.style.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "FractionNode(numerator=" + this.numerator + ", denominator=" + this.denominator + ", style=" + this.style + ", range=" + this.range + ")";
    }
}
