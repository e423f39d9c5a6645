/*
 * Holds text that sits inside math as a node with its plain text, an optional source range and an
 * optional list of child nodes. A generic tree walk reads the children through children() and
 * gives them back, in the same order, to withChildren, which builds a new node from them;
 * withSourceRange builds a new node in the same way with a new range. describe prints the text
 * when there are no children, and otherwise joins the descriptions of the children with spaces.
 * equals and hashCode use all three fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Text in math (\text, \mbox, \intertext): either the plain words, or the items when it holds math.
 */
public final class WordsNode extends MathNode {
    public final String text;
    public final SourceRange range;
    /**
     * May be null: children() then returns an empty list, and withChildren keeps it null.
     */
    public final List children;

    public WordsNode(String text, SourceRange range, List children) {
        super();
        this.text = text;
        this.range = range;
        this.children = children;
    }

    /** A set bit takes that argument's default: 2 no range, 4 no items. */
    public WordsNode(String text, SourceRange range, List children, int mask) {
        // Example: mask 6 (bits 2 and 4) builds a node with a null range and an empty list, not a
        // null one, whatever range and children are passed.
        this(text, (mask & 2) != 0 ? null : range, (mask & 4) != 0 ? java.util.Collections.emptyList() : children);
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new WordsNode(this.text, sourceRange, this.children);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        // The result is a new list, so a caller that edits it leaves this node's list unchanged.
        ArrayList result = new ArrayList();
        if (this.children != null) {
            result.addAll(this.children);
        }
        return result;
    }

    @Override
    public final MathNode withChildren(ArrayList children) {
        // index counts the incoming children used so far. With three held children, elements 0 to
        // 2 are copied, and any extra ones are ignored. A shorter list makes subList throw. When
        // this node has no list, the incoming children are ignored and the new node also has none.
        int index = 0;
        List newChildren = null;
        if (this.children != null) {
            newChildren = new ArrayList(children.subList(index, index + this.children.size()));
            index += this.children.size();
        }
        return new WordsNode(this.text, this.range, newChildren);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // A limit of -1 means no limit, so the truncation text never appears. Each child is turned
        // into text by an ItemDescriber built from describeChild.
        return this.children == null || this.children.isEmpty() ? this.text : CollectionsKt.joinToString(this.children, " ", "", "", -1, "...", new ItemDescriber(describeChild, 0));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WordsNode)) {
            return false;
        }
        WordsNode other = (WordsNode) obj;
        return Intrinsics.areEqual(this.text, other.text)
                && Intrinsics.areEqual(this.range, other.range)
                && Intrinsics.areEqual(this.children, other.children);
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combination in field order, with 0 for a null field, so nodes
        // that are equal by equals get equal hashes.
        int hash = 0;
        hash = hash * 31 + (this.text == null ? 0 : this.text.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        hash = hash * 31 + (this.children == null ? 0 : this.children.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "WordsNode(text=" + this.text + ", range=" + this.range + ", children=" + this.children + ")";
    }
}
