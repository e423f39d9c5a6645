package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import kotlin.jvm.functions.Function1;

/**
 * One node of a parsed TeX math formula. Nodes are immutable values: the "with" methods return
 * changed copies. A node's children are the nodes it holds, in the order that withChildren reads
 * them back; a leaf has none.
 */
public abstract class MathNode {
    public MathNode() {}

    /** Where in the formula source the node came from, or null when it was built, not read. */
    public abstract SourceRange getSourceRange();

    /** A copy of this node placed at the given range (null clears it). */
    public abstract MathNode withSourceRange(SourceRange sourceRange);

    /** The child nodes, in the order withChildren reads them back; a leaf has none. */
    public List children() {
        return Collections.emptyList();
    }

    /** A copy of this node holding the given children in place of its own; a leaf is unchanged. */
    public MathNode withChildren(ArrayList children) {
        return this;
    }

    /**
     * The node as plain words (what a screen reader would say); describeChild gives the words for
     * a child node.
     */
    public abstract String describe(Function1 describeChild);
}
