/*
 * Immutable snapshot of the analytics screen: loading flags, the selected day count, the usage and
 * model responses, and an error message. New states come from copy, which uses a bit mask to
 * choose which existing fields to keep. equals and hashCode compare every field, so two identical
 * snapshots match.
 */
package unnamed;

import com.m57.hermescontrol.data.model.AnalyticsResponse;
import com.m57.hermescontrol.data.model.ModelsAnalyticsResponse;
import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsUiState {
    /**
     * Bitwise OR of the $stable values of the two response classes.
     */
    public static final int STABILITY_MASK = ModelsAnalyticsResponse.$stable | AnalyticsResponse.$stable;
    public final boolean isLoading;
    public final int days;
    public final AnalyticsResponse usage;
    public final ModelsAnalyticsResponse models;
    public final boolean usageLoading;
    public final String errorMessage;

    public AnalyticsUiState(boolean z, int i, AnalyticsResponse analyticsResponse, ModelsAnalyticsResponse modelsAnalyticsResponse, boolean z2, String str) {
        this.isLoading = z;
        this.days = i;
        this.usage = analyticsResponse;
        this.models = modelsAnalyticsResponse;
        this.usageLoading = z2;
        this.errorMessage = str;
    }

    /**
     * A set mask bit keeps the old field and ignores the matching argument: 1 isLoading, 2 days, 8
     * usage, 16 models, 32 usageLoading, 64 errorMessage. Example: mask 59 (1+2+8+16+32) returns a
     * copy that differs only in errorMessage.
     */
    public static AnalyticsUiState copy(AnalyticsUiState analyticsUiState, boolean isLoading, int days, AnalyticsResponse usage, ModelsAnalyticsResponse models, boolean usageLoading, String errorMessage, int mask) {
        if ((mask & 1) != 0) {
            isLoading = analyticsUiState.isLoading;
        }
        if ((mask & 2) != 0) {
            days = analyticsUiState.days;
        }
        if ((mask & 8) != 0) {
            usage = analyticsUiState.usage;
        }
        if ((mask & 16) != 0) {
            models = analyticsUiState.models;
        }
        if ((mask & 32) != 0) {
            usageLoading = analyticsUiState.usageLoading;
        }
        if ((mask & 64) != 0) {
            errorMessage = analyticsUiState.errorMessage;
        }
        // getClass() throws NullPointerException for a null state, even when mask 0 read none of
        // its fields.
        analyticsUiState.getClass();
        return new AnalyticsUiState(isLoading, days, usage, models, usageLoading, errorMessage);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AnalyticsUiState) {
                AnalyticsUiState analyticsUiState = (AnalyticsUiState) obj;
                // Intrinsics.areEqual treats two nulls as equal, so unset usage, models or
                // errorMessage values still compare equal.
                if (this.isLoading == analyticsUiState.isLoading && this.days == analyticsUiState.days && Intrinsics.areEqual(this.usage, analyticsUiState.usage) && Intrinsics.areEqual(this.models, analyticsUiState.models) && this.usageLoading == analyticsUiState.usageLoading && Intrinsics.areEqual(this.errorMessage, analyticsUiState.errorMessage)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int iHashCode = Boolean.hashCode(this.isLoading) * 31;
        // 961 is 31 × 31, so the running hash is stepped twice between days and usage.
        int iC = (Integer.hashCode(this.days) + iHashCode) * 961;
        AnalyticsResponse analyticsResponse = this.usage;
        // Null usage, models or errorMessage each contribute 0 instead of throwing.
        int iHashCode2 = (iC + (analyticsResponse == null ? 0 : analyticsResponse.hashCode())) * 31;
        ModelsAnalyticsResponse modelsAnalyticsResponse = this.models;
        int iB = ((iHashCode2 + (modelsAnalyticsResponse == null ? 0 : modelsAnalyticsResponse.hashCode())) * 31 + Boolean.hashCode(this.usageLoading)) * 31;
        String str = this.errorMessage;
        return iB + (str != null ? str.hashCode() : 0);
    }

    @Override // java.lang.Object
    public final String toString() {
        // The profile=null text is fixed and comes from no field.
        return "AnalyticsUiState(isLoading=" + this.isLoading + ", days=" + this.days + ", profile=null, usage=" + this.usage + ", models=" + this.models + ", usageLoading=" + this.usageLoading + ", errorMessage=" + this.errorMessage + ")";
    }
}
