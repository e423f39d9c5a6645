/*
 * A MathNode that records a \newenvironment definition in the tree: the environment name, argument
 * count, begin and end bodies as lists, an optional default argument as text, and the source
 * range. Its value equality covers every field, the range included.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * What \newenvironment leaves in the formula: the environment defined, its argument count, begin and end code and default argument. It shows nothing.
 */
public final class EnvironmentNode extends MathNode {
    public final String name;
    public final int argCount;
    public final List beginBody;
    public final List endBody;
    public final String defaultArg;
    public final SourceRange range;

    public EnvironmentNode(String name, int argCount, List beginBody, List endBody, String defaultArg, SourceRange range) {
        super();
        this.name = name;
        this.argCount = argCount;
        this.beginBody = beginBody;
        this.endBody = endBody;
        this.defaultArg = defaultArg;
        this.range = range;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        // The new node refers to the same body lists as this one; only the range changes.
        return new EnvironmentNode(this.name, this.argCount, this.beginBody, this.endBody, this.defaultArg, sourceRange);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Empty, so the definition adds nothing when the surrounding formula is described.
        return "";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EnvironmentNode)) {
            return false;
        }
        EnvironmentNode other = (EnvironmentNode) obj;
        // Every field takes part, so two definitions with the same text at different positions are
        // unequal because the range is compared too.
        return Intrinsics.areEqual(this.name, other.name)
                && this.argCount == other.argCount
                && Intrinsics.areEqual(this.beginBody, other.beginBody)
                && Intrinsics.areEqual(this.endBody, other.endBody)
                && Intrinsics.areEqual(this.defaultArg, other.defaultArg)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        // Combines the six fields in declaration order with multiplier 31, each null field adding
        // 0; with name null, argCount 2 and all else null it gives 2 * 31^4 = 1847042.
        int hash = 0;
        hash = hash * 31 + (this.name == null ? 0 : this.name.hashCode());
        hash = hash * 31 + this.argCount;
        hash = hash * 31 + (this.beginBody == null ? 0 : this.beginBody.hashCode());
        hash = hash * 31 + (this.endBody == null ? 0 : this.endBody.hashCode());
        hash = hash * 31 + (this.defaultArg == null ? 0 : this.defaultArg.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "EnvironmentNode(name=" + this.name + ", argCount=" + this.argCount + ", beginBody=" + this.beginBody + ", endBody=" + this.endBody + ", defaultArg=" + this.defaultArg + ", range=" + this.range + ")";
    }
}
