/*
 * Records a definition as an immutable node holding its name, argument count, body list and source
 * range. It has no description text. Equality and hashing cover all four fields, so the same
 * definition at two places gives two unequal nodes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * What a definition (\newcommand, \def, \let, \DeclareMathOperator...) leaves in the formula: the name defined, its argument count and body. It shows nothing.
 */
public final class MacroCall extends MathNode {
    public final String name;
    public final int argCount;
    public final List body;
    public final SourceRange range;

    public MacroCall(String name, int argCount, List body, SourceRange range) {
        super();
        this.name = name;
        this.argCount = argCount;
        this.body = body;
        this.range = range;
    }

    /** Built without a range. */
    public MacroCall(String name, int argCount, List body, SourceRange range, int mask) {
        // Only bit 8 of mask is read: when it is set, the range argument is ignored and the node
        // gets null; other bits change nothing.
        this(name, argCount, body, (mask & 8) != 0 ? null : range);
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        // Keeps the name, count and body, giving the same definition at the new range.
        return new MacroCall(this.name, this.argCount, this.body, sourceRange);
    }

    @Override
    public final String describe(Function1 describeChild) {
        return "";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MacroCall)) {
            return false;
        }
        MacroCall other = (MacroCall) obj;
        return Intrinsics.areEqual(this.name, other.name)
                && this.argCount == other.argCount
                && Intrinsics.areEqual(this.body, other.body)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.name == null ? 0 : this.name.hashCode());
        // The count is added as is, so with all else equal, a definition with 2 arguments hashes
        // 961 (31 squared) above one with 1, modulo int wrap-around.
        hash = hash * 31 + this.argCount;
        hash = hash * 31 + (this.body == null ? 0 : this.body.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "MacroCall(name=" + this.name + ", argCount=" + this.argCount + ", body=" + this.body + ", range=" + this.range + ")";
    }
}
