/*
 * A tag node holding optional content, a starred flag and a source range. children lists the
 * content alone, or nothing when it is null. withChildren takes the first element back as the new
 * content only when this node had content, keeping starred and range. It describes as an empty
 * string, so a tag adds no text to a description.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * An equation tag (\tag{x}, or \tag*{x} when starred); \notag gives an empty starred tag.
 */
public final class StarNode extends MathNode {
    public final MathNode content;
    public final boolean starred;
    public final SourceRange range;

    public StarNode(MathNode content, boolean starred, SourceRange range) {
        super();
        this.content = content;
        this.starred = starred;
        this.range = range;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new StarNode(this.content, this.starred, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        ArrayList result = new ArrayList();
        if (this.content != null) {
            // Null content gives no child, so children may be empty.
            result.add(this.content);
        }
        return result;
    }

    @Override
    public final MathNode withChildren(ArrayList children) {
        int index = 0;
        MathNode newContent = null;
        if (this.content != null) {
            // Elements past the first are ignored, and an empty list with content present makes
            // get throw.
            newContent = (MathNode) children.get(index++);
        }
        return new StarNode(newContent, this.starred, this.range);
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
        if (!(obj instanceof StarNode)) {
            return false;
        }
        StarNode other = (StarNode) obj;
        return Intrinsics.areEqual(this.content, other.content)
                && this.starred == other.starred
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.content == null ? 0 : this.content.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        hash = hash * 31 + (this.starred ? 1231 : 1237);
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "StarNode(content=" + this.content + ", starred=" + this.starred + ", range=" + this.range + ")";
    }
}
