/*
 * Holds a source range and a command name as an immutable node. withSourceRange makes a copy that
 * differs only in range, describe gives the bare name, and equals, hashCode and toString all cover
 * both fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A function name set upright, such as \sin or \log; name is the command name.
 */
public final class RawCommandNode extends MathNode {
    public final SourceRange range;
    public final String name;

    public RawCommandNode(SourceRange range, String name) {
        super();
        this.range = range;
        this.name = name;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new RawCommandNode(sourceRange, this.name);
    }

    /**
     * describeChild goes unused because the node has no children; for a name of "sin" the
     * description is "sin".
     */
    @Override
    public final String describe(Function1 describeChild) {
        return this.name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RawCommandNode)) {
            return false;
        }
        RawCommandNode other = (RawCommandNode) obj;
        return Intrinsics.areEqual(this.range, other.range)
                && Intrinsics.areEqual(this.name, other.name);
    }

    /**
     * Fields fold in declaration order with 31 as the multiplier and null counting as 0, so range
     * hash r and name hash n give 31*r + n, matching the fields equals compares.
     */
    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        hash = hash * 31 + (this.name == null ? 0 : this.name.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "RawCommandNode(range=" + this.range + ", name=" + this.name + ")";
    }
}
