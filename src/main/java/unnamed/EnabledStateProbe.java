/*
 * Answers isEnabled by asking the owner about whatever item the shared ObjectRef holds at call
 * time, together with the fixed index.
 */
package unnamed;

public final class EnabledStateProbe implements BooleanCheck {
    public final StateOwner owner;
    public final ObjectRef source;
    public final int index;

    public EnabledStateProbe(StateOwner owner, ObjectRef source, int index) {
        this.owner = owner;
        this.source = source;
        this.index = index;
    }

    @Override
    public final boolean isEnabled() {
        StateItem item = (StateItem) this.source.element;
        int i = this.index;
        return this.owner.isItemEnabled(item, i);
    }
}
