/*
 * Zero-argument callback bound to a PairingViewModel and a Context. Kind 0 resolves the view
 * model's pending invite and any other kind submits the code; both first pass on the result of
 * ContextChecks.isActive for the context.
 */
package unnamed;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ContextFunction implements Function0 {

    public final Context context;
    public final PairingViewModel viewModel;
    public final int kind;

    public ContextFunction(PairingViewModel viewModel, Context context, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        int k = this.kind;
        PairingViewModel vm = this.viewModel;
        Context ctx = this.context;
        Unit unit = Unit.INSTANCE;

        switch (k) {
            case 0: {
                boolean landscape = ContextChecks.isActive(ctx);

                // Read into a local before clearPendingRequest runs; when no invite is pending,
                // nothing is cleared or resolved.
                PairingInvite capturedRequest = vm.payload;
                if (capturedRequest != null) {
                    vm.clearPendingRequest();
                    vm.handleResolution(new PairingRequest(capturedRequest), landscape);
                }
                break;
            }
            default: {
                boolean landscape = ContextChecks.isActive(ctx);
                vm.submitCode(landscape);
                break;
            }
        }
        return unit;
    }
}
