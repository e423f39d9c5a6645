package unnamed;

public final class TraversablePrefetchStateNode extends ModifierNode implements TraversableNode {
    public PrefetchState prefetchState;

    @Override
    public final java.lang.Object getTraversalKey() {
        // A fixed string, so every node of this class shares the same traversal key.
        return "androidx.compose.foundation.lazy.layout.TraversablePrefetchStateNode";
    }
}
