package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

/**
 * Serializer of [PluginsManageParams]: action (required), then profile, key, name, enable,
 * identifier, repo, catalog_name, force, ref, accept_capabilities and values, in the order of the
 * presence mask its deserializing constructor reads (bit 1 action … bit 2048 values); absent
 * fields are left out.
 */
object PluginsManageParamsSerializer : KSerializer<PluginsManageParams> {
    private val text = String.serializer().nullable
    private val flag = Boolean.serializer().nullable
    private val objectValue = JsonObject.serializer().nullable

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.m57.hermescontrol.data.ws.contract.PluginsManageParams") {
        element("action", String.serializer().descriptor)
        element("profile", text.descriptor, isOptional = true)
        element("key", text.descriptor, isOptional = true)
        element("name", text.descriptor, isOptional = true)
        element("enable", flag.descriptor, isOptional = true)
        element("identifier", text.descriptor, isOptional = true)
        element("repo", text.descriptor, isOptional = true)
        element("catalog_name", text.descriptor, isOptional = true)
        element("force", flag.descriptor, isOptional = true)
        element("ref", text.descriptor, isOptional = true)
        element("accept_capabilities", flag.descriptor, isOptional = true)
        element("values", objectValue.descriptor, isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: PluginsManageParams) {
        val out = encoder.beginStructure(descriptor)
        out.encodeStringElement(descriptor, 0, value.action)
        value.profile?.let { out.encodeStringElement(descriptor, 1, it) }
        value.key?.let { out.encodeStringElement(descriptor, 2, it) }
        value.name?.let { out.encodeStringElement(descriptor, 3, it) }
        value.enable?.let { out.encodeBooleanElement(descriptor, 4, it) }
        value.identifier?.let { out.encodeStringElement(descriptor, 5, it) }
        value.repo?.let { out.encodeStringElement(descriptor, 6, it) }
        value.catalogName?.let { out.encodeStringElement(descriptor, 7, it) }
        value.force?.let { out.encodeBooleanElement(descriptor, 8, it) }
        value.ref?.let { out.encodeStringElement(descriptor, 9, it) }
        value.acceptCapabilities?.let { out.encodeBooleanElement(descriptor, 10, it) }
        value.values?.let { out.encodeSerializableElement(descriptor, 11, JsonObject.serializer(), it) }
        out.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): PluginsManageParams {
        val input = decoder.beginStructure(descriptor)
        var mask = 0
        var action: String? = null
        val texts = arrayOfNulls<String>(12)
        val flags = arrayOfNulls<Boolean>(12)
        var values: JsonObject? = null
        while (true) {
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> action = input.decodeStringElement(descriptor, 0)
                4, 8, 10 -> flags[index] = input.decodeNullableSerializableElement(descriptor, index, flag)
                11 -> values = input.decodeNullableSerializableElement(descriptor, 11, objectValue)
                in 1..9 -> texts[index] = input.decodeNullableSerializableElement(descriptor, index, text)
                else -> throw kotlinx.serialization.SerializationException("An unknown element index $index")
            }
            mask = mask or (1 shl index)
        }
        input.endStructure(descriptor)
        return PluginsManageParams(mask, action, texts[1], texts[2], texts[3], flags[4], texts[5], texts[6], texts[7], flags[8], texts[9], flags[10], values)
    }
}
