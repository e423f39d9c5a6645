package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * A control sequence such as \frac (name without the backslash). An expandable one may be
 * replaced by its macro definition; \noexpand makes a copy that is not. A quoted one skips the
 * macro table, so it always means the built-in command.
 */
public final class CommandToken extends Token {
    public final String name;
    public final SourceRange range;
    public final boolean expandable;
    public final boolean quoted;

    public CommandToken(String name, SourceRange range, boolean expandable, boolean quoted) {
        super();
        name.getClass();
        this.name = name;
        this.range = range;
        this.expandable = expandable;
        this.quoted = quoted;
    }

    /**
     * A set bit takes that argument's default: 2 no range, 4 expandable, 8 not quoted. A flag left
     * out while its bit is clear has the other value (not expandable, quoted).
     */
    public CommandToken(String name, SourceRange range, int mask) {
        this(name, (mask & 2) != 0 ? null : range, (mask & 4) != 0, (mask & 8) == 0);
    }

    /**
     * The name is always kept. A set bit keeps that field of token instead of the argument: 2
     * range, 4 expandable, 8 quoted.
     */
    public static CommandToken copy(CommandToken token, SourceRange range, boolean expandable, boolean quoted, int mask) {
        return new CommandToken(
                token.name,
                (mask & 2) != 0 ? token.range : range,
                (mask & 4) != 0 ? token.expandable : expandable,
                (mask & 8) != 0 ? token.quoted : quoted);
    }

    @Override
    public final SourceRange getRange() {
        return this.range;
    }

    @Override
    public final Token withRange(SourceRange sourceRange) {
        return new CommandToken(this.name, sourceRange, this.expandable, this.quoted);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommandToken)) {
            return false;
        }
        CommandToken other = (CommandToken) obj;
        return this.name.equals(other.name) && Intrinsics.areEqual(this.range, other.range)
                && this.expandable == other.expandable && this.quoted == other.quoted;
    }

    @Override
    public final int hashCode() {
        int hash = this.name.hashCode() * 31 + (this.range == null ? 0 : this.range.hashCode());
        hash = hash * 31 + (this.expandable ? 1231 : 1237);
        return hash * 31 + (this.quoted ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "Command(name=" + this.name + ", range=" + this.range + ", expandable=" + this.expandable
                + ", quoted=" + this.quoted + ")";
    }
}
