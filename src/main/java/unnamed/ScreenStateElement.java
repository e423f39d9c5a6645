/*
 * Describes a modifier backed by ScreenStateNode that carries one s94 value. createNode copies
 * that value into a new node, and updateNode replaces the node's value and calls onUpdated only
 * when the new value differs under NullableStrings.equal.
 */
package unnamed;

final class ScreenStateElement extends ModifierElement {
    public final s94 screen;

    public ScreenStateElement(s94 columnScope) {
        this.screen = columnScope;
    }

    @Override
    public final ModifierNode createNode() {
        ScreenStateNode screenStateNode = new ScreenStateNode();
        screenStateNode.screen = this.screen;
        return screenStateNode;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this || ((obj instanceof ScreenStateElement) && NullableStrings.equal(((ScreenStateElement) obj).screen, this.screen));
    }

    @Override
    public final int hashCode() {
        // screen is dereferenced here, so it must not be null, even though equals accepts null.
        return this.screen.hashCode();
    }

    @Override
    public final void updateNode(ModifierNode modifierNode) {
        ScreenStateNode screenStateNode = (ScreenStateNode) modifierNode;
        s94 columnScope = screenStateNode.screen;
        s94 columnScope2 = this.screen;
        // Returning early on equal values keeps onUpdated from running on updates that change
        // nothing.
        if (NullableStrings.equal(columnScope2, columnScope)) {
            return;
        }
        screenStateNode.screen = columnScope2;
        screenStateNode.onUpdated();
    }
}
