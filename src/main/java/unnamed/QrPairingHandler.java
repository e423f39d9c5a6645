package unnamed;

import android.content.Context;

import online.turkservis.aiturk.mobil.R;

/**
 * One class serves two callbacks, chosen by mode. Mode 0 submits the code on an action event; any
 * other mode parses a scan result.
 */
public final class QrPairingHandler implements ComposeValue {
    public final int mode;
    public final PairingViewModel callback;
    public final Context context;

    public QrPairingHandler(PairingViewModel pairingViewModel, Context context, int mode) {
        this.mode = mode;
        this.callback = pairingViewModel;
        this.context = context;
    }

    @Override // unnamed.ComposeValue
    public final Object invoke(Object obj) {
        int messageRes;
        int mode = this.mode;
        UnitValue unit = UnitValue.INSTANCE;
        Context context = this.context;
        PairingViewModel pairingViewModel = this.callback;
        switch (mode) {
            case 0:
                ((ActionEvent) obj).getClass();
                pairingViewModel.submitCode(ContextChecks.isActive(context));
                return unit;
            default:
                String str = ((ScanResult) obj).contents;
                boolean active = ContextChecks.isActive(context);
                // Null scan contents change nothing and return unit.
                if (str != null) {
                    PairingParseResult parsePairingUri = PairingUri.parsePairingUri(str);
                    if (parsePairingUri instanceof PairingParseSuccess) {
                        pairingViewModel.handleResolution(new PairingRequest(((PairingParseSuccess) parsePairingUri).payload), active);
                    } else {
                        if (parsePairingUri instanceof PairingParseFailure) {
                            // The messages depend on the failure reason's ordinal. Reordering or
                            // inserting enum constants changes which message is shown, and
                            // ordinals above 7 reach noBranchMatched.
                            switch (((PairingParseFailure) parsePairingUri).reason.ordinal()) {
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
                        // Reached only if noBranchMatched returns; the callback then returns null
                        // instead of unit.
                        unit = null;
                    }
                }
                return unit;
        }
    }
}
