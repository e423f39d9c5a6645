/*
 * Click handler that changes one holder state in the way chosen by kind: it clears it, stores a
 * fixed value, toggles a boolean, steps an integer, or, for kind 13, returns the current entry.
 * Every kind except 13 returns Unit.INSTANCE, and unknown kinds clear the state.
 */
package unnamed;

public final class StateSetterAction implements ClickAction {

    public final int kind;

    public final ComposeProvider state;

    public StateSetterAction(ComposeProvider state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object run() {
        switch (kind) {
            case 0: {
                state.setValue(ViewMode.DEFAULT);
                return Unit.INSTANCE;
            }
            case 1: {
                // Kinds 1, 3 to 6, 14 to 16 and 24 to 28 all clear the state to null.
                state.setValue(null);
                return Unit.INSTANCE;
            }
            case 2: {
                // Toggle: the state must already hold a Boolean, because a null value fails when
                // it is unboxed.
                state.setValue(Boolean.valueOf(!((Boolean) state.getValue()).booleanValue()));
                return Unit.INSTANCE;
            }
            case 3: {
                state.setValue(null);
                return Unit.INSTANCE;
            }
            case 4: {
                state.setValue(null);
                return Unit.INSTANCE;
            }
            case 5: {
                state.setValue(null);
                return Unit.INSTANCE;
            }
            case 6: {
                state.setValue(null);
                return Unit.INSTANCE;
            }
            case 7: {
                // Kinds 7, 10, 11, 12, 20 and 23 all store false; kinds 9 and 19 store true.
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            }
            case 8: {
                // Same toggle as kind 2.
                state.setValue(Boolean.valueOf(!((Boolean) state.getValue()).booleanValue()));
                return Unit.INSTANCE;
            }
            case 9: {
                state.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            }
            case 10: {
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            }
            case 11: {
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            }
            case 12: {
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            }
            case 13: {
                StateEntry result = null;
                // Kind 13 changes nothing and returns the stored StateEntry; a null value is
                // reported through NullChecks.onNullValue and ErrorSignals.signal, and if those
                // return, null is returned.
                StateEntry value = (StateEntry) state.getValue();
                if (value != null) {
                    result = value;
                } else {
                    NullChecks.onNullValue("Required value was null.");
                    ErrorSignals.signal();
                }
                return result;
            }
            case 14: {
                state.setValue(null);
                return Unit.INSTANCE;
            }
            case 15: {
                state.setValue(null);
                return Unit.INSTANCE;
            }
            case 16: {
                state.setValue(null);
                return Unit.INSTANCE;
            }
            case 17: {
                // Decrements by one; the state must hold a Number, whose intValue is used, so for
                // example 3 becomes Integer 2.
                state.setValue(Integer.valueOf(((Number) state.getValue()).intValue() - 1));
                return Unit.INSTANCE;
            }
            case 18: {
                // Increments by one with the same Number requirement; for example, 3 becomes 4.
                state.setValue(Integer.valueOf(((Number) state.getValue()).intValue() + 1));
                return Unit.INSTANCE;
            }
            case 19: {
                state.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            }
            case 20: {
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            }
            case 21: {
                // Kinds 21 and 22 store the fixed strings sse and stdio.
                state.setValue("sse");
                return Unit.INSTANCE;
            }
            case 22: {
                state.setValue("stdio");
                return Unit.INSTANCE;
            }
            case 23: {
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            }
            case 24: {
                state.setValue(null);
                return Unit.INSTANCE;
            }
            case 25: {
                state.setValue(null);
                return Unit.INSTANCE;
            }
            case 26: {
                state.setValue(null);
                return Unit.INSTANCE;
            }
            case 27: {
                state.setValue(null);
                return Unit.INSTANCE;
            }
            case 28: {
                state.setValue(null);
                return Unit.INSTANCE;
            }
            // Any kind not listed, including negative values, clears the state.
            default: {
                state.setValue(null);
                return Unit.INSTANCE;
            }
        }
    }
}
