/*
 * Immutable math-tree node for a named environment holding child nodes, an options list and an
 * optional source range. Copies come from copy$default, where bit 2 of the mask keeps the old
 * content and bit 8 keeps the old source range. Name and options are always carried over. equals
 * and hashCode cover all four fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class Environment extends MathNode {
    public final String name;
    public final List content;
    public final List options;
    public final SourceRange sourceRange;

    public Environment(SourceRange sourceRange, String name, List content, List options) {
        this.name = name;
        this.content = content;
        this.options = options;
        this.sourceRange = sourceRange;
    }

    /**
     * Example: withChildren passes mask 13, which has bit 8 but not bit 2, so the new content is
     * used and the range is kept; withSourceRange passes 7, which keeps the content and takes the
     * new range.
     */
    public static Environment copy$default(Environment source, ArrayList newContent, SourceRange newRange, int mask) {
        List content = newContent;
        String name = source.name;
        if ((mask & 2) != 0) {
            content = source.content;
        }
        List options = source.options;
        SourceRange range = (mask & 8) != 0 ? source.sourceRange : newRange;
        return new Environment(range, name, content, options);
    }

    @Override
    public final String describe(Function1 visitor) {
        // Visits each child in order and returns an empty string, so the visitor's results are
        // discarded.
        for (MathNode node : (List<MathNode>) this.content) {
            visitor.invoke(node);
        }
        return "";
    }

    @Override
    public final List children() {
        return this.content;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.sourceRange;
    }

    @Override
    public final MathNode withChildren(ArrayList newContent) {
        return copy$default(this, newContent, null, 13);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Environment)) {
            return false;
        }
        Environment other = (Environment) obj;
        if (!Intrinsics.areEqual(this.name, other.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.content, other.content)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.options, other.options)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sourceRange, other.sourceRange)) {
            return false;
        }
        return true;
    }

    @Override
    public final MathNode withSourceRange(SourceRange range) {
        return copy$default(this, null, range, 7);
    }

    @Override
    public final int hashCode() {
        int result = ((this.name.hashCode() * 31 + this.content.hashCode()) * 31 + this.options.hashCode()) * 31;
        SourceRange range = this.sourceRange;
        // A null source range contributes 0, matching equals, where two null ranges compare equal.
        return result + (range == null ? 0 : range.hashCode());
    }

    @Override
    public final String toString() {
        return "Environment(name=" + this.name + ", content=" + this.content + ", options=" + this.options + ", sourceRange=" + this.sourceRange + ")";
    }
}
