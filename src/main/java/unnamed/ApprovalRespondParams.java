/*
 * Holds the parameters of an approval response and gives them value semantics. One constructor is
 * driven by a kotlinx.serialization presence bitmask and the other is for direct construction.
 * equals, hashCode and toString cover all four fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

/**
 * Serializable parameters of an approval response. Only [sessionId] is
 * required; [choice], [all] and [requestId] may be null.
 */
@Serializable
public final class ApprovalRespondParams {
    public static final ApprovalRespondParamsCompanion Companion = new ApprovalRespondParamsCompanion();
    public final Boolean all;
    public final String choice;
    public final String requestId;
    public final String sessionId;

    public ApprovalRespondParams(int i, Boolean all, String sessionId, String choice, String requestId) {
        // Bit 0 of i marks sessionId as present, and without it the missing-field exception is
        // raised. Bits 1, 2 and 3 mark choice, all and requestId. A cleared bit leaves that field
        // null even when an argument was passed. For example, i = 5 keeps sessionId and all but
        // nulls choice and requestId.
        if (1 != (i & 1)) {
            PluginExceptionsKt.throwMissingFieldException(i, 1, ApprovalRespondParamsSerializer.INSTANCE.getDescriptor());
            // throwMissingFieldException always throws; the throw null only tells the compiler
            // that control cannot reach the assignments below.
            throw null;
        }
        this.sessionId = sessionId;
        if ((i & 2) == 0) {
            this.choice = null;
        } else {
            this.choice = choice;
        }
        if ((i & 4) == 0) {
            this.all = null;
        } else {
            this.all = all;
        }
        if ((i & 8) == 0) {
            this.requestId = null;
        } else {
            this.requestId = requestId;
        }
    }

    public ApprovalRespondParams(String sessionId, String choice, String requestId) {
        // Direct construction sets all to FALSE rather than null. Such an object is therefore
        // never equal to a decoded one whose bitmask lacked bit 2.
        Boolean bool = Boolean.FALSE;
        this.sessionId = sessionId;
        this.choice = choice;
        this.all = bool;
        this.requestId = requestId;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ApprovalRespondParams)) {
            return false;
        }
        ApprovalRespondParams approvalRespondParams = (ApprovalRespondParams) obj;
        return Intrinsics.areEqual(this.sessionId, approvalRespondParams.sessionId) && Intrinsics.areEqual(this.choice, approvalRespondParams.choice) && Intrinsics.areEqual(this.all, approvalRespondParams.all) && Intrinsics.areEqual(this.requestId, approvalRespondParams.requestId);
    }

    public int hashCode() {
        int hashCode = this.sessionId.hashCode() * 31;
        String choice = this.choice;
        int hashCode2 = (hashCode + (choice == null ? 0 : choice.hashCode())) * 31;
        Boolean all = this.all;
        int hashCode3 = (hashCode2 + (all == null ? 0 : all.hashCode())) * 31;
        String requestId = this.requestId;
        return hashCode3 + (requestId != null ? requestId.hashCode() : 0);
    }

    public String toString() {
        return new StringBuilder("ApprovalRespondParams(sessionId=").append(this.sessionId).append(", choice=").append(this.choice).append(", all=").append(this.all)
                .append(", requestId=").append(this.requestId).append(")").toString();
    }
}
