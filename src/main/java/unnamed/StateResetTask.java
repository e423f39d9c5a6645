/*
 * Click handler whose kind selects how it acts on a screen model and a holder state: clear and
 * refresh, submit a pending string and then clear, or set a flag, update the UI state and launch a
 * job.
 */
package unnamed;

public final class StateResetTask implements ClickAction {

    public final int kind;

    public final ScreenModel onSave;

    public final ComposeProvider state;

    public StateResetTask(ScreenModel onSave, ComposeProvider state, int kind) {
        this.kind = kind;
        this.onSave = onSave;
        this.state = state;
    }

    @Override
    public final Object run() {
        switch (kind) {
            case 0:
                state.setValue(null);
                onSave.refresh();
                return Unit.INSTANCE;
            case 1: {
                // The string is read before the state is cleared, so the launched job gets the
                // pending value; nothing is launched when it is null.
                String value = (String) state.getValue();
                if (value != null) {
                    CoroutineHelpers.launch(CoroutineHelpers.scopeOf(onSave), null, new ScreenTextJob(onSave, value, null, 1), 3);
                }
                state.setValue(null);
                return Unit.INSTANCE;
            }
            case 2: {
                state.setValue(Boolean.TRUE);
                MutableStateFlow uiState = onSave.uiState;
                Object value;
                // Retry until the state update is applied atomically.
                while (!uiState.compareAndSet(value = uiState.getValue(),
                        ScreenState.copyDefault((ScreenState) value, false, null, null, null, null, false, null, null, false, null, false,
                        null, false, null, null, true, null, null, false, 491455))) {}
                CoroutineHelpers.launch(CoroutineHelpers.scopeOf(onSave), null, new ScreenJob(onSave, null, 0), 3);
                return Unit.INSTANCE;
            }
            default:
                state.setValue(null);
                onSave.refresh();
                return Unit.INSTANCE;
        }
    }
}
