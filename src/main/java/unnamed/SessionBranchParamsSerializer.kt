/*
 * Encodes and decodes SessionBranchParams by hand against one class descriptor whose element order
 * sets indices 0 and 1. serialize writes session_id and, only when present, name. deserialize
 * reads elements in any order, records each one seen in a bit mask, and passes the mask with the
 * values to the constructor.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Serializer of [SessionBranchParams]: session_id (required) and name (left out when absent). */
object SessionBranchParamsSerializer : KSerializer<SessionBranchParams> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.m57.hermescontrol.data.ws.contract.SessionBranchParams") {
        element("session_id", String.serializer().descriptor)
        element("name", String.serializer().nullable.descriptor, isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: SessionBranchParams) {
        val out = encoder.beginStructure(descriptor)
        out.encodeStringElement(descriptor, 0, value.sessionId)
        // A null name writes no element, so the output has no "name" key rather than a null;
        // isOptional lets decoding accept that absence.
        value.name?.let { out.encodeStringElement(descriptor, 1, it) }
        out.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): SessionBranchParams {
        val input = decoder.beginStructure(descriptor)
        // Bit 1 marks session_id, bit 2 marks name. Input holding only session_id gives mask 1 and
        // a null name.
        var mask = 0
        var sessionId: String? = null
        var name: String? = null
        while (true) {
            // An index outside 0 and 1 throws a SerializationException.
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> { sessionId = input.decodeStringElement(descriptor, 0); mask = mask or 1 }
                1 -> { name = input.decodeNullableSerializableElement(descriptor, 1, String.serializer().nullable); mask = mask or 2 }
                else -> throw kotlinx.serialization.SerializationException("An unknown element index $index")
            }
        }
        input.endStructure(descriptor)
        // sessionId is null here when the input lacked it; the mask records which elements
        // arrived.
        return SessionBranchParams(sessionId, name, mask)
    }
}
