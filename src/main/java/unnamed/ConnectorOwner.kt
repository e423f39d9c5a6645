// Written for the connectors job: who a connector operation belongs to.
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

/** The owner of a connector operation: the account ("account") or one session ("session", its id). */
@Serializable
data class ConnectorOwner(val kind: String, val id: String? = null) {
    /**
     * Two factories: the account owner has kind "account" and no id, and a session owner carries
     * the session's id.
     */
    companion object {
        @JvmStatic
        fun account() = ConnectorOwner("account")

        @JvmStatic
        fun session(sessionId: String) = ConnectorOwner("session", sessionId)
    }
}

/**
 * Hands out StatusParamsSerializer for ConnectorsOperationStatusParams.
 */
class StatusParamsCompanion {
    fun serializer(): KSerializer<ConnectorsOperationStatusParams> = StatusParamsSerializer
}

/** Writes and reads [ConnectorsOperationStatusParams] as `{owner, op_id, profile?}`. */
object StatusParamsSerializer : KSerializer<ConnectorsOperationStatusParams> {
    /**
     * The element indices (owner 0, op_id 1, profile 2) must match the indices that serialize and
     * deserialize pass; profile is optional, so input without it still decodes.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("unnamed.ConnectorsOperationStatusParams") {
        element("owner", ConnectorOwner.serializer().descriptor)
        element("op_id", String.serializer().descriptor)
        element("profile", String.serializer().nullable.descriptor, isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: ConnectorsOperationStatusParams) = encoder.encodeStructure(descriptor) {
        encodeSerializableElement(descriptor, 0, ConnectorOwner.serializer(), value.owner)
        encodeStringElement(descriptor, 1, value.opId)
        // A null profile leaves the "profile" key out entirely rather than writing null.
        if (value.profile != null) encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.profile)
    }

    override fun deserialize(decoder: Decoder): ConnectorsOperationStatusParams = decoder.decodeStructure(descriptor) {
        // A bitmask of the fields read: 1 for owner, 2 for op_id, 4 for profile. For example,
        // {"owner": ..., "op_id": "x"} gives 1 or 2 = 3.
        var seen = 0
        var owner: ConnectorOwner? = null
        var opId: String? = null
        var profile: String? = null
        // Reads the elements in whatever order the input has them, until the decoder reports
        // DECODE_DONE.
        while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                0 -> { owner = decodeSerializableElement(descriptor, 0, ConnectorOwner.serializer()); seen = seen or 1 }
                1 -> { opId = decodeStringElement(descriptor, 1); seen = seen or 2 }
                2 -> { profile = decodeNullableSerializableElement(descriptor, 2, String.serializer()); seen = seen or 4 }
                CompositeDecoder.DECODE_DONE -> break
                else -> error("Unexpected index $index")
            }
        }
        // The mask goes to the constructor along with the values; an owner or op_id that was never
        // read is still null here.
        ConnectorsOperationStatusParams(seen, owner, opId, profile)
    }
}
