/*
 * Modifier element carrying a possibly null NodeTarget. create builds a TargetState around it, and
 * update pushes the current target into an existing node, so equal elements keep their node.
 */
package unnamed;

final class TargetSaver extends NodeElement {
    public final NodeTarget target;

    public TargetSaver(NodeTarget nodeTarget) {
        this.target = nodeTarget;
    }

    @Override
    public final ModifierNode create() {
        // Builds the node around the current target.
        return new TargetState(this.target, null, 6);
    }

    @Override
    public final void update(ModifierNode modifierNode) {
        ((TargetState) modifierNode).setTarget(this.target);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof TargetSaver) && EqualityKt.areEqual(this.target, ((TargetSaver) obj).target);
    }

    @Override
    public final int hashCode() {
        // A null target hashes to 0, which matches equals treating two null targets as equal.
        NodeTarget nodeTarget = this.target;
        if (nodeTarget != null) {
            return nodeTarget.hashCode();
        }
        return 0;
    }
}
