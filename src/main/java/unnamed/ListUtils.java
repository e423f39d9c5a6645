package unnamed;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

/**
 * Node lists from command arguments: a braced group gives its items, any other node a list of
 * itself.
 */
public final class ListUtils {
    private ListUtils() {}

    public static List nodeAsList(MathNode node) {
        if (node instanceof GroupNode) {
            return ((GroupNode) node).items;
        }
        return CollectionsKt.listOf(node);
    }

    /** Like nodeAsList, with no node giving an empty list. */
    public static List nodeAsListOrEmpty(MathNode node) {
        return node == null ? EmptyList.INSTANCE : nodeAsList(node);
    }

    /** A group of exactly one node stands for that node (repeatedly, so {{x}} gives x). */
    public static MathNode unwrap(MathNode node) {
        while (node instanceof GroupNode && ((GroupNode) node).items.size() == 1) {
            node = (MathNode) ((GroupNode) node).items.get(0);
        }
        return node;
    }
}
