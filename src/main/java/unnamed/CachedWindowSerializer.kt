/*
 * Turns a CachedWindow into a two-string structure and back. Serializing writes both strings
 * unconditionally. Deserializing reads elements in whatever order the decoder yields them until
 * DECODE_DONE and tracks which ones arrived in a bitmask. It then passes both values, null when
 * absent, together with that mask to the CachedWindow constructor.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

/**
 * [CachedWindow] as `{"usageJson": …, "modelsJson": …}`; a field missing from the input is left
 * unset in the presence mask, so the three-argument constructor makes it an empty string.
 */
object CachedWindowSerializer : KSerializer<CachedWindow> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("unnamed.CachedWindow") {
        element<String>("usageJson", isOptional = true)
        element<String>("modelsJson", isOptional = true)
    }

    /**
     * Both elements are always written, so the output carries both keys even though the descriptor
     * marks them optional.
     */
    override fun serialize(encoder: Encoder, value: CachedWindow) = encoder.encodeStructure(descriptor) {
        encodeStringElement(descriptor, 0, value.usageJson)
        encodeStringElement(descriptor, 1, value.modelsJson)
    }

    override fun deserialize(decoder: Decoder): CachedWindow = decoder.decodeStructure(descriptor) {
        var usage: String? = null
        var models: String? = null
        var seen = 0
        while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                // Bit 1 records usageJson and bit 2 records modelsJson: input holding only
                // modelsJson ends with seen = 2 and usage still null.
                0 -> { usage = decodeStringElement(descriptor, 0); seen = seen or 1 }
                1 -> { models = decodeStringElement(descriptor, 1); seen = seen or 2 }
                CompositeDecoder.DECODE_DONE -> break
                else -> error("Unexpected index $index")
            }
        }
        CachedWindow(usage, models, seen)
    }
}
