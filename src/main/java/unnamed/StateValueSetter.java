/*
 * Callback that writes its stored string into a ComposeProvider state when invoked. Every kind but
 * 6 stores value as is; kind 6 wraps it in a ModeValue, and only under a rule.
 */
package unnamed;

public final class StateValueSetter implements Callback {
    public final int kind;
    public final String value;
    public final ComposeProvider state;

    public StateValueSetter(String value, ComposeProvider state, int kind) {
        // Selects the branch in invoke; values other than 0 to 6 fall to the default, which
        // behaves like kinds 0 to 5.
        this.kind = kind;
        this.value = value;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.state.setValue(this.value);
                return Unit.INSTANCE;
            case 1:
                this.state.setValue(this.value);
                return Unit.INSTANCE;
            case 2:
                this.state.setValue(this.value);
                return Unit.INSTANCE;
            case 3:
                this.state.setValue(this.value);
                return Unit.INSTANCE;
            case 4:
                this.state.setValue(this.value);
                return Unit.INSTANCE;
            case 5:
                this.state.setValue(this.value);
                return Unit.INSTANCE;
            case 6:
                // Kind 6: PrimaryNotEditable and PrimaryEditable always apply; SecondaryEditable
                // applies only when the current mode is already SecondaryEditable; any other value
                // leaves the state unchanged. E.g. current PrimaryEditable and value
                // SecondaryEditable: no update.
                String str = ((ModeValue) this.state.getValue()).value;
                String str2 = this.value;
                boolean update;
                if (str2.equals("PrimaryNotEditable") || str2.equals("PrimaryEditable")) {
                    update = true;
                } else if (str2.equals("SecondaryEditable")) {
                    update = str.equals("SecondaryEditable");
                } else {
                    update = false;
                }
                if (update) {
                    this.state.setValue(new ModeValue(str2));
                }
                return Unit.INSTANCE;
            default:
                this.state.setValue(this.value);
                return Unit.INSTANCE;
        }
    }
}
