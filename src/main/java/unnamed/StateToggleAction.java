/*
 * Click handler whose mode decides how a boolean flag combines a MutableState update with the
 * stored callback.
 */
package unnamed;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StateToggleAction implements Function0 {
    public final int mode;
    public final boolean flag;
    public final Function0 action;
    public final MutableState state;

    /**
     * Arguments are flag, callback, state, mode, while mode is the first field.
     */
    public StateToggleAction(boolean z, Function0 callback, MutableState composeProvider, int i) {
        this.mode = i;
        this.flag = z;
        this.action = callback;
        this.state = composeProvider;
    }

    @Override
    public final Object invoke() {
        int i = this.mode;
        Unit unit = Unit.INSTANCE;
        MutableState composeProvider = this.state;
        Function0 callback = this.action;
        boolean z = this.flag;
        switch (i) {
            // Modes 0 and 1 behave the same: when the flag is false the state is set to false
            // first, and then the callback always runs.
            case 0:
                if (!z) {
                    composeProvider.setValue(Boolean.FALSE);
                }
                callback.invoke();
                return unit;
            case 1:
                if (!z) {
                    composeProvider.setValue(Boolean.FALSE);
                }
                callback.invoke();
                return unit;
            // Modes 2 and above behave the same: with the flag true the state becomes true and the
            // callback is not called; with the flag false only the callback runs and the state is
            // left alone.
            case 2:
                if (z) {
                    composeProvider.setValue(Boolean.TRUE);
                } else {
                    callback.invoke();
                }
                return unit;
            default:
                if (z) {
                    composeProvider.setValue(Boolean.TRUE);
                } else {
                    callback.invoke();
                }
                return unit;
        }
    }
}
