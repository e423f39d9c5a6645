/*
 * A single stateless modifier element. create makes a new DefaultState, update does nothing, and
 * equality is identity with a fixed hash, so any two uses compare equal only through INSTANCE.
 */
package unnamed;

final class DefaultSaver extends NodeElement {
    public static final DefaultSaver INSTANCE = new DefaultSaver();

    @Override
    public final ModifierNode create() {
        return new DefaultState();
    }

    @Override
    public final void update(ModifierNode modifierNode) {
        DefaultState defaultState = (DefaultState) modifierNode;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this;
    }

    @Override
    public final int hashCode() {
        return -1929324230;
    }

    public DefaultSaver() {
    }
}
