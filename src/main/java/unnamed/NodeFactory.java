/*
 * Describes a semantics modifier. create builds a CoreSemanticsModifierNode from the merge flag
 * and the properties function, and update reapplies both to an existing node.
 * getSemanticsConfiguration builds a standalone configuration the same way. equals decides whether
 * a new element counts as a change.
 */
package unnamed;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.node.ModifierNodeElement;
import androidx.compose.ui.semantics.CoreSemanticsModifierNode;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsModifier;
import kotlin.jvm.functions.Function1;

public final class NodeFactory extends ModifierNodeElement implements SemanticsModifier {
    public final boolean enabled;
    public final Function1 initializer;

    public NodeFactory(Function1 initializer, boolean enabled) {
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
        // The function is compared by reference, so a new lambda instance makes elements unequal
        // even when its body is the same.
        return this.enabled == nodeFactory.enabled && this.initializer == nodeFactory.initializer;
    }

    @Override
    public final int hashCode() {
        return this.initializer.hashCode() + (Boolean.hashCode(this.enabled) * 31);
    }

    @Override
    public final Modifier.Node create() {
        boolean z = this.enabled;
        return new CoreSemanticsModifierNode(z, false, this.initializer);
    }

    @Override
    public final void update(Modifier.Node node) {
        CoreSemanticsModifierNode configurableNode = (CoreSemanticsModifierNode) node;
        configurableNode.setMergeDescendants(this.enabled);
        configurableNode.setProperties(this.initializer);
    }

    @Override
    public final SemanticsConfiguration getSemanticsConfiguration() {
        SemanticsConfiguration semanticsConfig = new SemanticsConfiguration();
        boolean z = this.enabled;
        semanticsConfig.setMergingSemanticsOfDescendants(z);
        // Each call builds a fresh configuration and runs the initializer on it, so results are
        // never shared between calls.
        this.initializer.invoke(semanticsConfig);
        return semanticsConfig;
    }
}
