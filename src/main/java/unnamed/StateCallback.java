/*
 * Serves as a callback for PairingViewModel. In mode 0 it returns a new mode-1 callback for the
 * same owner. In any other mode it treats the argument as a Boolean, updates the UI state and
 * launches any pending pairing request with that flag.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class StateCallback implements Function1 {
    public final int mode;
    public final PairingViewModel owner;

    public StateCallback(PairingViewModel pairingViewModel, int i) {
        this.mode = i;
        this.owner = pairingViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.mode;
        PairingViewModel pairingViewModel = this.owner;
        switch (i) {
            case 0:
                return new StateCallback(pairingViewModel, 1);
            default:
                boolean booleanValue = (Boolean) obj;
                MutableStateFlow stateFlow = pairingViewModel.uiState;
                Object value;
                // Retries compareAndSet until the copied state replaces the exact value it was
                // copied from.
                do {
                    value = stateFlow.getValue();
                } while (!stateFlow.compareAndSet(value, PairingUiState.copy((PairingUiState) value, null, null, null, null, null, false, false, null, 223)));
                PairingRequest request = pairingViewModel.pendingRequest;
                // The field is cleared before launching, so one pending request is launched at
                // most once.
                pairingViewModel.pendingRequest = null;
                if (request != null) {
                    pairingViewModel.launchPairing(request, booleanValue);
                }
                return Unit.INSTANCE;
        }
    }
}
