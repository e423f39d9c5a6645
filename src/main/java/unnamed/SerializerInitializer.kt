package unnamed

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/** Builds a serializer on first use, for a lazily held serializer; [kind] picks which (13: the `written` keys of [PluginsManageSettingsResult], 16: [ProcessStopParams]). */
class SerializerInitializer(private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        13 -> ListSerializer(String.serializer())
        16 -> ProcessStopParamsSerializer
        else -> throw IllegalArgumentException("No serializer of kind $kind")
    }
}
