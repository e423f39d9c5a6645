/*
 * A lexer token naming the environment an \end closes, with its source range; the name is
 * required, the range may be null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * \end{name}: closes an environment.
 */
public final class EndToken extends Token {
    public final String name;
    public final SourceRange range;

    public EndToken(String name, SourceRange range) {
        super();
        // Throws NullPointerException on a null name, so equals and hashCode can call name methods
        // without checks.
        name.getClass();
        this.name = name;
        this.range = range;
    }

    @Override
    public final SourceRange getRange() {
        return this.range;
    }

    @Override
    public final Token withRange(SourceRange sourceRange) {
        return new EndToken(this.name, sourceRange);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EndToken)) {
            return false;
        }
        EndToken other = (EndToken) obj;
        // The name is compared with equals, the range null-aware.
        return this.name.equals(other.name) && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode() * 31 + (this.range == null ? 0 : this.range.hashCode());
    }

    @Override
    public final String toString() {
        return "EndToken(name=" + this.name + ", range=" + this.range + ")";
    }
}
