package unnamed

import kotlinx.serialization.KSerializer

/** The companion of [PluginsManageParams]: hands out its serializer. */
class PluginsManageParamsCompanion {
    fun serializer(): KSerializer<PluginsManageParams> = PluginsManageParamsSerializer
}
