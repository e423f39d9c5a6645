package unnamed;

/**
 * Modifier element whose node and semantics both take the enabled flag and the initializer.
 */
public final class NodeFactory extends NodeElement implements SemanticsSource {
    public final boolean enabled;
    public final Function1Callback initializer;

    public NodeFactory(Function1Callback initializer, boolean enabled) {
        this.enabled = enabled;
        this.initializer = initializer;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof NodeFactory)) {
            return false;
        }
        NodeFactory nodeFactory = (NodeFactory) object;
        // The initializer is compared by reference, so a new lambda instance makes two elements
        // unequal.
        return this.enabled == nodeFactory.enabled && this.initializer == nodeFactory.initializer;
    }

    @Override
    public final int hashCode() {
        return this.initializer.hashCode() + (Boolean.hashCode(this.enabled) * 31);
    }

    @Override
    public final ModifierNode createNode() {
        boolean z = this.enabled;
        return new ConfigurableNode(z, false, this.initializer);
    }

    @Override
    public final void updateNode(ModifierNode node) {
        ConfigurableNode configurableNode = (ConfigurableNode) node;
        // The existing node is reused, and both fields are overwritten in place.
        configurableNode.enabled = this.enabled;
        configurableNode.initializer = this.initializer;
    }

    @Override
    public final SemanticsConfig createElement() {
        SemanticsConfig semanticsConfig = new SemanticsConfig();
        boolean z = this.enabled;
        // enabled is set before the initializer runs, so the initializer sees it and can change
        // it.
        semanticsConfig.enabled = z;
        this.initializer.invoke(semanticsConfig);
        return semanticsConfig;
    }
}
