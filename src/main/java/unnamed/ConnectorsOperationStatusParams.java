/*
 * Serializable value holding an owner, an opId and an optional profile. It has two constructors: a
 * plain one, and a deserialization one that checks which fields were present. equals, hashCode and
 * toString each cover all three fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class ConnectorsOperationStatusParams {
    /**
     * Companion used by kotlinx.serialization to find this class's serializer.
     */
    public static final StatusParamsCompanion Companion = new StatusParamsCompanion();
    public final ConnectorOwner owner;
    public final String opId;
    public final String profile;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConnectorsOperationStatusParams)) {
            return false;
        }
        ConnectorsOperationStatusParams other = (ConnectorsOperationStatusParams) obj;
        if (!Intrinsics.areEqual(this.owner, other.owner)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.opId, other.opId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.profile, other.profile)) {
            return false;
        }
        return true;
    }

    /**
     * Deserialization constructor. In i, bits 0 and 1 mark owner and opId, which are required, and
     * bit 2 marks profile. For example, i=3 leaves profile null, i=7 keeps str2, and i=5 throws a
     * missing-field exception because opId is absent.
     */
    public ConnectorsOperationStatusParams(int i, ConnectorOwner connectorOwner, String str, String str2) {
        if (3 != (i & 3)) {
            PluginExceptionsKt.throwMissingFieldException(i, 3, StatusParamsSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.owner = connectorOwner;
        this.opId = str;
        if ((i & 4) == 0) {
            this.profile = null;
        } else {
            this.profile = str2;
        }
    }

    @Override
    public final int hashCode() {
        // Combines the fields as owner times 31, then mixes in opId, then adds profile's hash or 0
        // when profile is null.
        int i = this.owner.hashCode() * 31;
        int hash = HashUtilsKt.hash(this.opId, i, 31);
        String str = this.profile;
        return hash + (str == null ? 0 : str.hashCode());
    }

    /**
     * Produces, for example, ConnectorsOperationStatusParams(owner=..., opId=op1, profile=null).
     */
    @Override
    public final String toString() {
        return RecomposeHelper.appendEnd(new StringBuilder("ConnectorsOperationStatusParams(owner=").append(this.owner).append(", opId=").append(this.opId)
                .append(", profile="), this.profile, ")");
    }

    public ConnectorsOperationStatusParams(ConnectorOwner connectorOwner, String str, String str2) {
        // Rejects a null opId with a NullPointerException; owner and profile are not checked.
        str.getClass();
        this.owner = connectorOwner;
        this.opId = str;
        this.profile = str2;
    }
}
