/*
 * Handles two pairing callbacks, with the choice made by mode. Mode 0 receives a keyboard action
 * and submits the typed code. Any other mode receives a barcode scan result, parses its contents
 * as a pairing URI, and either forwards the invite as a pairing request or sets a localized error
 * message on the view model. The context is used only to compute the activity flag passed along
 * with each request.
 */
package unnamed;

import android.content.Context;

import androidx.compose.foundation.text.KeyboardActionScope;
import com.journeyapps.barcodescanner.ScanIntentResult;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import online.turkservis.aiturk.mobil.R;

public final class QrPairingHandler implements Function1 {
    /**
     * 0 selects the keyboard path, and every other value selects the scan-result path.
     */
    public final int mode;
    public final PairingViewModel callback;
    public final Context context;

    public QrPairingHandler(PairingViewModel pairingViewModel, Context context, int mode) {
        this.mode = mode;
        this.callback = pairingViewModel;
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int messageRes;
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        Context context = this.context;
        PairingViewModel pairingViewModel = this.callback;
        switch (mode) {
            case 0:
                ((KeyboardActionScope) obj).getClass();
                pairingViewModel.submitCode(ContextChecks.isActive(context));
                return unit;
            default:
                String str = ((ScanIntentResult) obj).getContents();
                // The flag is computed even when the scan has no contents.
                boolean active = ContextChecks.isActive(context);
                // Null contents leave the view model untouched and return the unit marker.
                if (str != null) {
                    PairingResult parsePairingUri = PairingUri.parsePairingUri(str);
                    if (parsePairingUri instanceof PairingSuccess) {
                        pairingViewModel.handleResolution(new PairingRequest(((PairingSuccess) parsePairingUri).getInvite()), active);
                    } else {
                        if (parsePairingUri instanceof PairingFailure) {
                            // Messages are chosen by error ordinal: 0 is the not-aiturk message, 1
                            // asks for an app update, and 2 through 7 all give the invalid-QR
                            // message. Reordering the error constants would change which message
                            // appears.
                            switch (((PairingFailure) parsePairingUri).getError().ordinal()) {
                                case 0:
                                    messageRes = R.string.aiturk_pair_error_qr_not_aiturk;
                                    pairingViewModel.setErrorMessage(messageRes);
                                    return unit;
                                case 1:
                                    messageRes = R.string.aiturk_pair_error_update_app;
                                    pairingViewModel.setErrorMessage(messageRes);
                                    return unit;
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                    messageRes = R.string.aiturk_pair_error_qr_invalid;
                                    pairingViewModel.setErrorMessage(messageRes);
                                    return unit;
                                default:
                                    PairingTeardownKt.noBranchMatched();
                                    break;
                            }
                        } else {
                            PairingTeardownKt.noBranchMatched();
                        }
                        // Reached only after noBranchMatched, so this path returns null instead of
                        // the unit marker.
                        unit = null;
                    }
                }
                return unit;
        }
    }
}
