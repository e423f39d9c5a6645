/*
 * Holds a literal text leaf of the math tree: the text, its source range and an optional font. It
 * overrides neither children nor withChildren. withSourceRange is its only way to make a changed
 * copy, and describe gives the text back unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Literal text kept whole as it was read (a literal text token), optionally in a font.
 */
public final class CommandText extends MathNode {
    public final String text;
    public final SourceRange range;
    public final MathFontVariant variant;

    public CommandText(String text, SourceRange range, MathFontVariant variant) {
        super();
        this.text = text;
        this.range = range;
        this.variant = variant;
    }

    /** A set bit takes that argument's default: 4 no font. */
    public CommandText(String text, SourceRange range, MathFontVariant variant, int mask) {
        // With mask 4 the font becomes null whatever variant is passed; mask 0 keeps it.
        this(text, range, (mask & 4) != 0 ? null : variant);
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        // Text and font carry over; only the range changes.
        return new CommandText(this.text, sourceRange, this.variant);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // describeChild is not called, and the font does not show in the description.
        return this.text;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommandText)) {
            return false;
        }
        CommandText other = (CommandText) obj;
        // Text, range and font all count, so the same text read at two places makes two unequal
        // nodes.
        return Intrinsics.areEqual(this.text, other.text)
                && Intrinsics.areEqual(this.range, other.range)
                && Intrinsics.areEqual(this.variant, other.variant);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.text == null ? 0 : this.text.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        hash = hash * 31 + (this.variant == null ? 0 : this.variant.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "CommandText(text=" + this.text + ", range=" + this.range + ", variant=" + this.variant + ")";
    }
}
