package unnamed;

import java.util.List;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

/**
 * A user macro (\newcommand, \def, \let, \DeclareMathOperator...): its name, argument count, body
 * tokens with #1.. placeholders, the default of an optional first argument, and for \def the
 * parameter text the arguments are matched against. A starred macro takes an optional * after its
 * name. An alias (made by \let or \csname) stands for the single token of its body.
 */
public final class MacroDefinition {
    public final String name;
    public final int argCount;
    public final List body;
    public final List defaultArg;
    public final List parameters;
    public final boolean starred;
    public final boolean isAlias;

    public MacroDefinition(String name, int argCount, List body, List defaultArg, List parameters, boolean starred, boolean isAlias) {
        name.getClass();
        body.getClass();
        parameters.getClass();
        this.name = name;
        this.argCount = argCount;
        this.body = body;
        this.defaultArg = defaultArg;
        this.parameters = parameters;
        this.starred = starred;
        this.isAlias = isAlias;
    }

    /**
     * A set bit takes that argument's default: 8 no default argument, 16 no parameter text, 32 not
     * starred, 64 not an alias. A flag left out while its bit is clear is true.
     */
    public MacroDefinition(String name, int argCount, List body, List defaultArg, List parameters, int mask) {
        this(name, argCount, body,
                (mask & 8) != 0 ? null : defaultArg,
                (mask & 16) != 0 || parameters == null ? EmptyList.INSTANCE : parameters,
                (mask & 32) == 0,
                (mask & 64) == 0);
    }

    /**
     * The argument count and the flags are always kept. A set bit keeps that field of source
     * instead of the argument: 1 name, 4 body, 8 default argument, 16 parameter text.
     */
    public static MacroDefinition copy(MacroDefinition source, String name, List body, List defaultArg, List parameters, int mask) {
        return new MacroDefinition(
                (mask & 1) != 0 ? source.name : name,
                source.argCount,
                (mask & 4) != 0 ? source.body : body,
                (mask & 8) != 0 ? source.defaultArg : defaultArg,
                (mask & 16) != 0 ? source.parameters : parameters,
                source.starred,
                source.isAlias);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MacroDefinition)) {
            return false;
        }
        MacroDefinition other = (MacroDefinition) obj;
        return this.name.equals(other.name) && this.argCount == other.argCount && this.body.equals(other.body)
                && Intrinsics.areEqual(this.defaultArg, other.defaultArg) && this.parameters.equals(other.parameters)
                && this.starred == other.starred && this.isAlias == other.isAlias;
    }

    @Override
    public final int hashCode() {
        int hash = (this.name.hashCode() * 31 + this.argCount) * 31 + this.body.hashCode();
        hash = hash * 31 + (this.defaultArg == null ? 0 : this.defaultArg.hashCode());
        hash = hash * 31 + this.parameters.hashCode();
        hash = hash * 31 + (this.starred ? 1231 : 1237);
        return hash * 31 + (this.isAlias ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "MacroDefinition(name=" + this.name + ", argCount=" + this.argCount + ", body=" + this.body + ", defaultArg="
                + this.defaultArg + ", parameters=" + this.parameters + ", starred=" + this.starred + ", isAlias=" + this.isAlias + ")";
    }
}
