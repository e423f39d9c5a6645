/*
 * Holds an immutable snapshot of a pairing flow: the entered code, the current PairingStep, an
 * optional error resource and error code, an optional address to confirm, two flags and an
 * optional security code. State changes produce a new instance through copy, which keeps each
 * field whose mask bit is set and otherwise takes the passed argument. equals and hashCode cover
 * all eight fields. equals dereferences code and errorCode, and hashCode also dereferences step,
 * so those fields must not be null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class PairingUiState {
    public final String code;
    public final PairingStep step;
    public final Integer errorRes;
    public final String errorCode;
    public final String confirmAddress;
    public final boolean lanPermissionNeeded;
    public final boolean connectionSuccess;
    public final String securityCode;

    public PairingUiState(String str, PairingStep pairingStep, Integer num, String str2, String str3, boolean z, boolean z2, String str4) {
        this.code = str;
        this.step = pairingStep;
        this.errorRes = num;
        this.errorCode = str2;
        this.confirmAddress = str3;
        this.lanPermissionNeeded = z;
        this.connectionSuccess = z2;
        this.securityCode = str4;
    }

    // each set bit in the mask keeps the current value of that field
    public static PairingUiState copy(PairingUiState pairingUiState, String str, PairingStep pairingStep, Integer num, String str2, String str3, boolean z, boolean z2, String str4, int i) {
        // Bits run 1, 2, 4 up to 128 in parameter order. For example, a mask of 253 (255 minus 2)
        // keeps every current field except step, so only the passed pairingStep is used.
        String code = (i & 1) != 0 ? pairingUiState.code : str;
        PairingStep step = (i & 2) != 0 ? pairingUiState.step : pairingStep;
        Integer errorRes = (i & 4) != 0 ? pairingUiState.errorRes : num;
        String errorCode = (i & 8) != 0 ? pairingUiState.errorCode : str2;
        String confirmAddress = (i & 16) != 0 ? pairingUiState.confirmAddress : str3;
        boolean lanPermissionNeeded = (i & 32) != 0 ? pairingUiState.lanPermissionNeeded : z;
        boolean connectionSuccess = (i & 64) != 0 ? pairingUiState.connectionSuccess : z2;
        String securityCode = (i & 128) != 0 ? pairingUiState.securityCode : str4;
        return new PairingUiState(code, step, errorRes, errorCode, confirmAddress, lanPermissionNeeded, connectionSuccess, securityCode);
    }

    /**
     * Any step other than PairingStep.IDLE counts as active, whatever the error or success fields
     * hold.
     */
    public final boolean isActive() {
        return this.step != PairingStep.IDLE;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PairingUiState)) {
            return false;
        }
        PairingUiState pairingUiState = (PairingUiState) obj;
        // errorRes, confirmAddress and securityCode go through Intrinsics.areEqual, so null on
        // both sides counts as equal; step is compared by identity.
        return this.code.equals(pairingUiState.code) && this.step == pairingUiState.step && Intrinsics.areEqual(this.errorRes, pairingUiState.errorRes) && this.errorCode.equals(pairingUiState.errorCode) && Intrinsics.areEqual(this.confirmAddress, pairingUiState.confirmAddress) && this.lanPermissionNeeded == pairingUiState.lanPermissionNeeded && this.connectionSuccess == pairingUiState.connectionSuccess && Intrinsics.areEqual(this.securityCode, pairingUiState.securityCode);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31; a null optional field
        // contributes 0.
        int hashCode = (this.step.hashCode() + (this.code.hashCode() * 31)) * 31;
        Integer num = this.errorRes;
        int hashString = ((hashCode + (num == null ? 0 : num.hashCode())) * 31 + this.errorCode.hashCode()) * 31;
        String str = this.confirmAddress;
        // Both booleans are mixed in through Boolean.hashCode, so flipping either flag changes the
        // hash.
        int m = ((((hashString + (str == null ? 0 : str.hashCode())) * 31 + Boolean.hashCode(this.lanPermissionNeeded)) * 31) + Boolean.hashCode(this.connectionSuccess)) * 31;
        String str2 = this.securityCode;
        return m + (str2 != null ? str2.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AiturkPairUiState(code=");
        sb.append(this.code);
        sb.append(", step=");
        sb.append(this.step);
        sb.append(", errorRes=");
        sb.append(this.errorRes);
        sb.append(", errorCode=");
        sb.append(this.errorCode);
        sb.append(", confirmAddress=");
        sb.append(this.confirmAddress).append(", lanPermissionNeeded=").append(this.lanPermissionNeeded).append(", connectionSuccess=");
        sb.append(this.connectionSuccess);
        sb.append(", securityCode=");
        sb.append(this.securityCode);
        sb.append(")");
        return sb.toString();
    }
}
