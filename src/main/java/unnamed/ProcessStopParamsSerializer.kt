/*
 * Writes ProcessStopParams as a structure with no elements and reads any structure back as its one
 * shared instance. No field is ever read or written.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Serializer of the stateless [ProcessStopParams]: an empty object, read back as its one instance. */
object ProcessStopParamsSerializer : KSerializer<ProcessStopParams> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.m57.hermescontrol.data.ws.contract.ProcessStopParams")

    override fun serialize(encoder: Encoder, value: ProcessStopParams) {
        // Opens and closes the structure at once, so the output is an empty object.
        encoder.beginStructure(descriptor).endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ProcessStopParams {
        val input = decoder.beginStructure(descriptor)
        // Reads element indices until DECODE_DONE, so the whole structure is consumed before it is
        // closed.
        while (input.decodeElementIndex(descriptor) != CompositeDecoder.DECODE_DONE) Unit
        input.endStructure(descriptor)
        // Every decode returns the same instance.
        return ProcessStopParams.INSTANCE
    }
}
