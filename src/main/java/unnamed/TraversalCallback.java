/*
 * Clears a shared BooleanFlag during node traversals. Kind 0 clears the flag and cancels the
 * traversal at the first matching node, and otherwise continues. Any other kind clears the flag
 * when a text field holds text and returns Unit. This code only ever sets the flag to false.
 */
package unnamed;

public final class TraversalCallback implements Function1Callback {
    public final int kind;
    public final BooleanFlag resultHolder;

    public TraversalCallback(BooleanFlag resultHolder, int kind) {
        this.kind = kind;
        this.resultHolder = resultHolder;
    }

    @Override
    public final Object invoke(Object value) {
        int kind = this.kind;
        BooleanFlag resultHolder = this.resultHolder;
        switch (kind) {
            case 0:
                {
                    TraversalAction action;
                    if (((TraversableNode) value).matches) {
                        resultHolder.value = false;
                        action = TraversalAction.CancelTraversal;
                    } else {
                        action = TraversalAction.ContinueTraversal;
                    }
                    return action;
                }
            default:
                // Any text of length one or more clears the flag. An empty field leaves it as it
                // was.
                if (((TextFieldNode) value).textState.value.content.text.length() > 0) {
                    resultHolder.value = false;
                }
                return UnitValue.INSTANCE;
        }
    }
}
