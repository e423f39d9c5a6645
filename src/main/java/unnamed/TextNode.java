/*
 * A leaf node holding a string of source text and its range. describe returns the text as it
 * stands, and describeChild is never called. equals and hashCode compare the range and the text.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Plain characters of a formula, such as a letter, digit or operator sign.
 */
public final class TextNode extends MathNode {
    public final SourceRange range;
    public final String text;

    public TextNode(SourceRange range, String text) {
        super();
        this.range = range;
        this.text = text;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        // Builds a new node with the same text at the given range; the receiver keeps its old
        // range.
        return new TextNode(sourceRange, this.text);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Returns text directly, so a node with text "+" describes as "+".
        return this.text;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextNode)) {
            return false;
        }
        TextNode other = (TextNode) obj;
        // The range takes part, so the same text at two positions gives unequal nodes.
        return Intrinsics.areEqual(this.range, other.range)
                && Intrinsics.areEqual(this.text, other.text);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        // Range comes first here because it is declared first; the fold is hash * 31 plus each
        // hash, with null as 0.
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        hash = hash * 31 + (this.text == null ? 0 : this.text.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "TextNode(range=" + this.range + ", text=" + this.text + ")";
    }
}
