/*
 * Wraps one optional content node and its source range as an immutable tree node, which describe
 * reads as a negation of that content. withSourceRange and withChildren return new instances that
 * keep the other field. children gives a list of zero or one entries, and equals and hashCode
 * cover both fields, treating null as a value.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A negation (\not): the content struck through by a slash.
 */
public final class PhantomNode extends MathNode {
    public final MathNode content;
    public final SourceRange range;

    public PhantomNode(MathNode content, SourceRange range) {
        super();
        this.content = content;
        this.range = range;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new PhantomNode(this.content, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        ArrayList result = new ArrayList();
        if (this.content != null) {
            result.add(this.content);
        }
        return result;
    }

    @Override
    public final MathNode withChildren(ArrayList children) {
        int index = 0;
        MathNode newContent = null;
        // A null content reads no entry, so the new node stays empty whatever list is passed;
        // otherwise only the first entry is taken and cast, and an empty list throws.
        if (this.content != null) {
            newContent = (MathNode) children.get(index++);
        }
        return new PhantomNode(newContent, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // content goes to describeChild even when null, so that function decides how an empty node
        // reads; a child described as "x" gives "not x".
        return "not " + (String) describeChild.invoke(this.content);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PhantomNode)) {
            return false;
        }
        PhantomNode other = (PhantomNode) obj;
        return Intrinsics.areEqual(this.content, other.content)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = hash * 31 + (this.content == null ? 0 : this.content.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "PhantomNode(content=" + this.content + ", range=" + this.range + ")";
    }
}
