/*
 * Runs one of three node updates, selected by `mode`, against the holder's node state. Mode 0
 * attaches the node's state to the holder, creating it on first use. It resets the state's slots
 * and, if the state's config differs from the holder's key, stores the key, clears the dirty flag
 * and invalidates the owner. Mode 1 stores the given measurer on the current state. Any other mode
 * enqueues an `UpdateTask` on the node with the current state's tag. Every mode returns `Unit`.
 */
package unnamed;

public final class StateUpdater2 implements TwoArgFunction {

    public final int mode;
    public final NodeHolder holder;

    public StateUpdater2(NodeHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        int i = this.mode;
        Unit unit = Unit.INSTANCE;
        NodeHolder nodeHolder = this.holder;
        switch (i) {
            case 0:
                NodeKey nodeKey = nodeHolder.key;
                ComposeNodeConstants node = (ComposeNodeConstants) first;
                NodeHolder otherHolder = (NodeHolder) second;
                NodeState nodeState = node.nodeState;
                // The state is created once per node and kept on the node, so later calls reuse
                // it.
                if (nodeState == null) {
                    nodeState = new NodeState(node, nodeKey);
                    node.nodeState = nodeState;
                }
                nodeHolder.cache = nodeState;
                nodeHolder.current().resetSlotsForCurrentComposition();
                NodeState currentState = nodeHolder.current();
                // Invalidation with flag 7 happens only when the config actually changes.
                if (currentState.config != nodeKey) {
                    currentState.config = nodeKey;
                    currentState.setDirty(false);
                    ComposeNodeConstants.invalidate(currentState.owner, false, 7);
                }
                break;
            case 1:
                ComposeNodeConstants measuredNode = (ComposeNodeConstants) first;
                Measurer measurer = (Measurer) second;
                nodeHolder.current().measurer = measurer;
                break;
            default:
                ComposeNodeConstants updatedNode = (ComposeNodeConstants) first;
                TwoArgFunction update = (TwoArgFunction) second;
                NodeState state = nodeHolder.current();
                String tag = state.tag;
                // The tag is read when the task is enqueued, not when it runs.
                updatedNode.enqueueUpdate(new UpdateTask(state, update, tag));
                break;
        }
        return unit;
    }
}
