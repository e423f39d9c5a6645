/*
 * Pairs a base node with a script node and a source range. Tree code sees the two nodes as an
 * ordered child list through children and withChildren. withChildren reads the nodes back by
 * position, so both methods must keep the order base, then script. describe renders the pair as
 * "base sub script" through the caller's describeChild function, and equals and hashCode cover all
 * three fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A base with a subscript (x_i).
 */
public final class Subscript extends MathNode {
    public final MathNode base;
    public final MathNode script;
    public final SourceRange range;

    public Subscript(MathNode base, MathNode script, SourceRange range) {
        super();
        this.base = base;
        this.script = script;
        this.range = range;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new Subscript(this.base, this.script, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        ArrayList result = new ArrayList();
        if (this.base != null) {
            result.add(this.base);
        }
        if (this.script != null) {
            result.add(this.script);
        }
        return result;
    }

    @Override
    public final MathNode withChildren(ArrayList children) {
        // Each non-null field takes the next index in turn, so positions shift when a field is
        // null: with base null and script set, the list holds only the script at index 0, and
        // newBase stays null.
        int index = 0;
        MathNode newBase = null;
        if (this.base != null) {
            newBase = (MathNode) children.get(index++);
        }
        MathNode newScript = null;
        if (this.script != null) {
            newScript = (MathNode) children.get(index++);
        }
        // The range is carried over unchanged; only the two child slots are replaced.
        return new Subscript(newBase, newScript, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Calls describeChild once on the base and once on the script and casts each result to
        // String; results "x" and "i" give "x sub i".
        return (String) describeChild.invoke(this.base) + " sub " + (String) describeChild.invoke(this.script);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Subscript)) {
            return false;
        }
        Subscript other = (Subscript) obj;
        return Intrinsics.areEqual(this.base, other.base)
                && Intrinsics.areEqual(this.script, other.script)
                && Intrinsics.areEqual(this.range, other.range);
    }

    /**
     * Uses the same fold as a data class: hash * 31 plus each field's hash, with null counting as
     * 0; when all three fields are null the result is 0.
     */
    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.base == null ? 0 : this.base.hashCode());
        hash = hash * 31 + (this.script == null ? 0 : this.script.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "Subscript(base=" + this.base + ", script=" + this.script + ", range=" + this.range + ")";
    }
}
