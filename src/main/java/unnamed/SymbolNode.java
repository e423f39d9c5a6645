/*
 * A leaf node holding a command name, the character it shows and a source range. It overrides
 * neither children nor withChildren, so those come from MathNode. describe returns the name and
 * never calls describeChild. equals and hashCode cover name, symbol and range.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A named symbol such as \alpha or \leq: name is the command name, symbol the character shown.
 */
public final class SymbolNode extends MathNode {
    public final String name;
    public final String symbol;
    public final SourceRange range;

    public SymbolNode(String name, String symbol, SourceRange range) {
        super();
        this.name = name;
        this.symbol = symbol;
        this.range = range;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new SymbolNode(this.name, this.symbol, sourceRange);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Returns name, not symbol, whatever describeChild does; a node named alpha describes as
        // alpha even though symbol holds the character shown.
        return this.name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SymbolNode)) {
            return false;
        }
        SymbolNode other = (SymbolNode) obj;
        // symbol takes part as well, so two nodes with the same name but different symbol text, or
        // different ranges, are unequal.
        return Intrinsics.areEqual(this.name, other.name)
                && Intrinsics.areEqual(this.symbol, other.symbol)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        // Each field is folded in as hash * 31 plus its hash, with null as 0, so all-null fields
        // give 0.
        hash = hash * 31 + (this.name == null ? 0 : this.name.hashCode());
        hash = hash * 31 + (this.symbol == null ? 0 : this.symbol.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "SymbolNode(name=" + this.name + ", symbol=" + this.symbol + ", range=" + this.range + ")";
    }
}
