package unnamed

import com.m57.hermescontrol.data.model.PluginInfo
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer of [PluginsManageSettingsResult]: ok, name, written (the list serializer of its
 * `childSerializers` slot 2), plugin and error, all optional, in the order of the presence mask its
 * constructor reads (1 ok … 16 error); absent fields are left out.
 */
object PluginsManageSettingsResultSerializer : KSerializer<PluginsManageSettingsResult> {
    private val text = String.serializer().nullable

    @Suppress("UNCHECKED_CAST")
    private val writtenSerializer get() = (PluginsManageSettingsResult.childSerializers[2].value as KSerializer<List<String>>).nullable
    private val pluginSerializer = PluginInfo.serializer().nullable

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.m57.hermescontrol.data.ws.contract.PluginsManageSettingsResult") {
        element("ok", Boolean.serializer().descriptor, isOptional = true)
        element("name", text.descriptor, isOptional = true)
        element("written", writtenSerializer.descriptor, isOptional = true)
        element("plugin", pluginSerializer.descriptor, isOptional = true)
        element("error", text.descriptor, isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: PluginsManageSettingsResult) {
        val out = encoder.beginStructure(descriptor)
        out.encodeBooleanElement(descriptor, 0, value.ok)
        value.name?.let { out.encodeStringElement(descriptor, 1, it) }
        @Suppress("UNCHECKED_CAST")
        (value.written as List<String>?)?.let { out.encodeSerializableElement(descriptor, 2, writtenSerializer, it) }
        value.plugin?.let { out.encodeSerializableElement(descriptor, 3, pluginSerializer, it) }
        value.error?.let { out.encodeStringElement(descriptor, 4, it) }
        out.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): PluginsManageSettingsResult {
        val input = decoder.beginStructure(descriptor)
        var seen = 0
        var ok = false
        var name: String? = null
        var written: List<String>? = null
        var plugin: PluginInfo? = null
        var error: String? = null
        while (true) {
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> ok = input.decodeBooleanElement(descriptor, 0)
                1 -> name = input.decodeNullableSerializableElement(descriptor, 1, text)
                2 -> written = input.decodeNullableSerializableElement(descriptor, 2, writtenSerializer)
                3 -> plugin = input.decodeNullableSerializableElement(descriptor, 3, pluginSerializer)
                4 -> error = input.decodeNullableSerializableElement(descriptor, 4, text)
                else -> throw kotlinx.serialization.SerializationException("An unknown element index $index")
            }
            seen = seen or (1 shl index)
        }
        input.endStructure(descriptor)
        return PluginsManageSettingsResult(seen, ok, name, written, plugin, error)
    }
}
