/*
 * Serializable pair of a required sessionId and an optional name. The three-argument constructor
 * rebuilds an instance from a presence mask, while the two-argument constructor sets both fields
 * directly without checks.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class SessionBranchParams {

    public static final SessionBranchParamsCompanion Companion = new SessionBranchParamsCompanion();

    public final String sessionId;

    public final String name;

    // Deserialization constructor: bit 0 of the mask marks the required session id, bit 1 the optional name
    public SessionBranchParams(String str, String str2, int i) {
        // A mask without bit 0 raises a missing-field exception built from the serializer's
        // descriptor. For example, mask 2 fails, mask 1 gives a null name, and mask 3 keeps both
        // values.
        if (1 != (i & 1)) {
            PluginExceptionsKt.throwMissingFieldException(i, 1, SessionBranchParamsSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.sessionId = str;
        if ((i & 2) == 0) {
            this.name = null;
            return;
        }
        this.name = str2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionBranchParams)) {
            return false;
        }
        SessionBranchParams sessionBranchParams = (SessionBranchParams) obj;
        if (!Intrinsics.areEqual(this.sessionId, sessionBranchParams.sessionId)) {
            return false;
        }
        return Intrinsics.areEqual(this.name, sessionBranchParams.name);
    }

    @Override
    public final int hashCode() {
        // sessionId is dereferenced without a check, so a null id from the two-argument
        // constructor makes hashCode throw.
        int iHashCode = this.sessionId.hashCode() * 31;
        String str = this.name;
        return iHashCode + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        return "SessionBranchParams(sessionId=" + this.sessionId + ", name=" + this.name + ")";
    }

    public SessionBranchParams(String str, String str2) {
        this.sessionId = str;
        this.name = str2;
    }
}
