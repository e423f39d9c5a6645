package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer of [ApprovalRespondParams]: elements session_id (required), choice, all and
 * request_id; absent fields are left out.
 */
object ApprovalRespondParamsSerializer : KSerializer<ApprovalRespondParams> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.m57.hermescontrol.data.ws.contract.ApprovalRespondParams") {
        element("session_id", String.serializer().descriptor)
        element("choice", String.serializer().nullable.descriptor, isOptional = true)
        element("all", Boolean.serializer().nullable.descriptor, isOptional = true)
        element("request_id", String.serializer().nullable.descriptor, isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: ApprovalRespondParams) {
        val out = encoder.beginStructure(descriptor)
        out.encodeStringElement(descriptor, 0, value.sessionId)
        value.choice?.let { out.encodeStringElement(descriptor, 1, it) }
        value.all?.let { out.encodeBooleanElement(descriptor, 2, it) }
        value.requestId?.let { out.encodeStringElement(descriptor, 3, it) }
        out.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ApprovalRespondParams {
        val input = decoder.beginStructure(descriptor)
        var mask = 0
        var sessionId: String? = null
        var choice: String? = null
        var all: Boolean? = null
        var requestId: String? = null
        while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> { sessionId = input.decodeStringElement(descriptor, 0); mask = mask or 1 }
                1 -> { choice = input.decodeNullableSerializableElement(descriptor, 1, String.serializer().nullable); mask = mask or 2 }
                2 -> { all = input.decodeNullableSerializableElement(descriptor, 2, Boolean.serializer().nullable); mask = mask or 4 }
                3 -> { requestId = input.decodeNullableSerializableElement(descriptor, 3, String.serializer().nullable); mask = mask or 8 }
                else -> throw kotlinx.serialization.SerializationException("An unknown element index $index")
            }
        }
        input.endStructure(descriptor)
        return ApprovalRespondParams(mask, all, sessionId, choice, requestId)
    }
}
